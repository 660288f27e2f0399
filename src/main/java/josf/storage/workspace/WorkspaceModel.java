/*
 * In-memory form of workspace.json: telemetry settings, a version and the project list, newest
 * first. Lookups match projects by id and take the first hit. getProject and updateProjectVersion
 * also read or write each project's project.json. WorkspaceController persists whatever this
 * object holds after each change.
 */
package josf.storage.workspace;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.Optional;

import josf.util.Logger;
import josf.util.ObjectMapper;

import nl.sellavik.receivePorts.VersionRoutes;

public class WorkspaceModel {
    private TelemetryModel telemetry;
    private String version;

    @JsonProperty
    private LinkedList<ProjectModel> projects = new LinkedList<>();

    private static Logger logger = Logger.getLogger("Workspace model");

    WorkspaceModel() {
        // A new workspace starts at the running application's implemented version. When Jackson
        // reads a file that holds a version, it overwrites this value through setVersion.
        version = VersionRoutes.getImplementedVersion();
    }

    public ProjectModel getProject(String projectId) {
        // Returns the stored instance, not a copy, so callers that change it change the list entry
        // too.
        Optional<ProjectModel> first = projects.stream().filter(p -> p.getId().equals(projectId)).findFirst();

        if (first.isPresent()) {
            ProjectModel found = first.get();

            // Take the project version from project.json
            File projectFile = Paths.get(found.getLocation(), "project.json").toFile();
            if (projectFile.exists()) {
                try {
                    ProjectInfo projectInfo = ObjectMapper.getMapper().readValue(projectFile, ProjectInfo.class);
                    // Overwrites the cached version on every lookup. A missing or unreadable
                    // project.json leaves the previous value.
                    found.version = projectInfo.getProjectVersion();
                } catch (IOException e) {
                    logger.error("Error reading project file to hashmap",e);
                }
            }

            return found;
        } else {
            throw new IllegalArgumentException("Project with ID `"+projectId+"` is not present in this workspace.");
        }
    }

    /**
     * Stamps project.json with the running implemented version and returns the project. The
     * workspace entry's own version field is not changed here.
     */
    public ProjectModel updateProjectVersion(String projectId) {
        Optional<ProjectModel> first = projects.stream().filter(p -> p.getId().equals(projectId)).findFirst();

        if (first.isPresent()) {
            ProjectModel found = first.get();

            // Write the implemented version into project.json
            File projectFile = Paths.get(found.getLocation(), "project.json").toFile();
            if (projectFile.exists()) {
                try {
                    ProjectInfo projectInfo = ObjectMapper.getMapper().readValue(projectFile, ProjectInfo.class);
                    String newVersion = VersionRoutes.getImplementedVersion();
                    projectInfo.setProjectVersion(newVersion);
                    ObjectMapper.getMapper().writeValue(projectFile, projectInfo);
                } catch (IOException e) {
                    logger.error("Error updating project file with new version",e);
                }
            }

            return found;
        } else {
            throw new IllegalArgumentException("Project with ID `"+projectId+"` is not present in this workspace.");
        }
    }

    public WorkspaceModel addProject(ProjectModel model) {
        // addFirst keeps the newest project at the head. Nothing rejects a duplicate id or
        // location.
        projects.addFirst(model);
        return this;
    }

    /**
     * Copies only the name and version-control settings onto the stored entry; location and id
     * stay as stored. An unknown id does nothing.
     */
    WorkspaceModel updateProjectSettings(ProjectModel model) {
        projects.stream()
                .filter(project -> project.getId().equals(model.getId()))
                .findFirst()
                .ifPresent(project -> {
                    // Update workspace project model
                    project.setName(model.getName());
                    project.setVersionControlSettings(model.getVersionControlSettings());

                    // Update project.json
                    File projectInfoFile = Paths.get(model.getLocation(), "project.json").toFile();
                    if (projectInfoFile.exists()) {
                        try {
                            // project.json is read into ProjectInfo and written straight back; no
                            // value from the settings is put into it here.
                            ProjectInfo projectInfo = ObjectMapper.getMapper().readValue(projectInfoFile, ProjectInfo.class);
                            ObjectMapper.getMapper().writeValue(projectInfoFile, projectInfo);
                        } catch (Exception e) {
                            logger.error("Error updating project file with the project settings",e);
                        }
                    }
                });
        return this;
    }

    /**
     * Removes only the first entry with that id. findFirst has ended the stream before remove
     * runs, so the list is not changed during iteration.
     */
    public WorkspaceModel removeProject(String projectId) {
        this.projects
                .stream()
                .filter(project -> project.getId().equals(projectId))
                .findFirst()
                .ifPresent(projectModel -> projects.remove(projectModel));
        return this;
    }

    public boolean exists(Path path) {
        return this.projects
                .stream()
                .anyMatch(project -> Paths.get(project.getLocation()).toString().equals(path.toString()));
    }

    public void updateAiSettings(String projectId, AISettingsInterface aiSettings) {
        // Because getProject returns the list's own instance, setting the AI settings here already
        // updates the entry. updateProjectSettings then refreshes the name, version control and
        // project.json.
        ProjectModel model = getProject(projectId);
        model.setAiSettings(aiSettings);
        updateProjectSettings(model);
    }

    public TelemetryModel getTelemetry() {
        return telemetry;
    }

    public void setTelemetry(TelemetryModel telemetry) {
        this.telemetry = telemetry;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public LinkedList<ProjectModel> getProjects() {
        // The live list is returned, so callers can change the workspace's projects directly.
        return projects;
    }
}
