/*
 * Holds the conversation state that the chat backends share: a history of messages tagged with
 * their owner, and a list of attachments waiting to be sent. start seeds the history with a system
 * pre-prompt and prepareAttachments stages attachments. A subclass's ask adds the user prompt and
 * then calls addAttachments, so the staged attachments follow that prompt as user messages.
 */
package josf.ai.gpt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import josf.ai.gpt.models.ChatAttachment;
import josf.ai.gpt.models.ChatAttachmentType;
import josf.ai.gpt.models.ChatContext;
import josf.ai.gpt.models.ChatMessage;
import josf.ai.gpt.prompt.PrePromptBuilder;

import org.openqa.selenium.By;

import webApp.Starter;

public abstract class GPT implements GPTInterface {
    protected List<ChatAttachment> attachments = new ArrayList<ChatAttachment>();
    protected List<ChatMessage> chatHistory = new ArrayList<ChatMessage>();

    protected GPT() {
    }

    @Override
    public void start(ChatContext context) {
        // The pre-prompt is added only to an empty history, so calling start again adds nothing
        // and ignores the new context.
        if (chatHistory.isEmpty()) {
            PrePromptBuilder builder = new PrePromptBuilder(context);
            String preprompt = builder.buildPrePrompt();

            ChatMessage systemMessage = new ChatMessage();
            systemMessage.setOwner("system");
            systemMessage.setText(preprompt);
            chatHistory.add(systemMessage);
        }
    }

    @Override
    public void prepareAttachments(List<ChatAttachment> attacheds) {
        if(attacheds == null)
            return;

        List<ChatAttachment> prepared = new ArrayList<ChatAttachment>();
        attacheds.forEach(attached -> {
            // One BROWSER_HTML request expands into one attachment per entry of
            // Starter.contextMap, each holding the trimmed outer HTML of that context's page body;
            // two open contexts give two attachments.
            if(ChatAttachmentType.BROWSER_HTML.equals(attached.getType())) {
                Starter.contextMap.forEach((contextId, context)-> {
                    ChatAttachment localAttachment = new ChatAttachment(ChatAttachmentType.BROWSER_HTML);
                    String htmlBody = context.getWebAUT().getWebDriver().findElement(By.tagName("body")).getDomProperty("outerHTML").strip();
                    localAttachment.setAttachment(htmlBody);
                    prepared.add(localAttachment);
                });
            } else
                prepared.add(attached);
        });

        // A null list returns early and keeps the earlier staged attachments; any other list, an
        // empty one included, replaces them.
        attachments = prepared;
    }

    public void addAttachments() {
        if (!attachments.isEmpty()) {
            attachments.forEach(attached -> {
                ChatMessage attachMsg = new ChatMessage();
                attachMsg.setOwner("user");
                attachMsg.setText(attached.getAttachment().toString());
                chatHistory.add(attachMsg);
            });
            // Clearing the list stops the same attachments being appended again on the next ask,
            // although the history still carries the copies already added.
            attachments = Collections.emptyList();
        }
    }
}
