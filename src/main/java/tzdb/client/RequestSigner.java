package tzdb.client;

import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class is responsible for authenticating and signing a user request.
 */
public class RequestSigner {

    private String appKey;
    private String secret;
    private Signer signerFn;

    public RequestSigner(String appKey, String secret, Signer signerFn) {
        this.appKey = appKey;
        this.secret = secret;
        this.signerFn = signerFn;
    }

    /**
     * Generates an ISO time string. It should be an ISO 8601 DateTime string in UTC time.
     */
    private String isoTimestamp() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Locale.US keeps digits ASCII whatever the default locale.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US); // Quoted "Z" to indicate UTC, no timezone offset
        // Without this the clock would format in local time while still claiming Z.
        df.setTimeZone(tz);
        return df.format(new Date()); // ISO Time string
    }

    /**
     * Builds the canonical message string to sign: [app_key][request_time][method][path]
     *
     * @param timestamp ISO Time
     * @param method The request method, e.g. GET
     * @param path E.g. /v1/db/
     */
    private String buildMessage(String timestamp, String method, String path) {
        // Concatenated with no separators, so the server must join the same fields in this exact
        // order.
        return appKey + timestamp + method + path;
    }

    /**
     * Generates an HMAC Signature (signed via the secret), using SHA1 hashing.
     */
    private String computeSignature(String message) throws InvalidKeyException, NoSuchAlgorithmException {
        byte[] hash = HmacSha1Util.hmacSha1(message, secret);
        return signerFn.sign(hash);
    }

    void signRequest(URLConnection con) throws InvalidKeyException, NoSuchAlgorithmException {

        // first, get the URL and its path
        // this is used to build a canonical string
        URL url = con.getURL();
        // Only the path is signed; a query string is not covered.
        String path = url.getPath();


        // 1. Generate a ISO time
        String timestamp = isoTimestamp();
        // 2. Build the canonical message
        String message = buildMessage(timestamp, "GET", path);

        // 3. Generate a signature.
        String hash = computeSignature(message);

        // output some debug info to stdout
        System.out.println(String.format("URL:       %s", url));
        System.out.println(String.format("Path:      %s", path));
        System.out.println(String.format("ISO Time:  %s", timestamp));
        System.out.println(String.format("Message:   %s", message));

        // 4. Add HTTP Headers to the request
        con.setRequestProperty("X-TAD-appkey", appKey);
        // The time sent must be the one signed or the signature will not verify.
        con.setRequestProperty("X-TAD-time", timestamp);
        con.setRequestProperty("X-TAD-signature", hash);
    }
}
