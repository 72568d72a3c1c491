// Stand-in for the update server that DatabaseCheckTask asks (http://updates.example/apps/msg.php):
// plain HTTP on a local port; serves the update text (seven tab-separated fields, the download
// URL third from the end, the version last) and the time-zone database file that text names.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class UpdateServer {

    private final HttpServer server;
    private final byte[] database;
    private final int version;
    private final List<String> requests = new ArrayList<>();

    /**
     * Serves a copy of the given database whose VERS version is set to the announced version.
     * Port 0 picks a free port.
     */
    public UpdateServer(int port, byte[] database, int version) throws IOException {
        this.database = withVersion(database, version);
        this.version = version;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/apps/msg.php", this::sendText);
        server.createContext("/db/", this::sendFile);
        server.start();
    }

    /** The address to store as the app's update check URL. */
    public String getCheckUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/apps/msg.php";
    }

    /** The paths asked for so far, in order. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    static String fileName(int version) {
        return "tadtz" + version + ".appdb";
    }

    /**
     * A copy of a zone file with the version of its VERS section (I fileType, I subtype,
     * I version, D date) set; the section table at offset 80 is I n, then n x {4-byte tag, I offset}.
     */
    public static byte[] withVersion(byte[] file, int version) {
        byte[] copy = file.clone();
        ByteBuffer buffer = ByteBuffer.wrap(copy).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0, n = buffer.getInt(80); i < n; i++) {
            int entry = 84 + 8 * i;
            if (new String(copy, entry, 4, StandardCharsets.US_ASCII).equals("VERS")) {
                buffer.putInt(buffer.getInt(entry + 4) + 8, version);
                return copy;
            }
        }
        throw new IllegalArgumentException("No VERS section");
    }

    private void sendText(HttpExchange exchange) throws IOException {
        log(exchange);
        // name, database type, date, size, download URL, MD5 (not read by the app), version
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/db/" + fileName(version);
        String text = String.join("\t", "tad-tz", "1002", "2024-01-01", String.valueOf(database.length),
                url, "-", String.valueOf(version)) + "\n";
        send(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange exchange) throws IOException {
        log(exchange);
        if (!exchange.getRequestURI().getPath().equals("/db/" + fileName(version))) {
            send(exchange, 404, "Not found\n".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, database);
    }

    private synchronized void log(HttpExchange exchange) {
        requests.add(exchange.getRequestURI().getPath());
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: UpdateServer PORT DATABASE-FILE VERSION */
    public static void main(String[] args) throws IOException {
        UpdateServer server = new UpdateServer(Integer.parseInt(args[0]),
                Files.readAllBytes(Paths.get(args[1])), Integer.parseInt(args[2]));
        System.out.println("Update check URL: " + server.getCheckUrl());
    }
}
