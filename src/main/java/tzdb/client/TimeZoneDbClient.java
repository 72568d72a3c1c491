package tzdb.client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Provides methods for fetching tzdb database info and downloading database files.
 */
public class TimeZoneDbClient {

	private final String host;
	private final RequestSigner signer;
	private final UserAgent userAgent;

	public TimeZoneDbClient(String host, RequestSigner signer, UserAgent userAgent) {
		this.host = host;
		this.signer = signer;
		this.userAgent = userAgent;
	}

	/**
	 * Opens a connection to the given URL, sets the user-agent and signs the request.
	 */
	private HttpURLConnection openConnection(URL url) throws IOException,
			InvalidKeyException, NoSuchAlgorithmException {
		HttpURLConnection connection = (HttpURLConnection)url.openConnection();

		// set the custom user-agent if set
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent.describe());
		}

		// Sign the request and add authentication headers as needed
		signer.signRequest(connection);

		return connection;
	}

	/**
	 * Build an absolute URL based on the host and path given.
     */
	private URL buildUrl(String path) throws MalformedURLException {
		// Always HTTPS on the default port; path must start with "/".
		return new URL("https", this.host, path);
	}

	public DatabaseIndex fetchIndex() throws TimeZoneDbException {
		try {

			ResponseParser parser = new ListResponseParser();
			HttpURLConnection con = openConnection(buildUrl("/v1/db/"));
			InputStream is = con.getInputStream();
			// The cast relies on ListResponseParser returning a DatabaseIndex.
			DatabaseIndex index = (DatabaseIndex)parser.parseStream(is);
			// Streams are closed only on success; an exception skips close and disconnect.
			is.close();
			con.disconnect();

			// if there is an error, throw up a new exception from that
			if (index.isError()) {
				throw new TimeZoneDbException(index.getCode(), index.getMessage());
			}

			return index;

		} catch (IOException e) {
			throw new TimeZoneDbException(e);
		} catch (InvalidKeyException e) {
			throw new TimeZoneDbException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new TimeZoneDbException(e);
		} catch (ServiceException e) {
			// Parsing exception: Pass it up, but also set the code
			throw new TimeZoneDbException(e.getErrorCode(), e.getErrorMessage(), e);
		} catch (IllegalStateException e) {
			throw new TimeZoneDbException(e);
		}
	}

	public DownloadResult downloadDatabase(File target, URL url, String expectedMd5) throws TimeZoneDbException {

		try {

			HttpURLConnection con = openConnection(url);
			InputStream is = con.getInputStream();

			FileDownloader fd = new FileDownloader(target, expectedMd5);
			// The MD5 check runs inside download, so a mismatch arrives as a ServiceException with
			// code -3.
			DownloadResult result = fd.download(is);
			is.close();
			con.disconnect();

			// if there is an error, throw up a new exception from that
			if (result.isError()) {
				throw new TimeZoneDbException(result.getCode(), result.getMessage());
			}

			result.setSourceUrl(url);

			return result;

		} catch (IOException e) {
			throw new TimeZoneDbException(e);
		} catch (InvalidKeyException e) {
			throw new TimeZoneDbException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new TimeZoneDbException(e);
		} catch (ServiceException e) {
			// Parsing exception: Pass it up, but also set the code
			throw new TimeZoneDbException(e.getErrorCode(), e.getErrorMessage(), e);
		} catch (IllegalStateException e) {
			throw new TimeZoneDbException(e);
		}
	}

	/**
	 * Retrieve database info, including the URL to download the file
     */
	public DatabaseInfo fetchDatabaseInfo(int database) throws TimeZoneDbException {
		String path;
		// Only codes 1001 to 1004 are accepted; others throw unchecked IllegalArgumentException
		// before any network call.
		switch (database) {
			case 1001:
				path = "/v1/db/tad-places";
				break;
			case 1002:
				path = "/v1/db/tad-tz";
				break;
			case 1003:
				path = "/v1/db/tad-holidays";
				break;
			case 1004:
				path = "/v1/db/tad-tz-big";
				break;
			default:
				throw new IllegalArgumentException("Incorrect database type");
		}
		try {

			HttpURLConnection con = openConnection(buildUrl(path));
			ResponseParser parser = new DatabaseInfoParser();
			InputStream is = con.getInputStream();
			DatabaseInfo dbInfo = (DatabaseInfo)parser.parseStream(is);
			is.close();
			con.disconnect();

			// if there is an error, throw up a new exception from that
			if (dbInfo.isError()) {
				throw new TimeZoneDbException(dbInfo.getCode(), dbInfo.getMessage());
			}

			return dbInfo;

		} catch (IOException e) {
			throw new TimeZoneDbException(e);
		} catch (InvalidKeyException e) {
			throw new TimeZoneDbException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new TimeZoneDbException(e);
		} catch (ServiceException e) {
			// Parsing exception: Pass it up, but also set the code
			throw new TimeZoneDbException(e.getErrorCode(), e.getErrorMessage(), e);
		} catch (IllegalStateException e) {
			throw new TimeZoneDbException(e);
		}
	}
}
