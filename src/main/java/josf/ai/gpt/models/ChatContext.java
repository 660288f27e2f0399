/*
 * Lombok data holder of the project, allowed capabilities and task, read when building the
 * pre-prompt.
 */
package josf.ai.gpt.models;

import lombok.Data;

@Data
public class ChatContext {

    String projectId;
    boolean canUseTestcases;
    boolean canUsePageActions;
    boolean canUseQueries;
    boolean canUseAPIs;
    boolean canUseTestContextAccess;
    ChatTask task;

}
