/*
 * Contract for a chat backend: start seeds the conversation, prepareAttachments stages content,
 * and ask streams replies through callbacks.
 */
package josf.ai.gpt;

import java.util.List;
import java.util.function.Consumer;

import josf.ai.gpt.models.ChatAttachment;
import josf.ai.gpt.models.ChatContext;
import josf.ai.gpt.models.ChatMessage;

public interface GPTInterface {
    public void start(ChatContext context);

    public void ask(ChatMessage prompt, Consumer<String> onChunk, Consumer<Throwable> onError, Runnable onDone);

    public void prepareAttachments(List<ChatAttachment> attachments);
}
