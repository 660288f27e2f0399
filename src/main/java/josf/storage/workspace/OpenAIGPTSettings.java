package josf.storage.workspace;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Settings for platform "openai": the OpenAI API reached with an API key.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OpenAIGPTSettings extends AbstractGPTSettings {
    private String apiKey;
}
