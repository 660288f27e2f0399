/*
 * Exercises the workspace routes of the running service: listing and adding projects, judging a
 * prospective location, reading licences, editing project and AI settings, raising project.json to
 * the running version, telemetry and removal. Most tests create a fresh temporary folder and add
 * it through RunningService.addProject. They then check both the HTTP answers and the files
 * written in that folder or in the workspace file under the temporary home. All tests share one
 * service and one workspace, so most of them find projects by id or compare counts taken before
 * and after. One test builds a WorkspaceController directly to check how read behaves when the
 * workspace file is out of reach.
 */
package josf.storage.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static webApp.RunningService.send;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jgit.api.Git;
import org.junit.jupiter.api.Test;

import webApp.RunningService;

class WorkspaceRoutesTest {

    /**
     * Parses the answer body as a JSON object, so this helper only suits routes that answer an
     * object.
     */
    private static JsonObject json(String method, String path, String projectId, String body) {
        return new JsonObject(send(method, path, projectId, body).body());
    }

    private static JsonArray projects() {
        return json("GET", "/api/workspace", null, null).getJsonArray("projects");
    }

    private static JsonObject prospect(Path location) {
        // Asks the service to judge a location without adding it. The answer carries flags such as
        // validLocation, exists, hasProjectFile and josfDirectory, plus invalidReason when the
        // location is refused.
        return json("GET", "/api/workspace/prospect?location=" + location, null, null);
    }

    @Test
    void showsTheWorkspaceAndItsDefaultLocation() {
        JsonObject workspace = json("GET", "/api/workspace", null, null);
        assertEquals("3.2.0", workspace.getString("version"));
        // The default location comes back as a JSON string, so the expected body is the
        // josf-projects path under the temporary home wrapped in quotes.
        assertEquals("\"" + RunningService.home.resolve("josf-projects") + "\"", send("GET", "/api/workspace/default-location", null, null).body());
    }

    @Test
    void addingAProjectClonesItsRemoteOntoALocalBranch() throws Exception {
        // Builds a seed repository on a branch named release with one committed file. It is then
        // cloned bare, so the project can clone from a plain remote URL.
        Path seed = Files.createTempDirectory("josf-seed");
        try (Git git = Git.init().setDirectory(seed.toFile()).setInitialBranch("release").call()) {
            Files.writeString(seed.resolve("remote.txt"), "from the remote");
            git.add().addFilepattern("remote.txt").call();
            git.commit().setMessage("seed").setAuthor("a", "a@example.org").setCommitter("a", "a@example.org").call();
        }
        Path bare = Files.createTempDirectory("josf-bare");
        // close() releases the Git handle that call() returns; the bare repository stays on disk.
        Git.cloneRepository().setURI(seed.toUri().toString()).setDirectory(bare.toFile()).setBare(true).call().close();
        // resolve("project") names a folder that does not exist yet, so the service has to create
        // it by cloning.
        Path location = Files.createTempDirectory("josf-clone").resolve("project");
        // The remote points at the bare clone. The password is a marker that the end of the test
        // searches for in the logs, and the proxy port is expected to reappear in settings.json.
        JsonObject body = new JsonObject()
                .put("versionControlSettings", new JsonObject().put("remoteUrl", bare.toUri().toString()).put("username", "tester").put("password", "pa55-w0rd-never-logged"))
                .put("type", "WEB_AUTOMATION")
                .put("proxySettings", new JsonObject().put("isEnabled", true).put("host", "localhost").put("port", 3128));

        String id = RunningService.addProject(location, body);

        assertEquals("from the remote", Files.readString(location.resolve("remote.txt")));
        try (Git clone = Git.open(location.toFile())) {
            // The clone must sit on the remote's release branch and track it through its merge
            // config.
            assertEquals("release", clone.getRepository().getBranch());
            assertEquals("refs/heads/release", clone.getRepository().getConfig().getString("branch", "release", "merge"));
        }
        JsonObject settings = new JsonObject(Files.readString(location.resolve("settings/settings.json")));
        assertEquals("WEB_AUTOMATION", settings.getString("projectType"));
        assertEquals(3128, settings.getJsonObject("securitySettings").getJsonObject("proxySettings").getInteger("port"));
        assertEquals("3.2.0", new JsonObject(Files.readString(location.resolve("project.json"))).getString("projectVersion"));
        // The newly added project is expected at the head of the workspace list.
        assertEquals(id, projects().getJsonObject(0).getString("id"));
        // Reads every log file the service lists, to check that the password never reached a log.
        for (Object log : new JsonArray(send("GET", "/api/logs", null, null).body())) {
            assertFalse(Files.readString(Paths.get("logs", (String) log)).contains("pa55-w0rd-never-logged"));
        }
    }

    @Test
    void prospectLocationsAreCheckedBeforeTheyAreAdded() throws Exception {
        // A folder under the build's target directory is refused, with a reason that mentions the
        // JOSF directory.
        JsonObject inside = prospect(Paths.get("target").toAbsolutePath());
        assertFalse(inside.getBoolean("validLocation"));
        assertTrue(inside.getString("invalidReason").contains("JOSF directory"));

        Path added = Files.createTempDirectory("josf-added");
        RunningService.addProject(added, new JsonObject());
        // Adding the same location a second time is refused with this exact reason.
        assertEquals("That location is already added as a project", prospect(added).getString("invalidReason"));

        // The project.json here does not parse. The folder still counts as a valid location that
        // has a project file, but not as a JOSF directory.
        Path broken = Files.createTempDirectory("josf-broken");
        Files.writeString(broken.resolve("project.json"), "{ not json");
        Files.createDirectories(broken.resolve("settings"));
        Files.writeString(broken.resolve("settings/settings.json"), "{}");
        JsonObject unreadable = prospect(broken);
        assertTrue(unreadable.getBoolean("validLocation"));
        assertTrue(unreadable.getBoolean("hasProjectFile"));
        assertFalse(unreadable.getBoolean("josfDirectory"));

        // A location that does not exist yet is valid and is reported with exists false.
        JsonObject fresh = prospect(broken.resolve("new"));
        assertTrue(fresh.getBoolean("validLocation"));
        assertFalse(fresh.getBoolean("exists"));
    }

    @Test
    void theLicenceStaysInvalidWithTheStandIn() throws Exception {
        Path location = Files.createTempDirectory("josf-licensed");
        Files.createDirectories(location.resolve("settings"));
        // The licence text is a company line followed by CRLF-separated key lines. Together with
        // the project.json written next, the folder is recognised as a JOSF directory.
        Files.writeString(location.resolve("settings/settings.json"), new JsonObject().put("licence", "Acme Testing BV\r\nAAAA-BBBB\r\nCCCC").encode());
        Files.writeString(location.resolve("project.json"), "{\"projectVersion\":\"3.2.0\"}");
        JsonObject prospect = prospect(location);
        assertTrue(prospect.getBoolean("josfDirectory"));
        // The key written here does not validate, so the prospect reports no valid licence.
        assertFalse(prospect.getBoolean("hasValidLicence"));
        String id = RunningService.addProject(location, new JsonObject());

        JsonObject licence = json("GET", "/api/licence", id, null);
        assertEquals("Acme Testing BV", licence.getString("companyName"));
        assertFalse(licence.getBoolean("valid"));
        // An invalid licence reports an expiry time that already lies in the past.
        assertTrue(licence.getLong("validUntill") < System.currentTimeMillis());

        // Licence text posted without a project id is still parsed: its first line becomes the
        // company name, and the key still fails validation.
        JsonObject pasted = json("POST", "/api/licence", null, "Other Company\r\nAAAA-BBBB");
        assertEquals("Other Company", pasted.getString("companyName"));
        assertFalse(pasted.getBoolean("valid"));
    }

    @Test
    void editsAProjectsNameAndVersionControlOnly() throws Exception {
        Path location = Files.createTempDirectory("josf-edit");
        String id = RunningService.addProject(location, new JsonObject());
        // AI settings are set through their own route first, so the test can show that the edit
        // below leaves them alone.
        send("PUT", "/api/workspace/projects/" + id + "/ai-settings", null, "{\"platform\":\"openai\",\"enabled\":true,\"modelName\":\"m\",\"apiKey\":\"k\"}");
        // The edit carries a new name, location, remote URL and AI platform; only the name and the
        // remote URL are expected to change.
        JsonObject edit = new JsonObject().put("id", id).put("name", "Renamed").put("location", "/elsewhere")
                .put("versionControlSettings", new JsonObject().put("remoteUrl", "file:///nowhere.git"))
                .put("aiSettings", new JsonObject().put("platform", "local_ollama"));

        assertEquals(200, send("PUT", "/api/workspace/projects", null, edit.encode()).statusCode());

        // The version route answers the stored project, so it is used here to read the edit back.
        JsonObject project = json("PUT", "/api/workspace/projects/" + id + "/version", null, null);
        assertEquals("Renamed", project.getString("name"));
        // The location stays the one given when the project was added.
        assertEquals(location.toString(), project.getString("location"));
        assertEquals("file:///nowhere.git", project.getJsonObject("versionControlSettings").getString("remoteUrl"));
        // The aiSettings in the edit body are ignored, and the platform set through its own route
        // is kept.
        assertEquals("openai", project.getJsonObject("aiSettings").getString("platform"));
    }

    @Test
    void aiSettingsKeepTheirPlatformThroughTheWorkspaceFile() throws Exception {
        String id = RunningService.addProject(Files.createTempDirectory("josf-ai"), new JsonObject());
        String azure = "{\"platform\":\"azure_openai\",\"enabled\":true,\"modelName\":\"gpt\",\"connectionString\":\"http://localhost:1\",\"apiKey\":\"key-1\"}";

        assertEquals(200, send("PUT", "/api/workspace/projects/" + id + "/ai-settings", null, azure).statusCode());

        // Reads workspace.json straight from the temporary home to show that the settings were
        // written to the file.
        JsonObject stored = new JsonObject(Files.readString(RunningService.home.resolve("josf-projects/workspace.json")))
                .getJsonArray("projects").stream().map(JsonObject.class::cast).filter(p -> id.equals(p.getString("id"))).findFirst().orElseThrow();
        // The stored aiSettings must equal the sent JSON field for field, platform included.
        assertEquals(new JsonObject(azure), stored.getJsonObject("aiSettings"));
        // An id that is not in the workspace is refused with 400, both by the workspace route and
        // by a project-scoped route.
        assertEquals(400, send("PUT", "/api/workspace/projects/unknown-id/ai-settings", null, azure).statusCode());
        assertEquals(400, send("GET", "/api/maintenance", "unknown-id", null).statusCode());
    }

    @Test
    void bringsProjectJsonToTheRunningVersion() throws Exception {
        Path location = Files.createTempDirectory("josf-version");
        String id = RunningService.addProject(location, new JsonObject());
        // Overwrites project.json with an older version after adding, so the version route has
        // something to raise.
        Files.writeString(location.resolve("project.json"), "{\"projectVersion\":\"3.0.0\"}");

        assertEquals("3.2.0", json("PUT", "/api/workspace/projects/" + id + "/version", null, null).getString("version"));
        assertEquals("3.2.0", new JsonObject(Files.readString(location.resolve("project.json"))).getString("projectVersion"));
    }

    @Test
    void aWorkspaceThatCannotBeWrittenReadsAsAFreshOne() throws Exception {
        WorkspaceController controller = new WorkspaceController();
        // The temporary file is a regular file, so this path cannot be a usable workspace file.
        // read() is expected to answer an empty workspace instead of failing.
        controller.workspacePath = Files.createTempFile("josf-not-a-folder", "").resolve("workspace.json");
        assertTrue(controller.read().getProjects().isEmpty());
    }

    @Test
    void readsAndSetsTelemetry() {
        // The PUT answer already carries the new setting; the GET that follows shows it was kept.
        assertEquals(true, json("PUT", "/api/workspace/telemetry", null, "{\"enabled\":true}").getBoolean("enabled"));
        assertEquals(true, json("GET", "/api/workspace/telemetry", null, null).getBoolean("enabled"));
    }

    @Test
    void removesAProjectAndIgnoresAnUnknownId() throws Exception {
        String id = RunningService.addProject(Files.createTempDirectory("josf-remove"), new JsonObject());
        // Counted after adding, because other tests put their projects into the same workspace.
        int before = projects().size();

        // Deleting an unknown id is not an error; the route answers the unchanged project list.
        assertEquals(before, json("DELETE", "/api/workspace/projects/unknown-id", null, null).getJsonArray("projects").size());
        JsonArray after = json("DELETE", "/api/workspace/projects/" + id, null, null).getJsonArray("projects");
        assertEquals(before - 1, after.size());
        // The removed id must no longer appear in the list that the delete answers.
        assertNull(after.stream().map(JsonObject.class::cast).filter(p -> id.equals(p.getString("id"))).findFirst().orElse(null));
    }
}
