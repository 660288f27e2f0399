/*
 * One project entry as stored in workspace.json: id, name, folder location, optional
 * version-control and AI settings. Its version is filled from the project's own project.json by
 * WorkspaceModel.
 */
package josf.storage.workspace;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.file.Paths;

import org.hashids.Hashids;

public class ProjectModel {
    private String id;
    private String name;
    private String location;
    private VersionControlSettings versionControlSettings;
    private AISettingsInterface aiSettings;
    @JsonIgnore
    private boolean exists;

    public String version;

    public String getLocation() {
        // The stored location is resolved against the working directory on every call, so a
        // relative "proj" with working directory /home/a becomes /home/a/proj.
        return Paths.get(location).toAbsolutePath().toString();
    }

    public boolean isProtected() {
        // A project counts as protected when security/__STORAGE.jks exists inside its folder.
        return Paths.get(location, "security", "__STORAGE.jks").toFile().exists();
    }

    public ProjectModel() {
        // The id encodes the creation time in milliseconds, so two models built in the same
        // millisecond get the same id.
        this.id = new Hashids("project",3, "acefghkopqrstxy123456789").encode(System.currentTimeMillis());
    }

    public String getId() {
        return id;
    }

    public String getName(){
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public VersionControlSettings getVersionControlSettings() {
        return versionControlSettings;
    }

    public void setVersionControlSettings(VersionControlSettings versionControlSettings) {
        this.versionControlSettings = versionControlSettings;
    }

    public AISettingsInterface getAiSettings() {
        return aiSettings;
    }

    public void setAiSettings(AISettingsInterface aiSettings) {
        this.aiSettings = aiSettings;
    }
    @JsonIgnore
    public void setExists(boolean exists) {
        this.exists = exists;
    }
}
