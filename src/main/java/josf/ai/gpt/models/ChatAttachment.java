package josf.ai.gpt.models;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Something sent along with a question. A BROWSER_HTML attachment is filled with page HTML by
 * GPT.prepareAttachments.
 */
@Data
@NoArgsConstructor
public class ChatAttachment {
    ChatAttachmentType type;
    Object attachment;

    public ChatAttachment(ChatAttachmentType type) {
        this.type = type;
    }
}
