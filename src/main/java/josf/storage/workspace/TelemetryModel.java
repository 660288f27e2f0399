/*
 * Telemetry switch kept in the workspace file. Only enabled is serialized: the @JsonIgnore on
 * connectionString and serverId drops both properties when reading and writing, so they are only
 * ever set in code.
 */
package josf.storage.workspace;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class TelemetryModel {
    private boolean enabled;

    @JsonIgnore
    public String connectionString;

    @JsonIgnore
    public String serverId;

    /**
     * The string is stored as given, without decoding.
     */
    public TelemetryModel(String base64ConnectionString) {
        this.connectionString = base64ConnectionString;
    }

    public TelemetryModel() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getConnectionString() {
        return connectionString;
    }

    @JsonIgnore
    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getServerId() {
        return serverId;
    }

    @JsonIgnore
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
