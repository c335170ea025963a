/*
 * Stand-in for a Nexus repository server (a "raw" repository), which can't be had here. It lets
 * NexusClient and CliApplicationUpdater run on this machine: a PUT stores the request body as a
 * file below a folder and answers 201, a GET serves that file back (200) or answers 404. With
 * credentials given, every request must carry them as HTTP basic auth, else it gets 401.
 *
 * Start from the project root:  java stubs/nexus/NexusStandIn.java <port> <folder> [user:password]
 * It listens on the loopback address only; port 0 picks a free port.
 */
package nexus;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

public final class NexusStandIn {

    private NexusStandIn() { }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: java stubs/nexus/NexusStandIn.java <port> <folder> [user:password]");
            System.exit(2);
        }
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), args.length > 2 ? args[2] : null);
        System.out.println("Nexus stand-in: http://localhost:" + server.getAddress().getPort() + "/ serves "
                + Path.of(args[1]).toAbsolutePath());
    }

    /** Starts the server; credentials is "user:password" or null for none. Stop it with stop(0). */
    public static HttpServer start(int port, Path folder, String credentials) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        Files.createDirectories(root);
        String expected = credentials == null ? null
                : "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try (exchange; InputStream body = exchange.getRequestBody()) {
                handle(exchange, body, root, expected);
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, InputStream body, Path root, String expected)
            throws IOException {
        if (expected != null && !expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Nexus stand-in\"");
            body.transferTo(OutputStream.nullOutputStream());
            exchange.sendResponseHeaders(401, -1);
            return;
        }
        Path file = root.resolve(exchange.getRequestURI().getPath().replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || file.equals(root)) {
            exchange.sendResponseHeaders(400, -1);
        } else if ("PUT".equals(exchange.getRequestMethod())) {
            Files.createDirectories(file.getParent());
            Files.copy(body, file, StandardCopyOption.REPLACE_EXISTING);
            exchange.sendResponseHeaders(201, -1);
        } else if (!"GET".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
        } else if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, Files.size(file));
            Files.copy(file, exchange.getResponseBody());
        }
    }
}
