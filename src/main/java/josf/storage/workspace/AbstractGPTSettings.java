package josf.storage.workspace;

import lombok.Data;

/**
 * The settings every AI platform shares; platform names the concrete class (see
 * AISettingsInterface).
 */
@Data
public abstract class AbstractGPTSettings implements AISettingsInterface {
    private boolean enabled;
    private String platform;
    private String modelName;
}
