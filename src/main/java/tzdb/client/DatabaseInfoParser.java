/*
 * Turns a JSON reply into a DatabaseInfo. It reads the error object first and throws
 * ServiceException with that code and message when the code is non-zero. Otherwise it copies
 * fields from the data object. JSON and URL errors are wrapped in ServiceException.
 */
package tzdb.client;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseInfoParser extends ResponseParser {

	@Override
	protected DatabaseInfo parse(String response) throws ServiceException {

		DatabaseInfo dbInfo = new DatabaseInfo();

		try {
			JSONObject obj = new JSONObject(response);

			// First, create base object for returning result
			JSONObject error = obj.getJSONObject("error");
			int code = error.getInt("code");
			String message = error.getString("message");
			if (code != 0) {
				throw new ServiceException(code, message);
			} else {
				dbInfo.setCode(code);
				dbInfo.setMessage(message);
			}

			// Second, set properties on returned object
			JSONObject data = obj.getJSONObject("data");
			dbInfo.setVersion(data.getInt("version"));
			dbInfo.setName(data.getString("name"));
			dbInfo.setLastModified(data.getString("last_modified"));
			dbInfo.setMd5(data.getString("md5"));
			// A malformed uri string surfaces as a ServiceException wrapping
			// MalformedURLException.
			dbInfo.setUrl(new URL(data.getString("uri")));

		} catch (JSONException e) {
			throw new ServiceException(e);
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}

		return dbInfo;
	}
}
