/*
 * Pairs an error code with a message and renders both as a JSON object keyed code and message.
 */
package nl.sellavik.models;

import io.vertx.core.json.JsonObject;

public class ErrorResponse {
    private final String code;
    private final String message;

    public ErrorResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public JsonObject getErrorResponse() {
        return new JsonObject().put("code", code).put("message", message);
    }
}
