/*
 * Attachment kinds; BROWSER_HTML entries are replaced by captured page markup.
 */
package josf.ai.gpt.models;

public enum ChatAttachmentType {
    BROWSER_HTML,
    IMAGE
}
