/*
 * Exercises the chat, prompt-building and browser-context routes through the running service, with
 * model servers faked over local HTTP. Tests that chat add their own project and use their own
 * chat id, so the service's per-chat backend cache never carries history between tests. ask posts
 * one question and parses the streamed reply as JSON lines. text joins the CHUNK contents, and
 * last reads the type of the closing chunk.
 */
package josf.ai.gpt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static webApp.RunningService.send;

import com.sun.net.httpserver.HttpServer;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import josf.ai.gpt.models.ChatContext;
import josf.ai.gpt.models.ChatTask;
import josf.ai.gpt.prompt.PrePromptBuilder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import webApp.RunningService;

class ChatRoutesTest {
    /**
     * Port of the stub shared by the class; the two-argument projectWithAi points projects at it.
     */
    private static int modelPort;

    @BeforeAll
    static void startModelServer() throws Exception {
        // Started once before all tests; llama3 and gpt-4o are the model names the answering tests
        // use.
        modelPort = RunningService.startStub("ChatCompletionsStub.java", "0", "llama3", "gpt-4o");
    }

    private static String projectWithAi(String platform, String model) throws Exception {
        return projectWithAi(platform, model, modelPort);
    }

    private static String projectWithAi(String platform, String model, int port) throws Exception {
        // A new temp folder and project on each call, so AI settings never carry over between
        // tests.
        String id = RunningService.addProject(Files.createTempDirectory("josf-chat"), new JsonObject());
        // connectionString aims the backend at the local fake; platform is local_ollama or
        // azure_openai in these tests.
        JsonObject settings = new JsonObject().put("platform", platform).put("enabled", true).put("modelName", model)
                .put("connectionString", "http://localhost:" + port).put("apiKey", "test-key");
        // Must succeed first, as the chat route answers 400 for a project without enabled AI.
        assertEquals(200, send("PUT", "/api/workspace/projects/" + id + "/ai-settings", null, settings.encode()).statusCode());
        return id;
    }

    /**
     * The streamed chunks of one answer, one JSON object a line.
     */
    private static List<JsonObject> ask(String projectId, String chatId, String prompt, JsonArray attachments) {
        // Only task CHAT is set in the context, leaving its can-use flags at their defaults.
        JsonObject body = new JsonObject().put("context", new JsonObject().put("task", "CHAT")).put("prompt", prompt).put("attachments", attachments);
        String reply = send("POST", "/api/ai/chats/" + chatId, projectId, body.encode()).body();
        // Every reply line must be one JSON object, or JsonObject throws and the test fails.
        return reply.lines().map(JsonObject::new).toList();
    }

    private static String text(List<JsonObject> chunks) {
        return chunks.stream().filter(chunk -> "CHUNK".equals(chunk.getString("type"))).map(chunk -> chunk.getString("content")).collect(Collectors.joining());
    }

    private static String last(List<JsonObject> chunks) {
        // Throws on an empty reply; every streamed answer is expected to end in DONE or ERROR.
        return chunks.get(chunks.size() - 1).getString("type");
    }

    @Test
    void anOllamaChatStreamsItsAnswerAndSendsItBackAsHistory() throws Exception {
        String project = projectWithAi("local_ollama", "llama3");

        List<JsonObject> first = ask(project, "ollama-chat", "Write a login test", new JsonArray());
        // The fake opens with a REASONING chunk, which text leaves out of the joined answer.
        assertEquals("REASONING", first.get(0).getString("type"));
        assertEquals("Answer 1 to: Write a login test", text(first));
        assertEquals("DONE", last(first));

        // The same chat id reuses the backend, so the fake sees the first answer as history and
        // quotes it in the second.
        List<JsonObject> second = ask(project, "ollama-chat", "Shorter", new JsonArray());
        assertEquals("Answer 2 to: Shorter (after: Answer 1 to: Write a login test)", text(second));
    }

    @Test
    void anAzureChatStreamsItsAnswer() throws Exception {
        List<JsonObject> answer = ask(projectWithAi("azure_openai", "gpt-4o"), "azure-chat", "Hello there", new JsonArray());
        assertEquals("Answer 1 to: Hello there", text(answer));
        assertEquals("DONE", last(answer));
    }

    @Test
    void anAzureRequestCarriesThePromptOnceAfterTheSystemMessage() throws Exception {
        // A CopyOnWriteArrayList, since the fake's handler thread adds entries while the test
        // thread reads them.
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer model = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        model.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Sends only the stream's end marker, so the reply has no CHUNK yet must still close
            // with DONE.
            byte[] done = "data: [DONE]\n\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("content-type", "text/event-stream");
            exchange.sendResponseHeaders(200, done.length);
            exchange.getResponseBody().write(done);
            exchange.close();
        });
        model.start();
        try {
            assertEquals("DONE", last(ask(projectWithAi("azure_openai", "gpt-4o", model.getAddress().getPort()), "azure-once", "Hello there", new JsonArray())));
        } finally {
            model.stop(0);
        }
        // The messages must be exactly a system message followed by one user message holding the
        // prompt; a second copy of the prompt would add another user entry and fail the role
        // check.
        JsonArray messages = new JsonObject(requests.get(0)).getJsonArray("messages");
        assertEquals(List.of("system", "user"), messages.stream().map(message -> ((JsonObject) message).getString("role")).toList());
        assertEquals("Hello there", messages.getJsonObject(1).getString("content"));
    }

    @Test
    void anUnknownModelEndsInAnErrorAndMissingSettingsAreRefused() throws Exception {
        List<JsonObject> ollama = ask(projectWithAi("local_ollama", "no-such-model"), "unknown-ollama", "Hi", new JsonArray());
        assertEquals("ERROR", last(ollama));
        // The closing chunk's content must name the missing model.
        assertTrue(ollama.get(ollama.size() - 1).getString("content").contains("no-such-model"));
        assertEquals("ERROR", last(ask(projectWithAi("azure_openai", "no-such-model"), "unknown-azure", "Hi", new JsonArray())));

        // A project never given AI settings gets 400, and so does one after its settings are saved
        // with enabled false.
        String withoutAi = RunningService.addProject(Files.createTempDirectory("josf-no-ai"), new JsonObject());
        assertEquals(400, send("POST", "/api/ai/chats/no-ai", withoutAi, "{\"prompt\":\"Hi\"}").statusCode());
        send("PUT", "/api/workspace/projects/" + withoutAi + "/ai-settings", null, "{\"platform\":\"local_ollama\",\"enabled\":false}");
        assertEquals(400, send("POST", "/api/ai/chats/no-ai", withoutAi, "{\"prompt\":\"Hi\"}").statusCode());
    }

    @Test
    void theChatPromptCarriesOnlyWhatTheContextAllows() throws Exception {
        ChatContext context = new ChatContext();
        // The scan copy supplies the items asserted below, such as tc-fine and req-used.
        context.setProjectId(RunningService.addProjectCopy("scan"));
        context.setTask(ChatTask.CHAT);
        String closed = new PrePromptBuilder(context).buildPrePrompt();
        // With every can-use flag off, the placeholders stay unfilled and no project data appears,
        // though the referenceType step format is still described.
        assertTrue(closed.contains("{{JOSF_TEST_CASES_JSON}}") && closed.contains("{{JOSF_PAGE_ACTIONS_JSON}}") && closed.contains("{{JOSF_API_REQUEST_JSON}}"));
        assertFalse(closed.contains("tc-fine"));
        assertTrue(closed.contains("\"referenceType\""));

        context.setCanUseTestcases(true);
        context.setCanUsePageActions(true);
        context.setCanUseAPIs(true);
        String open = new PrePromptBuilder(context).buildPrePrompt();
        // With the flags on, no {{ placeholder is left, and test cases, page actions with their
        // values and requests appear.
        assertFalse(open.contains("{{"));
        assertTrue(open.contains("tc-fine") && open.contains("Fine"));
        assertTrue(open.contains("pa-used") && open.contains("Sign in") && open.contains("v-user"));
        assertTrue(open.contains("req-used") && open.contains("/users/{userId}"));
        // req-none stays out even with APIs allowed, so not every request of the project reaches
        // the prompt.
        assertFalse(open.contains("req-none"));
    }

    @Test
    void eachDescribeTaskUsesItsOwnInstructionsWithTheActionList() {
        ChatContext context = new ChatContext();
        // Each row pairs a task with a phrase its own instructions must contain. Each prompt must
        // also have the action list filled in, shown by openUrl and sendApiRequest.
        for (Object[] task : new Object[][]{{ChatTask.DESCRIBE_TESTCASE, "what the test case"}, {ChatTask.DESCRIBE_API_REQUEST, "what the API request"},
                {ChatTask.DESCRIBE_TEST_ERROR, "error of the failed test step"}}) {
            context.setTask((ChatTask) task[0]);
            String prompt = new PrePromptBuilder(context).buildPrePrompt();
            assertTrue(prompt.contains((String) task[1]), prompt);
            assertTrue(prompt.contains("openUrl") && prompt.contains("sendApiRequest") && !prompt.contains("{{JOSF_ACTIONS}}"));
        }
    }

    @Test
    void anOpenPageTravelsWithTheQuestion() throws Exception {
        HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        byte[] page = "<html><body><h1>Shop login</h1><input name=\"user\"></body></html>".getBytes(StandardCharsets.UTF_8);
        site.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        String project = projectWithAi("local_ollama", "llama3");
        String url = "http://localhost:" + site.getAddress().getPort() + "/login";
        // Opens a real browser through the service on the fake site, which answers the same page
        // for every path, /login included.
        String context = new JsonObject(send("POST", "/api/browser-contexts", null, new JsonObject().put("url", url).encode()).body()).getString("id");
        try {
            String answer = text(ask(project, "page-chat", "What is on the page?", new JsonArray().add(new JsonObject().put("type", "BROWSER_HTML"))));
            // The answer echoes the page from <body> on, so the BROWSER_HTML attachment sent the
            // open page's markup with the question.
            assertTrue(answer.startsWith("Answer 1 to: <body><h1>Shop login</h1><input name=\"user\">"), answer);
        } finally {
            // Runs in finally, so a failed assertion still closes the browser.
            assertEquals(200, send("DELETE", "/api/browser-contexts/" + context, null, null).statusCode());
            site.stop(0);
        }
        // The first DELETE removed the context, so a second one gets 400.
        assertEquals(400, send("DELETE", "/api/browser-contexts/" + context, null, null).statusCode());
    }
}
