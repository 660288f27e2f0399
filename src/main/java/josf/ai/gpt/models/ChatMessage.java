package josf.ai.gpt.models;

import lombok.Data;

/**
 * One turn of a chat. The owner is the role: "system", "user" or the assistant.
 */
@Data
public class ChatMessage {
    String owner;
    String text;
}
