/*
 * Builds the instruction text placed ahead of an AI chat, choosing a template by the context's
 * task and filling its {{...}} placeholders with JToon-encoded project data. For the chat task,
 * the context's permission flags decide which data is loaded: test cases, page actions or API
 * requests. The mapping methods turn each loaded model into a JOSFGPTComponent holding an id, a
 * type tag, a formatted description and optional input parameters. A template that cannot be read
 * is logged and treated as an empty string, so building never fails on a missing resource.
 */
package josf.ai.gpt.prompt;

import dev.toonformat.jtoon.JToon;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;

import josf.ai.gpt.models.ChatContext;
import josf.ai.gpt.models.InputParameter;
import josf.ai.gpt.models.JOSFGPTComponent;
import josf.model.apiModelling.Request;
import josf.model.apiModelling.Resource;
import josf.model.pageObjects.PageActionVariable;
import josf.model.testStep.TestStep;
import josf.util.Logger;

import nl.sellavik.receivePorts.api.RequestRoutes;
import nl.sellavik.receivePorts.api.ResourceRoutes;
import nl.sellavik.receivePorts.pageObject.PageObjectController;
import nl.sellavik.test.action.TestActionTranslator;
import nl.sellavik.testcases.traditional.TraditionalTestCaseRoutes;

public class PrePromptBuilder {

    /**
     * Set once by the constructor and never replaced; it supplies the task, the permission flags
     * and the project id that every mapping method reads.
     */
    private ChatContext context;
    private Logger logger = Logger.getLogger(PrePromptBuilder.class.getName());

    public PrePromptBuilder(ChatContext context) {
        this.context = context;
    }

    /**
     * Reads a file from the classpath and returns its content as a string.
     *
     * @param path the path to the file relative to the classpath
     * @return the content of the file as a string
     * @throws IOException if the file cannot be read
     */
    private String readFile(String path) throws IOException {
        // The lookup goes through the class loader, so the path is resolved as a resource name; a
        // null stream means nothing was found under that name.
        InputStream is = getClass().getClassLoader().getResourceAsStream(path);
        if (is == null) {
            logger.error("Failed to read file: " + path + " - resource not found");
            throw new IOException("Resource not found: " + path);
        }
        // The try-with-resources closes the stream on both success and failure, and the bytes are
        // always decoded as UTF-8 whatever the platform default is.
        try (InputStream in = is) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error("Failed to read file: " + path + " - " + e.getMessage());
            throw new IOException("Failed to read file: " + path, e);
        }
    }

    /**
     * Tries the first path and, only if that throws, the backup; it never throws itself and
     * returns "" when neither yields text.
     */
    private String readEitherFile(String path, String backupPath) {
        String content = "";
        try {
            content = readFile(path);
        } catch (IOException e) {
            try {
                content = readFile(backupPath);
            } catch (IOException ex) {
                logger.error("Failed to read backup file: " + backupPath + " - " + ex.getMessage());
            }
        }
        // A primary file that reads successfully but is empty leaves content at "", and the backup
        // is not tried in that case, so the method falls through to the error log and returns "".
        if (!content.isEmpty()) {
            return content;
        }
        logger.error("Failed to read both files: " + path + " and backup file: " + backupPath);
        return "";
    }

    /**
     * Builds the pre-prompt string based on the provided ChatContext.
     * It reads relevant data from the context's project and returns the assembled prompt.
     */
    public String buildPrePrompt() {
        StringBuilder prompt = new StringBuilder();

        // Each case appends at most one template plus a newline. A task value with no case leaves
        // the prompt empty, and a null task throws NullPointerException at the switch.
        switch (context.getTask()){
            case CHAT:
                // The custom path is built under the user.home system property and passed to
                // readEitherFile first; the bundled test-case-generate.txt is the backup.
                String customPrompt = Paths.get(System.getProperty("user.home")).resolve("josf-projects/custom-prompt.txt").toAbsolutePath().toString();
                String chatInstructions = readEitherFile(customPrompt,"chat-prompts/test-case-generate.txt");
                if (context.isCanUseTestcases()) {
                    String testcases = JToon.encode(mapTestCases());
                    chatInstructions = replace("{{JOSF_TEST_CASES_JSON}}", chatInstructions, testcases);
                }
                if (context.isCanUsePageActions()){
                    String pageActions = JToon.encode(mapPageActions());
                    chatInstructions = replace("{{JOSF_PAGE_ACTIONS_JSON}}",chatInstructions,pageActions);
                }
                if (context.isCanUseQueries()){
                    // These flag sentences are appended before the template, so in the finished
                    // prompt they precede the chat instructions.
                    prompt.append("The user has provided queries. ").append("\n");
                }
                if (context.isCanUseAPIs()){
                    String apiRequests = JToon.encode(mapAPIRequests());
                    chatInstructions = replace("{{JOSF_API_REQUEST_JSON}}",chatInstructions,apiRequests);
                }
                if (context.isCanUseTestContextAccess()){
                    prompt.append("The user has test context access. ").append("\n");
                }
                // If reply-schema.txt is missing, the schema placeholder is still replaced, but
                // with "".
                String replySchema = "";
                try {
                    replySchema = readFile("chat-prompts/reply-schema.txt");
                } catch (IOException e) {
                    // fall back to an empty schema
                }
                chatInstructions = replace("{{JSON_REPLY_SCHEMA}}", chatInstructions, replySchema);
                prompt.append(chatInstructions).append("\n");
            break;
            case DESCRIBE_TESTCASE:
                String describeInstructions = "";
                try {
                    describeInstructions = readFile("chat-prompts/test-case-describe.txt");
                } catch (IOException e) {
                    // fall back to empty instructions
                }
                // The three describe tasks differ only in the template file; each one substitutes
                // {{JOSF_ACTIONS}} with the same encoded action collection.
                prompt.append(replace("{{JOSF_ACTIONS}}", describeInstructions, getJosfActions())).append("\n");
            break;
            case DESCRIBE_API_REQUEST:
                String describeInstructionsApi = "";
                try {
                    describeInstructionsApi = readFile("chat-prompts/api-request-describe.txt");
                } catch (IOException e) {
                    // fall back to empty instructions
                }
                prompt.append(replace("{{JOSF_ACTIONS}}", describeInstructionsApi, getJosfActions())).append("\n");
            break;
            case DESCRIBE_TEST_ERROR:
                String errorDescriptionInstructions = "";
                try {
                    errorDescriptionInstructions = readFile("chat-prompts/error-describe.txt");
                } catch (IOException e) {
                    // fall back to empty instructions
                }
                prompt.append(replace("{{JOSF_ACTIONS}}", errorDescriptionInstructions, getJosfActions())).append("\n");
            break;
        }

        return prompt.toString();
    }

    private List<JOSFGPTComponent> mapTestCases() {
        // Loads every traditional test case of the project. For example, a case titled Login
        // produces the description "test title: Login, test description: ..."; a null title or
        // description is printed as "null" by String.format.
        return TraditionalTestCaseRoutes.readAll(context.getProjectId()).stream().map(testcase -> {
            JOSFGPTComponent component = new JOSFGPTComponent();
            component.setId(testcase.getId());
            component.setType("testcase");
            component.setDescription(String.format("test title: %s, test description: %s", testcase.title, testcase.description));
            return component;
        }).toList();
    }

    /**
     * Delegates to String.replace, which swaps every literal occurrence with no regex handling;
     * note the argument order is needle, then haystack.
     */
    private String replace(String needle,String haystack,String replacement){
        return haystack.replace(needle, replacement);
    }
    private String getJosfActions(){
        // The action collection is fetched and encoded again on every call rather than cached.
        return JToon.encode(TestActionTranslator.getActionCollection());
    }

    private List<JOSFGPTComponent> mapPageActions() {

        // flatMap merges the actions of all pages into one list, so each page action becomes its
        // own component, carrying its page's title and description.
        return PageObjectController.readAllModels(context.getProjectId()).stream()
                .flatMap(pom -> (pom.getActionList().stream().map(action -> {

                    // The steps' texts are joined with no separator, so "A" and "B" become "AB".
                    String stepsDescription = String.join("",
                            action.getSteps().stream()
                                    .map(this::getDescription).toList());
                    JOSFGPTComponent component = new JOSFGPTComponent();
                    component.setId(action.getId());
                    component.setType("pageAction");
                    component.setDescription(String.format("page title: %s, action title: %s, page description: %s, action description:%s, steps description: %s",
                            pom.getTitle(),
                            action.getTitle(),
                            pom.getDescription(),
                            action.getDescription(),
                            stepsDescription));
                    List<PageActionVariable> variables = action.getVariableList();
                    // Input parameters are set only when the variable list is non-null; each
                    // parameter is built from the variable's name and id.
                    if (variables != null) {
                        component.setInputParameters(variables.stream().map(param ->
                                new InputParameter(param.getName(), param.getId())).toList());
                    }
                    return component;
                }))).toList();
    }
    private List<JOSFGPTComponent> mapAPIRequests() {
        final String projectId = context.getProjectId();
        // Resources and requests are each loaded once; every request then scans the whole resource
        // list, so the cost grows as requests times resources.
        List<Resource> allResources = ResourceRoutes.readAllModelsV3(projectId);
        List<Request> allRequests = RequestRoutes.readAllModelsV3(projectId);


        return allRequests.stream().map(request -> {
            String resourceId = request.apiResourceId;
            Optional<Resource> optionalResource = allResources.stream().filter(r -> resourceId.equals(r.id)).findFirst();
            JOSFGPTComponent requestComponent = new JOSFGPTComponent();
            optionalResource.ifPresent(resource -> {
                requestComponent.setId(request.id);
                requestComponent.setType("apiRequest");
                // The path and method come from the matched resource, while the title and
                // description come from the request itself.
                requestComponent.setDescription(String.format("API request title: %s, API request description: %s, API request path: %s, API request method: %s",
                        request.title,
                        request.description,
                        resource.path,
                        resource.method));
                List<PageActionVariable> variables = request.getVariableList();
                if (variables != null) {

                    requestComponent.setInputParameters(variables.stream().map(param ->
                            new InputParameter(param.getName(), param.getId())).toList());
                }
            });
            // requests without a matching resource keep a null id and are filtered out below
            return requestComponent;
        })
        .filter(c-> null != c.getId()).toList();
    }


    /**
     * A step's text in the prompt is whatever its toString returns.
     */
    private String getDescription(TestStep step){
        return step.toString();
    }


}
