/*
 * Describes one downloadable database: its version, its MD5 checksum and its download URL, as
 * filled by DatabaseInfoParser.
 */
package tzdb.client;

import java.net.URL;

public class DatabaseInfo extends ServiceResponse {

	private int version;
	private String md5;
	private URL url;

	public int getVersion() {
		return this.version;
	}

	public URL getUrl() {
		return this.url;
	}

	public String getFileName() {
		// Keeps only the text after the last slash, so the path "/files/tz.bin" gives "tz.bin". A
		// path with no slash is returned whole, and an empty path gives "".
		String filePath = this.url.getPath();
		int slashIndex = filePath.lastIndexOf("/");
		if (slashIndex >= 0) {
			filePath = filePath.substring(slashIndex+1);
		}
		return filePath;
	}

	public String getMd5() {
		return this.md5;
	}

	// Setters

	protected void setVersion(int version) {
		this.version = version;

	}

	protected void setName(String name) {
	}


	protected void setMd5(String md5) {
		this.md5 = md5;
	}

	protected void setLastModified(String lastModified) {
	}

	protected void setUrl(URL url) {
		this.url = url;
	}
}
