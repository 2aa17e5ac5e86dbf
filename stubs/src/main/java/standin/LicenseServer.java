// Stand-in for the maker's license server and web services (no real code of them is had): a small HTTP server on
// this machine. Every license request is answered with 403 and a JSON error, so every license is refused. The update
// check (GET /v1/version) answers the latest release as plain text once one is published with setLatestVersion (or
// the second argument of main), and 404 before. The server link (POST /v1/servers/link {"serverId"}) answers
// {"linked", "url"}: the url is a page of this server (GET /link/<serverId>) whose visit completes the link. Run it
// with "java standin.LicenseServer [port [latest-version]]" or start(port) (port 0 picks a free one); the plugin
// finds it through the system property phoenixduels.license.url (by default http://127.0.0.1:47811).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LicenseServer implements AutoCloseable {
    public static final int DEFAULT_PORT = 47811;
    private static final byte[] REFUSAL = "{\"error\":\"License refused: this server validates no license.\"}"
            .getBytes(StandardCharsets.UTF_8);

    private static final Pattern SERVER_ID = Pattern.compile("\"serverId\"\\s*:\\s*\"([0-9a-fA-F-]{36})\"");

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private volatile String latestVersion;
    private final Set<String> linkedServers = ConcurrentHashMap.newKeySet();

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
            reply(exchange, latest == null ? 404 : 200, "text/plain", latest == null ? "No release published." : latest);
        });
        http.createContext("/v1/servers/link", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher id = SERVER_ID.matcher(body);
            if (!id.find()) {
                reply(exchange, 400, "application/json", "{\"error\":\"serverId missing\"}");
                return;
            }
            reply(exchange, 200, "application/json", "{\"linked\":" + licenseServer.linkedServers.contains(id.group(1))
                    + ",\"url\":\"" + licenseServer.url() + "/link/" + id.group(1) + "\"}");
        });
        http.createContext("/link/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String id = exchange.getRequestURI().getPath().substring("/link/".length());
            licenseServer.linkedServers.add(id);
            reply(exchange, 200, "text/plain", "Server " + id + " is linked.");
        });
        http.start();
        return licenseServer;
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The address to put in phoenixduels.license.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Publishes the release the update check announces; null withdraws it. */
    public void setLatestVersion(String version) {
        this.latestVersion = version;
    }

    /** How many license requests were refused so far. */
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
        System.out.println("License server stand-in refusing every license at " + server.url());
    }
}
