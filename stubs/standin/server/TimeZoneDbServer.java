// Stand-in for the time-zone database service that tzdb.client.TimeZoneDbClient calls: HTTPS on
// port 443 of this machine with a self-signed certificate (for localhost) made at start. Every
// request must carry X-TAD-appkey, X-TAD-time (within 15 minutes) and X-TAD-signature, the Base64
// HMAC-SHA1, keyed with the secret, of appkey + time + method + path; others get a 401 error.
// Serves the list /v1/db/, the info /v1/db/tad-tz and the zone file that info names.
package standin.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The constructor keeps a copy of the zone file with its VERS version rewritten through
 * UpdateServer.withVersion. It then builds a TLS context from a keystore that keytool writes to a
 * temporary directory, which is loaded and then deleted. It starts a single context on the
 * loopback address, and that context's handler checks the signature before it matches any path.
 * The info's md5 is taken over the rewritten copy, so it matches the bytes the file path sends.
 * Its uri is built from the request's Host header, so a client reaches the file at whatever host
 * name it used.
 */
public class TimeZoneDbServer {

    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer server;
    private final String appKey;
    private final String secret;
    private final byte[] database;
    private final int version;
    private final X509Certificate certificate;

    /**
     * Serves a copy of the given zone file whose VERS version is set to the announced version.
     */
    public TimeZoneDbServer(String appKey, String secret, byte[] database, int version)
            throws IOException, GeneralSecurityException, InterruptedException {
        this.appKey = appKey;
        this.secret = secret;
        this.database = UpdateServer.withVersion(database, version);
        this.version = version;

        KeyStore keys = makeKeyStore();
        certificate = (X509Certificate) keys.getCertificate("server");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The self-signed certificate a client must trust. */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public void stop() {
        server.stop(0);
    }

    /** A new key pair and self-signed certificate for localhost, made with the JDK's keytool. */
    private static KeyStore makeKeyStore() throws IOException, GeneralSecurityException, InterruptedException {
        File dir = Files.createTempDirectory("tzdb-standin").toFile();
        File file = new File(dir, "server.p12");
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "2", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", file.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            byte[] output = keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed: " + new String(output));
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, PASSWORD);
            }
            return keys;
        } finally {
            file.delete();
            dir.delete();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String fileUrl = "https://" + exchange.getRequestHeaders().getFirst("Host") + "/db/" + UpdateServer.fileName(version);
        if (!isSigned(exchange, path)) {
            sendJson(exchange, 401, 401, "Request not authorised", "null");
        } else if (path.equals("/v1/db/")) {
            sendJson(exchange, 200, 0, "OK", "[{\"name\":\"tad-tz\",\"version\":" + version + "}]");
        } else if (path.equals("/v1/db/tad-tz")) {
            sendJson(exchange, 200, 0, "OK", "{\"name\":\"tad-tz\",\"version\":" + version
                    + ",\"last_modified\":\"2024-01-01T00:00:00Z\",\"md5\":\"" + md5() + "\",\"uri\":\"" + fileUrl + "\"}");
        } else if (path.equals("/db/" + UpdateServer.fileName(version))) {
            UpdateServer.send(exchange, 200, database);
        } else {
            sendJson(exchange, 404, 404, "Not found", "null");
        }
    }

    private boolean isSigned(HttpExchange exchange, String path) {
        Headers headers = exchange.getRequestHeaders();
        String key = headers.getFirst("X-TAD-appkey");
        String time = headers.getFirst("X-TAD-time");
        String signature = headers.getFirst("X-TAD-signature");
        if (!appKey.equals(key) || time == null || signature == null) {
            return false;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (Math.abs(format.parse(time).getTime() - System.currentTimeMillis()) > 15 * 60 * 1000) {
                return false;
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal((key + time + exchange.getRequestMethod() + path).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(expected).equals(signature);
        } catch (ParseException | GeneralSecurityException e) {
            return false;
        }
    }

    private String md5() {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(database)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, int code, String message, String data) throws IOException {
        String json = "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\"},\"data\":" + data + "}";
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        UpdateServer.send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    /** Usage: TimeZoneDbServer APP-KEY SECRET DATABASE-FILE VERSION (port 443: run as root) */
    public static void main(String[] args) throws Exception {
        new TimeZoneDbServer(args[0], args[1], Files.readAllBytes(Paths.get(args[2])), Integer.parseInt(args[3]));
        System.out.println("Time-zone database service on https://localhost/v1/db/");
    }
}
