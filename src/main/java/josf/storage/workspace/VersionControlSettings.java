package josf.storage.workspace;

import lombok.Data;

/**
 * The remote repository of a project and the identity it is used with.
 */
@Data
public class VersionControlSettings {
    private String remoteUrl;
    private String username;
    private String password;
    private String alias;
    private String emailAddress;
}
