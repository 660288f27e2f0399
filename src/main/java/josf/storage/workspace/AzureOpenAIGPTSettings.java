/*
 * AI settings for the azure_openai platform, adding a connection string and an API key to what
 * AbstractGPTSettings provides. Lombok skips generating the accessors that are written out here.
 */
package josf.storage.workspace;

import lombok.Data;

@Data
public class AzureOpenAIGPTSettings extends AbstractGPTSettings {
    public String getConnectionString() {
        return connectionString;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    private String connectionString;
    private String apiKey;
}
