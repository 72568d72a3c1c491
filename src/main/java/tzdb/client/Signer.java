/*
 * Converts raw HMAC bytes into the string that RequestSigner sends as the signature header.
 */
package tzdb.client;

public interface Signer {

	public String sign(byte[] bytes);

}
