package josf.ai.gpt.models;

import io.vertx.core.json.JsonObject;

/**
 * One streamed piece of a reply.
 */
public class ResponseChunk {
    private final ResponseChunkType type;
    private final String content;

    public ResponseChunk(ResponseChunkType type, String content) {
        this.type = type;
        this.content = content;
    }

    /**
     * The chunk as one line of JSON, e.g. {"type":"CHUNK","content":"Hello"}.
     */
    @Override
    public String toString() {
        return new JsonObject().put("type", type.name()).put("content", content).encode();
    }
}
