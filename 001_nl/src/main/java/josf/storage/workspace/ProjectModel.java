package josf.storage.workspace;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.nio.file.Paths;

import org.hashids.Hashids;

public class ProjectModel {
    private String id;
    private String name;
    private String location;

    private VersionControlSettings versionControlSettings;
    @JsonIgnore
    private boolean exists;

    public String version;

    public ProjectModel() {
        // The id encodes the creation time in milliseconds, so two models created in the same
        // millisecond get the same id.
        id = new Hashids("project", 3, "acefghkopqrstxy123456789").encode(System.currentTimeMillis());
    }

    /**
     * The location is stored as given; relative paths resolve against the working directory at
     * each call.
     */
    public String getLocation() {
        return Paths.get(location).toAbsolutePath().toString();
    }

    /**
     * A project counts as protected only while this keystore file exists under its location.
     */
    public boolean isProtected() {
        return Paths.get(location, "security", "__STORAGE.jks").toFile().exists();
    }

    public String getId() {
        return id;
    }

    public String getName() {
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

    @JsonIgnore
    public void setExists(boolean exists) {
        this.exists = exists;
    }
}
