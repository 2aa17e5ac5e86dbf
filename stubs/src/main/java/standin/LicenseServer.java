// Stand-in for the maker's licence server and web services (no real code of them is had): a small HTTP server on
// this machine. Every licence request is answered with 403 and a JSON error, so every licence is refused. The update
// check (GET /v1/version) answers the latest release as plain text once one is published with setLatestVersion (or
// the second argument of main), and 404 before. Run it with "java standin.LicenseServer [port [latest-version]]" or
// start(port) (port 0 picks a free one); the plug-in finds it through the system property phoenixduels.license.url
// (by default http://127.0.0.1:47811).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class LicenseServer implements AutoCloseable {
    public static final int DEFAULT_PORT = 47811;
    private static final byte[] REFUSAL = "{\"error\":\"License refused: this server validates no licence.\"}"
            .getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String latestVersion;

    private LicenseServer(HttpServer server) {
        this.server = server;
    }

    public static LicenseServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LicenseServer licenseServer = new LicenseServer(http);
        http.createContext("/", exchange -> {
            licenseServer.requests.incrementAndGet();
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, REFUSAL.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(REFUSAL);
            }
        });
        http.createContext("/v1/version", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String latest = licenseServer.latestVersion;
            byte[] body = (latest == null ? "No release published." : latest).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(latest == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return licenseServer;
    }

    /** The address to put in phoenixduels.license.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Publishes the release the update check announces; null withdraws it. */
    public void setLatestVersion(String version) {
        this.latestVersion = version;
    }

    /** How many licence requests were refused so far. */
    public int requestCount() {
        return requests.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        LicenseServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 1) server.setLatestVersion(args[1]);
        System.out.println("Licence server stand-in refusing every licence at " + server.url());
    }
}
