/*
 * AI settings for the local_ollama platform with one connection string. The setter stores its
 * localUri argument under that name, so the JSON key stays connectionString.
 */
package josf.storage.workspace;

import lombok.Data;

@Data
public class OllamaGPTSettings extends AbstractGPTSettings {
    private String connectionString;

    public String getConnectionString() {
        return connectionString;
    }

    public void setConnectionString(String localUri) {
        this.connectionString = localUri;
    }
}
