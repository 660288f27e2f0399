/*
 * Drives the play book run routes of the running service against one empty project added before
 * all tests. The routes covered are create, read, list, merge, paging, date filtering and delete,
 * plus path checks on ids. Runs are posted as JSON built by run(), which places a name, a date
 * stamp and one test case into a single playlist. Each test uses its own play book id, so the
 * tests share the project folder without seeing each other's runs. The last two tests cover the
 * season image proxy, pointed at a local media stub, and the log file routes.
 */
package nl.sellavik.receivePorts;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static webApp.RunningService.send;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import webApp.RunningService;
import webApp.Starter;

class PlayBookRunRoutesTest {
    /**
     * The shared project's id and folder; several tests check run files directly under this
     * folder.
     */
    private static String projectId;
    private static Path project;

    @BeforeAll
    static void addProject() throws IOException {
        project = Files.createTempDirectory("josf-runs");
        projectId = RunningService.addProject(project, new JsonObject());
    }

    /**
     * steps is a raw JSON array that becomes the steps of the single test case tc1.
     */
    private static String run(String name, String date, String steps) {
        return "{\"name\":\"" + name + "\",\"dateTimeStamp\":\"" + date + "\",\"playListRuns\":[{\"name\":\"smoke\",\"testCases\":["
                + "{\"id\":\"tc1\",\"title\":\"Login\",\"steps\":" + steps + "}],\"features\":[]}]}";
    }

    /**
     * Run ids come from the clock in milliseconds, so each create waits for the next one.
     */
    private static String create(String playbookId, String body) throws InterruptedException {
        // The run is stored under the play book id in the path, and the answer body carries the
        // new run's id.
        HttpResponse<String> response = send("POST", "/api/play-books/" + playbookId + "/runs", projectId, body);
        assertEquals(200, response.statusCode());
        Thread.sleep(3);
        return new JsonObject(response.body()).getString("id");
    }

    @Test
    void storesReadsListsAndDeletesARun() throws Exception {
        String id = create("pb-crud", run("Nightly", "Tue, 1 Dec 2026 10:00:00 GMT", "[{\"result\":\"PASS\"}]"));

        JsonObject stored = new JsonObject(send("GET", "/api/play-books/pb-crud/runs/" + id, projectId, null).body());
        assertEquals("Nightly", stored.getString("name"));
        assertEquals(id, stored.getString("id"));
        assertEquals(1, new JsonArray(send("GET", "/api/play-books/pb-crud/runs", projectId, null).body()).size());

        // Deleting answers status OK and moves the run file under runs/trash instead of removing
        // it.
        assertEquals("OK", new JsonObject(send("DELETE", "/api/play-books/pb-crud/runs/" + id, projectId, null).body()).getString("status"));
        assertTrue(Files.exists(project.resolve("play-books/pb-crud/runs/trash/" + id + "/play-book-run.json")));
        // A trashed run is left out of the list and can no longer be read by id, which answers
        // 400.
        assertEquals(0, new JsonArray(send("GET", "/api/play-books/pb-crud/runs", projectId, null).body()).size());
        assertEquals(400, send("GET", "/api/play-books/pb-crud/runs/" + id, projectId, null).statusCode());
    }

    @Test
    void mergeReplacesRerunResultsAndKeepsThePreviousRun() throws Exception {
        // Properties that the models don't name, at run, playlist, test case and step level
        String stored = "{\"name\":\"Nightly\",\"browser\":\"chromium\",\"dateTimeStamp\":\"Tue, 1 Dec 2026 10:00:00 GMT\",\"playListRuns\":[{\"name\":\"smoke\",\"duration\":300,\"testCases\":["
                + "{\"id\":\"tc1\",\"title\":\"Login\",\"steps\":[{\"result\":\"FAIL\"}]},"
                + "{\"id\":\"tc2\",\"title\":\"Logout\",\"priority\":\"high\",\"steps\":[{\"result\":\"PASS\",\"title\":\"Click logout\",\"message\":\"ok\"}]}]}]}";
        // Created first, so that the rerun can name its id.
        String id = create("pb-merge", stored);
        // The rerun carries only tc1, with a new result, plus a playlist that the stored run
        // lacks.
        String rerun = "{\"id\":\"" + id + "\",\"playBookId\":\"pb-merge\",\"playListRuns\":[{\"name\":\"smoke\",\"testCases\":["
                + "{\"id\":\"tc1\",\"title\":\"Login\",\"steps\":[{\"result\":\"PASS\"}]}]},{\"name\":\"only-in-rerun\"}]}";

        // The merge finds its run through the id and playBookId in the body, not through the path.
        assertEquals(200, send("PUT", "/api/play-books/runs", projectId, rerun).statusCode());

        JsonObject merged = new JsonObject(send("GET", "/api/play-books/pb-merge/runs/" + id, projectId, null).body());
        JsonArray playLists = merged.getJsonArray("playListRuns");
        // The playlist that exists only in the rerun is not added.
        assertEquals(1, playLists.size());
        JsonArray testCases = playLists.getJsonObject(0).getJsonArray("testCases");
        // tc1 takes the rerun's PASS, while tc2, which is absent from the rerun, keeps its place.
        assertEquals("PASS", testCases.getJsonObject(0).getJsonArray("steps").getJsonObject(0).getString("result"));
        assertEquals("tc2", testCases.getJsonObject(1).getString("id"));
        // Properties the models do not name survive the merge at every level.
        assertEquals("chromium", merged.getString("browser"));
        assertEquals(300, playLists.getJsonObject(0).getInteger("duration"));
        assertEquals("high", testCases.getJsonObject(1).getString("priority"));
        JsonObject untouchedStep = testCases.getJsonObject(1).getJsonArray("steps").getJsonObject(0);
        assertEquals("Click logout", untouchedStep.getString("title"));
        assertEquals("ok", untouchedStep.getString("message"));
        // The run as it stood before the merge is saved exactly once under previous-runs.
        try (var previous = Files.list(project.resolve("play-books/pb-merge/runs/" + id + "/previous-runs"))) {
            assertEquals(1, previous.count());
        }
        // a merged run goes to trash with its previous runs
        assertEquals(200, send("DELETE", "/api/play-books/pb-merge/runs/" + id, projectId, null).statusCode());
        assertTrue(Files.isDirectory(project.resolve("play-books/pb-merge/runs/trash/" + id + "/previous-runs")));
        // Once moved to trash, the run's own folder is gone.
        assertFalse(Files.exists(project.resolve("play-books/pb-merge/runs/" + id)));
    }

    @Test
    void pagesThroughRunSummariesNewestFirst() throws Exception {
        // Created out of date order, so a newest-first answer has to sort by date stamp rather
        // than by creation time.
        create("pb-page", run("First", "Tue, 1 Dec 2026 10:00:00 GMT", "[{\"result\":\"PASS\"}]"));
        create("pb-page", run("Third", "Thu, 3 Dec 2026 10:00:00 GMT", "[{\"result\":\"FAIL\"}]"));
        create("pb-page", run("Second", "Wed, 2 Dec 2026 10:00:00 GMT", "[{\"result\":\"SKIP\"}]"));

        // The range from 0 to 2 answers two summaries, newest first. Each summary carries the
        // ranked result, for example FAIL for the run whose only step failed.
        JsonArray page = new JsonArray(send("GET", "/api/play-books/pb-page/runs/from/0/to/2", projectId, null).body());
        assertEquals(2, page.size());
        assertEquals("Third", page.getJsonObject(0).getString("name"));
        assertEquals("FAIL", page.getJsonObject(0).getString("result"));
        assertEquals("Second", page.getJsonObject(1).getString("name"));
        // "to" past the last run is cut to the number of runs
        assertEquals(3, new JsonArray(send("GET", "/api/play-books/pb-page/runs/from/0/to/10", projectId, null).body()).size());
        // A from index past the three runs is refused with 422.
        assertEquals(422, send("GET", "/api/play-books/pb-page/runs/from/5/to/10", projectId, null).statusCode());
    }

    @Test
    void datedRunsLeaveOutTrashAndScreenshotsAndDeleteBefore() throws Exception {
        create("pb-dated", run("Early", "Tue, 1 Dec 2026 10:00:00 GMT", "[{\"result\":\"PASS\"}]"));
        create("pb-dated", run("Late", "Thu, 3 Dec 2026 10:00:00 GMT", "[{\"result\":\"PASS\",\"screenshot\":\"aGVsbG8=\"}]"));
        // The trashed run has the latest date, so its absence below shows that date queries skip
        // trash.
        String trashed = create("pb-dated", run("Trashed", "Fri, 4 Dec 2026 10:00:00 GMT", "[]"));
        send("DELETE", "/api/play-books/pb-dated/runs/" + trashed, projectId, null);

        // After the cutoff only Late is left once the trashed run is excluded. Its step keeps its
        // result but loses the screenshot.
        JsonArray after = new JsonArray(send("GET", "/api/play-books/pb-dated/runs/after/2026-12-02T00:00:00", projectId, null).body());
        assertEquals(1, after.size());
        JsonObject step = after.getJsonObject(0).getJsonArray("playListRuns").getJsonObject(0).getJsonArray("testCases").getJsonObject(0).getJsonArray("steps").getJsonObject(0);
        assertEquals("PASS", step.getString("result"));
        assertFalse(step.containsKey("screenshot"));

        // A run title is the date stamp, a dash with spaces around it, and the run name.
        assertEquals(new JsonArray().add("Tue, 1 Dec 2026 10:00:00 GMT - Early"),
                new JsonArray(send("GET", "/api/play-books/pb-dated/run-titles/before/2026-12-02T00:00:00", projectId, null).body()));
        assertEquals(new JsonArray().add("Thu, 3 Dec 2026 10:00:00 GMT - Late"),
                new JsonArray(send("GET", "/api/play-books/pb-dated/run-titles/after/2026-12-02T00:00:00", projectId, null).body()));

        // Deletes the runs dated before the cutoff, so a later query up to a later date finds only
        // Late.
        assertEquals(200, send("DELETE", "/api/play-books/pb-dated/runs/before/2026-12-02T00:00:00", projectId, null).statusCode());
        JsonArray left = new JsonArray(send("GET", "/api/play-books/pb-dated/runs/before/2026-12-05T00:00:00", projectId, null).body());
        assertEquals(1, left.size());
        assertEquals("Late", left.getJsonObject(0).getString("name"));
    }

    @Test
    void idsThatLeaveTheirFolderAndUnknownRunsAreRefused() {
        // Encoded ../ segments in a run id or play book id, a run id of a single dot, and a run
        // that does not exist are all answered with 400.
        assertEquals(400, send("GET", "/api/play-books/pb-crud/runs/..%2F..%2Fsettings", projectId, null).statusCode());
        assertEquals(400, send("GET", "/api/play-books/..%2F..%2Fx/runs", projectId, null).statusCode());
        assertEquals(400, send("DELETE", "/api/play-books/pb-crud/runs/..%2Fpb-crud", projectId, null).statusCode());
        assertEquals(400, send("PUT", "/api/play-books/runs", projectId, "{\"id\":\".\",\"playBookId\":\"pb-crud\"}").statusCode());
        assertEquals(400, send("GET", "/api/play-books/pb-crud/runs/no-such-run", projectId, null).statusCode());
    }

    @Test
    void seasonImagesComeFromTheMediaServerUnlessSwitchedOff() throws Exception {
        Path media = Files.createTempDirectory("josf-media");
        // The route must pass these bytes through unchanged, because the body is compared byte for
        // byte.
        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(media.resolve("winter.png"), image);
        // The stub serves the media folder on a port it picks itself and then reports.
        int port = RunningService.startStub("MediaServerStub.java", "0", media.toString());
        // The config of the running Starter is changed at run time, so the next request goes to
        // the stub.
        Starter.config.put("seasonImagesEndpoint", "http://localhost:" + port + "/");
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + RunningService.port + "/api/season-images/winter.png")).build();

        HttpResponse<byte[]> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("image/png", response.headers().firstValue("content-type").orElse(""));
        assertArrayEquals(image, response.body());
        // a missing image answers the media site's 404 page
        HttpRequest missing = HttpRequest.newBuilder(URI.create("http://localhost:" + RunningService.port + "/api/season-images/autumn.png")).timeout(Duration.ofSeconds(10)).build();
        // For a missing image the stub's 404 body is passed through; the timeout keeps the test
        // from hanging if it is not.
        assertEquals("404 Not Found", HttpClient.newHttpClient().send(missing, HttpResponse.BodyHandlers.ofString()).body());

        // With season images switched off the route answers an empty body. The finally block
        // removes the key, so other tests see the default.
        Starter.config.put("allowSeasonImages", false);
        try {
            assertEquals(0, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofByteArray()).body().length);
        } finally {
            Starter.config.remove("allowSeasonImages");
        }
    }

    @Test
    void servesTheLogFilesAndNothingOutsideThem() {
        JsonArray files = new JsonArray(send("GET", "/api/logs", null, null).body());
        assertFalse(files.isEmpty());
        // Every listed name must be a .log file that exists under the logs folder.
        assertTrue(files.stream().allMatch(name -> ((String) name).endsWith(".log") && Paths.get("logs", (String) name).toFile().isFile()));
        // At least one log holds the service's startup line.
        assertTrue(files.stream().anyMatch(name -> send("GET", "/api/logs/" + name, null, null).body().contains("Serving on port")));
        // An encoded path that leaves the logs folder answers an empty body instead of the file.
        assertEquals("", send("GET", "/api/logs/..%2Fpom.xml", null, null).body());
    }
}
