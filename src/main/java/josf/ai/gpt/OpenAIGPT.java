/*
 * Streams chat replies through the OpenAI Java SDK, either against an Azure OpenAI resource or
 * against the public OpenAI service, depending on which settings object builds it. ask adds the
 * prompt and staged attachments to the inherited history and replays the history into a completion
 * request. It forwards each content delta to onChunk and, if the stream completes without error,
 * stores the joined text as an "assistent" message.
 */
package josf.ai.gpt;

import com.openai.azure.credential.AzureApiKeyCredential;
import com.openai.client.OpenAIClientAsync;
import com.openai.client.okhttp.OpenAIOkHttpClientAsync;
import com.openai.core.http.AsyncStreamResponse;
import com.openai.models.chat.completions.ChatCompletionChunk;
import com.openai.models.chat.completions.ChatCompletionCreateParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import josf.ai.gpt.models.ChatMessage;
import josf.ai.gpt.models.ResponseChunk;
import josf.ai.gpt.models.ResponseChunkType;
import josf.storage.workspace.AzureOpenAIGPTSettings;
import josf.storage.workspace.OpenAIGPTSettings;

public class OpenAIGPT extends GPT {

    private OpenAIClientAsync client;
    private String apiKey;
    private String endpoint;
    private String deploymentName;

    public OpenAIGPT(AzureOpenAIGPTSettings settings) {
        apiKey = settings.getApiKey();
        endpoint = settings.getConnectionString();
        deploymentName = settings.getModelName();

        // The Azure form targets the resource's /openai/v1/ path and authenticates with an Azure
        // API key credential.
        client = OpenAIOkHttpClientAsync.builder()
            .baseUrl(endpoint + "/openai/v1/")
            .credential(AzureApiKeyCredential.create(apiKey))
            .build();
    }

    public OpenAIGPT(OpenAIGPTSettings settings) {
        apiKey = settings.getApiKey();
        deploymentName = settings.getModelName();

        // Only an API key is set, so the client uses the SDK's default base URL.
        client = OpenAIOkHttpClientAsync
            .builder()
            .apiKey(apiKey)
            .build();
    }

    @Override
    public void ask(ChatMessage prompt, Consumer<String> onChunk, Consumer<Throwable> onError, Runnable onDone) {
        final ChatCompletionCreateParams.Builder chatBuilder = ChatCompletionCreateParams.builder()
        .model(deploymentName);

        var chat = new ChatMessage();
        chat.setOwner("user");
        chat.setText(prompt.getText());
        chatHistory.add(chat);
        addAttachments();

        // Owners map to roles by exact string: "system", "user" and "assistent"; a message with
        // any other owner is left out of the request.
        chatHistory.forEach(message -> {
            if(message.getOwner().equals("system"))
                chatBuilder.addSystemMessage(message.getText());
            else if(message.getOwner().equals("user"))
                chatBuilder.addUserMessage(message.getText());
            else if(message.getOwner().equals("assistent"))
                chatBuilder.addAssistantMessage(message.getText());
        });

        // The buffer is created per call, so each ask joins only its own deltas.
        final List<String> fullResponse = new ArrayList<String>();

        client.chat()
                .completions()
                .createStreaming(chatBuilder.build())
                .subscribe(new AsyncStreamResponse.Handler<ChatCompletionChunk>() {
            @Override
            public void onNext(ChatCompletionChunk chunk) {
                // Deltas without content, such as role-only or final ones, produce nothing; each
                // present piece is forwarded and kept.
                for(ChatCompletionChunk.Choice choice : chunk.choices()) {
                    choice.delta().content().ifPresent(content -> {
                        onChunk.accept(new ResponseChunk(ResponseChunkType.CHUNK, content).toString());
                        fullResponse.add(content);
                    });
                }

            }

            @Override
            public void onComplete(Optional<Throwable> error) {
                // On error onDone is skipped and the user prompt stays in the history with no
                // reply; otherwise onDone runs before the reply is stored.
                if (error.isPresent())
                    onError.accept(error.get());
                else {
                    onDone.run();
                    var assistent = new ChatMessage();
                    assistent.setOwner("assistent");
                    assistent.setText(String.join("", fullResponse));
                    chatHistory.add(assistent);
                }
            }

            });
    }
}
