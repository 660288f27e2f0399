/*
 * STAND-IN for the seasonal image site that SeasonImagesRoutes fetches from, which can't be
 * reached here. It serves the files of one folder: GET /<name> answers the file <folder>/<name>
 * (the query string is ignored), or 404 with a short text page when there is no such file.
 *
 * Run: java stubs/MediaServerStub.java PORT FOLDER   (PORT 0 picks a free port)
 * It prints "listening on <port>" once it serves; point the config key seasonImagesEndpoint at
 * http://localhost:<port>/
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class MediaServerStub {
    public static void main(String[] args) throws Exception {
        Path folder = Paths.get(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            boolean found = file.startsWith(folder) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "404 Not Found".getBytes(StandardCharsets.UTF_8);
            String type = found ? Files.probeContentType(file) : "text/plain";
            exchange.getResponseHeaders().set("content-type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }
}
