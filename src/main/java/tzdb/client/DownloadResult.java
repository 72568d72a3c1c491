/*
 * The result of a file download, carrying the code and message kept by ServiceResponse.
 */
package tzdb.client;

import java.net.URL;

public class DownloadResult extends ServiceResponse {

	public void setSourceUrl(URL url) {
	}

	protected void setSize(long size) {
	}
}
