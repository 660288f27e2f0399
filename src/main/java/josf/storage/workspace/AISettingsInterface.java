/*
 * Lets Jackson pick the concrete AI settings class from the JSON's "platform" value:
 * "azure_openai", "openai" or "local_ollama". visible=true also passes that value on to the
 * object's own platform property.
 */
package josf.storage.workspace;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.EXISTING_PROPERTY,
        property = "platform",
        visible=true
)
@JsonSubTypes({
        @JsonSubTypes.Type(value = AzureOpenAIGPTSettings.class, name = "azure_openai"),
        @JsonSubTypes.Type(value = OpenAIGPTSettings.class, name = "openai"),
        @JsonSubTypes.Type(value = OllamaGPTSettings.class, name = "local_ollama")
})
public interface AISettingsInterface {
    boolean isEnabled();
    String getPlatform();
    String getModelName();
}
