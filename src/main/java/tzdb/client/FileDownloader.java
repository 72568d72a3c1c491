/*
 * Copies a stream into a target file while computing its MD5 in the same pass, then compares the
 * digest with an expected lowercase hex string.
 */
package tzdb.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Downloading files only. No JSON parsing needed.
 */
public class FileDownloader {

	private File target;
	private String expectedMd5;

	public FileDownloader(File target, String expectedMd5) {
		this.target = target;
		this.expectedMd5 = expectedMd5;
	}

	private String toHex(byte[] bytes) {
		String result = "";
		for (int i=0; i < bytes.length; i++) {
			// Adding 0x100 forces three hex digits so dropping the first keeps a leading zero. For
			// example, byte 0x0a gives 10+256=266, which is "10a", leaving "0a".
			result += Integer.toString( ( bytes[i] & 0xff ) + 0x100, 16).substring( 1 );
		}
		return result;
	}
	private boolean matchesMd5(byte[] calculated) {
		// With no expected checksum the check is skipped and any content passes.
		if (expectedMd5 == null) {
			return true;
		}
		return expectedMd5.equals(toHex(calculated));
	}

	public DownloadResult download(InputStream iStream) throws ServiceException {
		OutputStream out = null;
		DownloadResult result = new DownloadResult();
		long size = 0;
		try {
			out = new FileOutputStream(target);
			byte[] b = new byte[4096]; // read 4KB at a time
			int n;
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The file and the digest are fed the same n bytes, so the hash covers exactly what
			// was written.
			while ((n = iStream.read(b)) != -1) {
				size += n;
				out.write(b, 0, n);
				md.update(b, 0, n);
			}

			boolean isMatch = matchesMd5(md.digest());
			if (!isMatch) {
				// The file has already been fully written when a mismatch is found; it stays on
				// disk while the exception propagates.
				throw new ServiceException(-3, "MD5 hash does not match");
			}
		}
		catch (IOException e) {
			throw new ServiceException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new ServiceException(e);
		} finally {
			// The input stream is not closed here; the caller owns it.
			result.setSize(size);
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

}
