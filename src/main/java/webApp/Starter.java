/*
 * Runs the HTTP service: main loads the config, prepares the workspace, registers the routes on
 * one Vert.x router and then listens. Handlers answer through json and parse bodies through read,
 * whose IllegalArgumentException the shared failure handler turns into a 400. Two concurrent maps
 * keep state across requests: browser contexts under random ids, and chat backends under the
 * caller's chat id. getWorkspace builds a new WorkspaceController and reads on every call, so this
 * class caches no workspace.
 */
package webApp;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.vertx.core.Vertx;
import io.vertx.core.http.HttpServerResponse;
import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import josf.ai.gpt.GPT;
import josf.ai.gpt.OllamaGPT;
import josf.ai.gpt.OpenAIGPT;
import josf.ai.gpt.models.ChatAttachment;
import josf.ai.gpt.models.ChatContext;
import josf.ai.gpt.models.ChatMessage;
import josf.ai.gpt.models.ResponseChunk;
import josf.ai.gpt.models.ResponseChunkType;
import josf.analysis.MaintenanceData;
import josf.analysis.MigrationData;
import josf.logs.LogsController;
import josf.storage.workspace.AISettingsInterface;
import josf.storage.workspace.AzureOpenAIGPTSettings;
import josf.storage.workspace.OllamaGPTSettings;
import josf.storage.workspace.OpenAIGPTSettings;
import josf.storage.workspace.ProjectModel;
import josf.storage.workspace.ProjectProspectLocation;
import josf.storage.workspace.TelemetryModel;
import josf.storage.workspace.WorkspaceController;
import josf.storage.workspace.WorkspaceModel;
import josf.test.ProjectType;
import josf.test.ProxySettings;
import josf.test.TestContext;
import josf.test.WebAUT;
import josf.util.Logger;
import josf.util.ObjectMapper;

import nl.sellavik.models.ErrorResponse;
import nl.sellavik.models.licence.LicenceKeyModel;
import nl.sellavik.receivePorts.PlayBookRunRoutes;
import nl.sellavik.receivePorts.SeasonImagesRoutes;
import nl.sellavik.receivePorts.VersionRoutes;

import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

/**
 * Starts the service: reads config.json, makes sure the workspace exists at the running version
 * and serves the routes over HTTP. A project is named by the project-id header.
 */
public class Starter {
    /**
     * Replaced as a whole in main before any route is added. port, chromiumPath and
     * chromedriverPath each fall back to a default, so an empty object is a valid config.
     */
    public static JsonObject config = new JsonObject();
    /**
     * Open browser contexts by id.
     */
    public static Map<String, TestContext> contextMap = new ConcurrentHashMap<>();
    /**
     * Concurrent because blocking handlers run on Vert.x worker threads. An entry is made on a
     * chat id's first message and never removed, so later changes to a project's AI settings don't
     * reach a chat id already in use.
     */
    private static final Map<String, GPT> chats = new ConcurrentHashMap<>();
    private static final Logger logger = Logger.getLogger(Starter.class);

    public static WorkspaceModel getWorkspace() {
        return new WorkspaceController().read();
    }

    /**
     * The first argument is the config file, config.json in the working directory by default; a
     * missing file leaves every key at its default.
     */
    public static void main(String[] args) throws IOException {
        Path configFile = Paths.get(args.length > 0 ? args[0] : "config.json");
        // The file must hold one JSON object; anything else makes the JsonObject constructor
        // throw, and main stops before the server starts.
        config = Files.exists(configFile) ? new JsonObject(Files.readString(configFile)) : new JsonObject();

        WorkspaceController workspace = new WorkspaceController();
        // A first start creates the workspace. Every start then stamps the version from
        // version.properties, which fails the start if that resource can't be read.
        if (!workspace.hasWorkspace()) {
            workspace.create();
        }
        workspace.updateVersion(VersionRoutes.getImplementedVersion());

        Vertx vertx = Vertx.vertx();
        Router router = Router.router(vertx);
        // Added first and on every path, so the routes below all see a parsed body; false switches
        // off file-upload handling.
        router.route().handler(BodyHandler.create(false));

        router.post("/api/play-books/:playbookId/runs").handler(PlayBookRunRoutes::create);
        router.get("/api/play-books/:playbookId/runs").handler(PlayBookRunRoutes::readAll);
        router.put("/api/play-books/runs").handler(PlayBookRunRoutes::merge);
        router.get("/api/play-books/:playbookId/runs/from/:from/to/:to").handler(PlayBookRunRoutes::readLimited);
        // after and before share readAllFromDate, and :date is the only parameter, so the
        // direction is carried in the path alone.
        router.get("/api/play-books/:playbookId/runs/after/:date").handler(PlayBookRunRoutes::readAllFromDate);
        router.get("/api/play-books/:playbookId/runs/before/:date").handler(PlayBookRunRoutes::readAllFromDate);
        router.delete("/api/play-books/:playbookId/runs/before/:date").handler(PlayBookRunRoutes::deleteAllFromDate);
        router.get("/api/play-books/:playbookId/run-titles/after/:date").handler(PlayBookRunRoutes::readAllRunTitlesFromDate);
        router.get("/api/play-books/:playbookId/run-titles/before/:date").handler(PlayBookRunRoutes::readAllRunTitlesFromDate);
        router.get("/api/play-books/:playbookId/runs/:runId").handler(PlayBookRunRoutes::read);
        router.delete("/api/play-books/:playbookId/runs/:runId").handler(PlayBookRunRoutes::delete);
        router.get("/api/season-images/:imageName").handler(SeasonImagesRoutes::getImages);

        router.get("/api/workspace").handler(ctx -> json(ctx, getWorkspace()));
        router.get("/api/workspace/default-location").handler(ctx -> json(ctx, new WorkspaceController().getDefaultProjectLocation().toString()));
        // location is a required query parameter; without it Paths.get throws
        // NullPointerException, which the failure handler answers as 500.
        router.get("/api/workspace/prospect").handler(ctx -> json(ctx, new ProjectProspectLocation(Paths.get(ctx.request().getParam("location")))));
        // Runs on a worker thread, as do the scan, browser and chat routes below.
        router.post("/api/workspace/projects").blockingHandler(Starter::addProject);
        // This route and the delete route both answer the whole workspace after the change, not
        // just the project.
        router.put("/api/workspace/projects").handler(ctx -> json(ctx, new WorkspaceController().updateProjectSettings(read(ctx.body().asString(), ProjectModel.class)).read()));
        router.delete("/api/workspace/projects/:projectId").handler(ctx -> json(ctx, new WorkspaceController().removeProject(ctx.pathParam("projectId")).read()));
        // Answers only the changed project, read back from the workspace after updateAiSettings
        // returns.
        router.put("/api/workspace/projects/:projectId/ai-settings").handler(ctx -> json(ctx, new WorkspaceController()
                .updateAiSettings(ctx.pathParam("projectId"), read(ctx.body().asString(), AISettingsInterface.class))
                .read().getProject(ctx.pathParam("projectId"))));
        router.put("/api/workspace/projects/:projectId/version").handler(ctx -> {
            WorkspaceModel workspaceModel = getWorkspace();
            workspaceModel.updateProjectVersion(ctx.pathParam("projectId"));
            json(ctx, workspaceModel.getProject(ctx.pathParam("projectId")));
        });
        router.get("/api/workspace/telemetry").handler(ctx -> json(ctx, new WorkspaceController().getTelemetryModel()));
        router.put("/api/workspace/telemetry").handler(ctx -> {
            // Answers the parsed body as sent, not a read-back of what the controller stored.
            TelemetryModel telemetry = read(ctx.body().asString(), TelemetryModel.class);
            new WorkspaceController().setTelemetryModel(telemetry);
            json(ctx, telemetry);
        });
        // Needs the project-id header; the licence is initialised from that project's folder.
        router.get("/api/licence").handler(ctx -> json(ctx, LicenceKeyModel.init(getWorkspace().getProject(projectId(ctx)).getLocation())));
        router.post("/api/licence").handler(ctx -> json(ctx, LicenceKeyModel.parse(ctx.body().asString())));

        router.get("/api/maintenance").blockingHandler(ctx -> json(ctx, new MaintenanceData().scanAll(projectId(ctx))));
        router.get("/api/migration").blockingHandler(ctx -> json(ctx, new MigrationData().scan(projectId(ctx))));

        router.get("/api/logs").handler(ctx -> json(ctx, new LogsController().getHistory()));
        router.get("/api/logs/:file").handler(ctx -> {
            // getRawLogs throws a checked IOException that the lambda can't pass on, so ctx.fail
            // hands it to the failure handler, which answers 500.
            try {
                ctx.response().putHeader("content-type", "text/plain; charset=utf-8").end(new LogsController().getRawLogs(ctx.pathParam("file")));
            } catch (IOException e) {
                ctx.fail(e);
            }
        });

        router.post("/api/browser-contexts").blockingHandler(Starter::openBrowser);
        router.delete("/api/browser-contexts/:id").blockingHandler(ctx -> {
            // The context is removed before quit, so a second DELETE for the same id finds nothing
            // and gets 400 from the exception below.
            TestContext context = contextMap.remove(ctx.pathParam("id"));
            if (context == null) {
                throw new IllegalArgumentException("No browser context " + ctx.pathParam("id"));
            }
            context.getWebAUT().getWebDriver().quit();
            json(ctx, new JsonObject().put("status", "OK"));
        });
        router.post("/api/ai/chats/:chatId").blockingHandler(Starter::chat);

        // An unknown project, a path that leaves its folder or an unreadable body is the caller's
        // mistake (400); anything else is the service's (500).
        router.route().failureHandler(ctx -> {
            // Example: read on malformed JSON throws IllegalArgumentException and yields 400
            // without logging, while a NullPointerException from a missing field yields 500 and is
            // logged.
            int status = ctx.failure() instanceof IllegalArgumentException ? 400 : 500;
            // failure() is null when a handler failed with only a status code, as ctx.fail(404)
            // does. String.valueOf turns a null exception message into "null" instead of throwing.
            String message = ctx.failure() == null ? "Request failed" : String.valueOf(ctx.failure().getMessage());
            if (status == 500) {
                // A null failure is wrapped so the log entry still carries a throwable.
                logger.error(message, ctx.failure() == null ? new IllegalStateException(message) : ctx.failure());
            }
            ctx.response().setStatusCode(status)
                    .putHeader("content-type", "application/json; charset=utf-8")
                    .end(new ErrorResponse(String.valueOf(status), message).getErrorResponse().encode());
        });

        // getInteger throws ClassCastException when port is given as a string, such as "9090"
        // instead of 9090.
        int port = config.getInteger("port", 8080);
        // join blocks main until the server is bound, so a port already in use fails the start
        // before the log line.
        vertx.createHttpServer().requestHandler(router).listen(port).toCompletionStage().toCompletableFuture().join();
        logger.info("Serving on port " + port);
    }

    private static String projectId(RoutingContext ctx) {
        // Null when the header is absent, and that null is passed on to the project lookup.
        return ctx.request().getHeader("project-id");
    }

    private static void json(RoutingContext ctx, Object body) {
        ctx.response().putHeader("content-type", "application/json; charset=utf-8").end(Json.encodePrettily(body));
    }

    private static <T> T read(String json, Class<T> type) {
        try {
            return ObjectMapper.getMapper().readValue(json, type);
        } catch (JsonProcessingException e) {
            // This conversion is what makes a bad body a 400; getOriginalMessage leaves out the
            // location details Jackson adds to getMessage.
            throw new IllegalArgumentException("Unreadable " + type.getSimpleName() + ": " + e.getOriginalMessage(), e);
        }
    }

    /**
     * Body: name, location, optional versionControlSettings, type (a ProjectType) and
     * proxySettings. Answers the project as the workspace now holds it.
     */
    private static void addProject(RoutingContext ctx) {
        JsonObject body = ctx.body().asJsonObject();
        // The same body is read whole as a ProjectModel and again for type and proxySettings,
        // which addProject takes as separate arguments.
        ProjectModel project = read(body.encode(), ProjectModel.class);
        // ProjectType.valueOf needs the exact constant name and throws IllegalArgumentException
        // for any other, so an unknown type is a 400.
        ProjectType type = body.getString("type") == null ? null : ProjectType.valueOf(body.getString("type"));
        ProxySettings proxySettings = body.getJsonObject("proxySettings") == null ? null : read(body.getJsonObject("proxySettings").encode(), ProxySettings.class);

        new WorkspaceController().addProject(project, type, proxySettings);
        json(ctx, getWorkspace().getProject(project.getId()));
    }

    /**
     * Body: {"url"}. Opens headless Chromium through ChromeDriver on the address and answers the
     * id of the new context.
     */
    private static void openBrowser(RoutingContext ctx) {
        ChromeOptions options = new ChromeOptions();
        // Both paths come from config, defaulting to the usual Linux locations.
        options.setBinary(config.getString("chromiumPath", "/usr/bin/chromium"));
        // --no-sandbox and --disable-dev-shm-usage let Chromium start where its sandbox or a roomy
        // /dev/shm is unavailable, as in many containers.
        options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage", "--no-first-run",
                "--disable-background-networking", "--disable-component-update", "--disable-sync");
        ChromeDriverService service = new ChromeDriverService.Builder()
                .usingDriverExecutable(new File(config.getString("chromedriverPath", "/usr/bin/chromedriver")))
                .build();

        // Each call starts its own driver process and browser, which stay open until the DELETE
        // route quits the driver.
        WebDriver driver = new ChromeDriver(service, options);
        driver.get(ctx.body().asJsonObject().getString("url"));
        String id = UUID.randomUUID().toString();
        contextMap.put(id, new TestContext(new WebAUT(driver)));
        json(ctx, new JsonObject().put("id", id));
    }

    /**
     * Body: context (a ChatContext), prompt and attachments. One chat backend is kept per chat id;
     * the reply streams as one JSON chunk a line and ends with an ERROR or DONE chunk.
     */
    private static void chat(RoutingContext ctx) {
        String projectId = projectId(ctx);
        AISettingsInterface settings = getWorkspace().getProject(projectId).getAiSettings();
        // Checked before the body is read, so a project without enabled AI gets 400 whatever it
        // sends.
        if (settings == null || !settings.isEnabled()) {
            ctx.response().setStatusCode(400)
                    .putHeader("content-type", "application/json; charset=utf-8")
                    .end(new ErrorResponse("0", "AI is not enabled for this project").getErrorResponse().encode());
            return;
        }

        JsonObject body = ctx.body().asJsonObject();
        ChatContext context = read(body.getJsonObject("context", new JsonObject()).encode(), ChatContext.class);
        // context defaults to an empty object, and its project id always comes from the header,
        // never from the body.
        context.setProjectId(projectId);
        ChatMessage prompt = new ChatMessage();
        prompt.setOwner("user");
        prompt.setText(body.getString("prompt"));
        // attachments defaults to an empty array and is read as ChatAttachment[], then wrapped in
        // List.of, which rejects null elements.
        List<ChatAttachment> attachments = List.of(read(body.getJsonArray("attachments", new JsonArray()).encode(), ChatAttachment[].class));

        // The factory runs only for a chat id not yet in the map. Ollama settings give OllamaGPT
        // and Azure settings give OpenAIGPT. Anything else is cast to OpenAIGPTSettings, which
        // throws ClassCastException for other types.
        GPT gpt = chats.computeIfAbsent(ctx.pathParam("chatId"), chatId -> {
            if (settings instanceof OllamaGPTSettings ollama) {
                return new OllamaGPT(ollama);
            }
            if (settings instanceof AzureOpenAIGPTSettings azure) {
                return new OpenAIGPT(azure);
            }
            return new OpenAIGPT((OpenAIGPTSettings) settings);
        });
        // start and prepareAttachments run on every request, including for a reused backend,
        // before the question is asked.
        gpt.start(context);
        gpt.prepareAttachments(attachments);

        // Chunked, as the length isn't known while the answer streams; x-ndjson matches the
        // one-JSON-object-a-line format.
        HttpServerResponse response = ctx.response().setChunked(true).putHeader("content-type", "application/x-ndjson; charset=utf-8");
        // Plain chunks keep the response open; the error and completion callbacks each write a
        // closing chunk and end it.
        gpt.ask(prompt,
                chunk -> writeLine(response, chunk, false),
                error -> writeLine(response, new ResponseChunk(ResponseChunkType.ERROR, String.valueOf(error.getMessage())).toString(), true),
                () -> writeLine(response, new ResponseChunk(ResponseChunkType.DONE, "").toString(), true));
    }

    /**
     * The reply ends at its first ERROR or DONE chunk; what comes after that is dropped.
     */
    private static void writeLine(HttpServerResponse response, String line, boolean last) {
        // Locked on the response because the callbacks may run on threads other than the
        // handler's. Checking ended() under the same lock keeps a late chunk from being written
        // after the end.
        synchronized (response) {
            if (response.ended()) {
                return;
            }
            if (last) {
                response.end(line + "\n");
            } else {
                response.write(line + "\n");
            }
        }
    }
}
