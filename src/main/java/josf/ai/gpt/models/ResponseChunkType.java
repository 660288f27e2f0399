/*
 * Kinds of streamed piece; the shown backends emit CHUNK and REASONING.
 */
package josf.ai.gpt.models;

public enum ResponseChunkType {
    CHUNK,
    REASONING,
    ERROR,
    DONE
}
