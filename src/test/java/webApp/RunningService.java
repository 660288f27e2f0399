/*
 * Starts the service once per test JVM in a static initializer and gives tests helpers to call it.
 * The initializer moves user.home into a fresh temporary folder, takes a free port, writes a
 * config naming that port and starts Starter with it. Every test class that uses RunningService
 * therefore shares one server and one workspace. send issues plain HTTP requests with an optional
 * project-id header, addProject and addProjectCopy add folders through the workspace route, and
 * startStub launches helper processes that a shutdown hook destroys.
 */
package webApp;

import io.vertx.core.json.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * The service as its start command runs it, once for all tests: user.home lies in a temporary
 * folder, and requests go over HTTP.
 */
public final class RunningService {
    public static final Path home;
    public static final int port;
    private static final HttpClient http = HttpClient.newHttpClient();
    private static final List<Process> stubs = new ArrayList<>();

    static {
        try {
            home = Files.createTempDirectory("josf-home");
            // Set before Starter.main runs, so the service's home-based paths, such as
            // josf-projects, fall under the temporary folder.
            System.setProperty("user.home", home.toString());
            // Port 0 lets the system pick a free port; the socket is closed again so the service
            // can bind to it.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            Path config = home.resolve("config.json");
            Files.writeString(config, new JsonObject().put("port", port).encode());
            Starter.main(new String[]{config.toString()});
            // Stubs are started later by tests, and the hook stops any that are still running when
            // the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> stubs.forEach(Process::destroy)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private RunningService() {
    }

    public static HttpResponse<String> send(String method, String path, String projectId, String body) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path))
                .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        if (projectId != null) {
            request.header("project-id", projectId);
        }
        try {
            return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException | InterruptedException e) {
            // Checked failures are wrapped as unchecked so tests and lambdas can call send without
            // handling them.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the folder as a project through the workspace route and answers its id.
     */
    public static String addProject(Path location, JsonObject more) {
        // The folder name becomes the project name. Since mergeIn lets its argument win, fields in
        // more override name and location when they clash.
        JsonObject body = new JsonObject().put("name", location.getFileName().toString()).put("location", location.toString()).mergeIn(more);
        HttpResponse<String> response = send("POST", "/api/workspace/projects", null, body.encode());
        // Any answer other than 200 fails the caller with the service's answer body as the
        // message.
        if (response.statusCode() != 200) {
            throw new IllegalStateException(response.body());
        }
        return new JsonObject(response.body()).getString("id");
    }

    /**
     * A copy of a project folder under src/test/resources/projects, added to the workspace.
     */
    public static String addProjectCopy(String name) throws IOException {
        Path source = Paths.get("src/test/resources/projects", name);
        Path target = Files.createTempDirectory("josf-" + name);
        try (Stream<Path> files = Files.walk(source)) {
            // Files.walk yields each directory before its contents, so every folder exists before
            // files are copied into it.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(file, copy);
                }
            }
        }
        return addProject(target, new JsonObject());
    }

    /**
     * Starts stubs/<file> as its README line does and answers the port it listens on.
     */
    public static int startStub(String file, String... args) throws IOException {
        // Runs the stub as a single source file with the current java executable, falling back to
        // java on the PATH.
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElse("java"), "stubs/" + file));
        command.addAll(List.of(args));
        // Error output is merged into standard output, so a startup error shows up as the first
        // line read below.
        Process stub = new ProcessBuilder(command).redirectErrorStream(true).start();
        stubs.add(stub);
        // Blocks until the stub prints its first line, which must be "listening on " followed by
        // the port; "listening on 40123" gives 40123.
        String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening on ")) {
            throw new IllegalStateException("stub did not start: " + line);
        }
        return Integer.parseInt(line.substring("listening on ".length()));
    }
}
