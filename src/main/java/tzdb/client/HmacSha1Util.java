package tzdb.client;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Calculates the HMAC Sha1 Digest of data using a secret as its key.
 */
public class HmacSha1Util {

	public static byte[] hmacSha1(String message, String secret)
			throws InvalidKeyException, NoSuchAlgorithmException {
		// Key and message bytes use the platform default charset, so non-ASCII secrets depend on
		// the platform.
		SecretKeySpec key = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(key);

		return mac.doFinal(message.getBytes());
	}

}
