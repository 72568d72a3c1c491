package tzdb.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Parse entire response, and return including error information into an object.
 * Useful with JSON responses.
 */
public abstract class ResponseParser {

	private String readText(InputStream is) throws ServiceException {
		String response;

		try {
			// read input stream into a string
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Line breaks are dropped; fine for JSON, which ignores whitespace between tokens.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

			response = sb.toString();
		} catch (IOException e) {
			throw new ServiceException(e);
		}

		return response;
	}

	protected abstract ServiceResponse parse(String response) throws ServiceException;

	public ServiceResponse parseStream(InputStream is) throws ServiceException {
		// Reads the whole stream into memory before parsing.
		return parse(readText(is));
	}
}
