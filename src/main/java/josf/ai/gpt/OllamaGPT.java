/*
 * Streams chat replies from an Ollama server through its OpenAI-style chat completions route,
 * using the JDK HTTP client. ask appends the prompt and staged attachments to the inherited
 * history and posts the whole history as JSON. It then reads the reply line by line as server-sent
 * events and forwards reasoning and content pieces to onChunk. On the closing marker it stores the
 * joined content as an assistant message.
 */
package josf.ai.gpt;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import josf.ai.gpt.models.ChatMessage;
import josf.ai.gpt.models.ResponseChunk;
import josf.ai.gpt.models.ResponseChunkType;
import josf.storage.workspace.OllamaGPTSettings;
import josf.util.ObjectMapper;

public class OllamaGPT extends GPT {
    private HttpClient client;
    private String endpoint;
    private String modelName;

    public OllamaGPT(OllamaGPTSettings settings) {
        this.endpoint = settings.getConnectionString();
        this.modelName = settings.getModelName();
        client = HttpClient.newBuilder().build();
    }

    @Override
    public void ask(ChatMessage prompt, Consumer<String> onChunk, Consumer<Throwable> onError, Runnable onDone) {
        final ObjectNode root = ObjectMapper.getMapper().createObjectNode();
        ArrayNode messages = root.putArray("messages");
        root.put("model", modelName);
        // Streaming makes the server answer with data: lines; a temperature of zero asks for the
        // least varied output.
        root.put("stream", true);
        final ObjectNode options = root.putObject("options");
        options.put("temperature", 0.0);

        var chat = new ChatMessage();
        chat.setOwner("user");
        chat.setText(prompt.getText());
        chatHistory.add(chat);
        addAttachments();

        // The whole history is resent on every call, so the server sees the pre-prompt, the
        // earlier turns and the attachments each time.
        messages.addAll(chatHistory.stream().map(item -> {
            final ObjectNode messageItem = ObjectMapper.getMapper().createObjectNode();
            messageItem.put("role", item.getOwner());
            messageItem.put("content", item.getText());
            return messageItem;
        }).toList());

        String body = root.toString();
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(endpoint+"/v1/chat/completions"))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body))
                .build();

        // ask returns before any reply arrives; the callbacks and the history updates run later,
        // when the response completes.
        client.sendAsync(request, HttpResponse.BodyHandlers.ofLines())
                .thenAccept(resp -> {
                    // Only content pieces are collected here; reasoning text goes to the caller
                    // but is never kept in the history.
                    List<String> completeResponse = new ArrayList<String>();

                    resp.body().forEach(line -> {
                        // A line without the data: prefix is tried as plain JSON, so an error body
                        // such as {"error":{"message":...}} reaches onError; blank lines and other
                        // non-JSON lines are skipped.
                        if(!line.startsWith("data:")) {
                            try {
                                JsonNode json = ObjectMapper.getMapper().readTree(line);
                                JsonNode err = json.at("/error");
                                if(err != null && !err.isMissingNode()) {
                                    JsonNode msg = json.at("/error/message");
                                    onError.accept(new Exception(msg.asText()));
                                }
                            } catch(JsonProcessingException e) {
                                // Skip Line
                            }
                            return;
                        }

                        // Drops the five-character data: prefix and the spaces around the payload,
                        // so "data: {...}" becomes "{...}".
                        String content = line.substring(5).trim();

                        // [DONE] ends the stream: onDone runs first, then the collected pieces are
                        // joined ("Hel" and "lo" become "Hello") and stored as the reply.
                        if(content.equals("[DONE]")) {
                            onDone.run();
                            var assistent = new ChatMessage();
                            assistent.setOwner("assistant");
                            assistent.setText(String.join("", completeResponse));
                            chatHistory.add(assistent);
                        } else {
                            try {
                                final JsonNode json = ObjectMapper.getMapper().readTree(content);
                                JsonNode chunk = json.at("/choices/0/delta/content");
                                JsonNode reasoningChunk = json.at("/choices/0/delta/reasoning");

                                // If one delta has both fields, a non-empty reasoning value wins,
                                // and that event's content is neither forwarded nor kept.
                                if(reasoningChunk != null && !reasoningChunk.isMissingNode() && !reasoningChunk.asText().isEmpty())
                                    onChunk.accept(new ResponseChunk(ResponseChunkType.REASONING, reasoningChunk.asText()).toString());
                                else if(chunk != null && !chunk.isMissingNode() && !chunk.asText().isEmpty()) {
                                    onChunk.accept(new ResponseChunk(ResponseChunkType.CHUNK, chunk.asText()).toString());
                                    completeResponse.add(chunk.asText());
                                }
                            } catch(Exception e) {
                                // A malformed event is reported, but reading continues with the
                                // next lines.
                                onError.accept(e);
                            }
                        }
                    });
                }).exceptionally(e -> {
                    // Request failures and exceptions that escape the line handler arrive here.
                    onError.accept(e);
                    return null;
                });

    }
}
