package josf.storage.workspace;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import josf.util.Logger;
import josf.util.ObjectMapper;

import nl.sellavik.receivePorts.VersionRoutes;

/**
 * In-memory form of workspace.json. Lookups by id use the first matching project.
 */
public class WorkspaceModel {

    private String version;

    @JsonProperty
    private List<ProjectModel> projects = new ArrayList<>();

    private static Logger logger = Logger.getLogger("Workspace model");

    WorkspaceModel() {
        version = VersionRoutes.getImplementedVersion();
    }

    /**
     * Refreshes the project's version from its project.json on each call. If the file is missing
     * or unreadable, the previous version is kept. Throws IllegalArgumentException for an unknown
     * id.
     */
    public ProjectModel getProject(String projectId) {
        Optional<ProjectModel> first = projects.stream().filter(p -> p.getId().equals(projectId)).findFirst();
        if (first.isPresent()) {
            ProjectModel found = first.get();
            File projectFile = Paths.get(found.getLocation(), "project.json").toFile();
            if (projectFile.exists()) {
                try {
                    ProjectInfo projectInfo = ObjectMapper.getMapper().readValue(projectFile, ProjectInfo.class);
                    found.version = projectInfo.getProjectVersion();
                } catch (IOException e) {
                    logger.error("Error reading project file to hashmap", e);
                }
            }
            return found;
        } else {
            throw new IllegalArgumentException("Project with ID `" + projectId + "` is not present in this workspace.");
        }
    }

    /**
     * Writes the running version into project.json but leaves the returned model's version field
     * as it was. If project.json is missing, nothing is written.
     */
    public ProjectModel updateProjectVersion(String projectId) {
        Optional<ProjectModel> first = projects.stream().filter(p -> p.getId().equals(projectId)).findFirst();

        if (first.isPresent()) {
            ProjectModel found = first.get();
            File projectFile = Paths.get(found.getLocation(), "project.json").toFile();
            if (projectFile.exists()) {
                try {
                    ProjectInfo projectInfo = ObjectMapper.getMapper().readValue(projectFile, ProjectInfo.class);
                    String newVersion = VersionRoutes.getImplementedVersion();
                    projectInfo.setProjectVersion(newVersion);
                    ObjectMapper.getMapper().writeValue(projectFile, projectInfo);
                } catch (IOException e) {
                    logger.error("Error updating project file with new version", e);
                }
            }
            return found;
        } else {
            throw new IllegalArgumentException("Project with ID `" + projectId + "` is not present in this workspace.");
        }
    }

    public WorkspaceModel addProject(ProjectModel model) {
        projects.add(model);
        return this;
    }

    /**
     * Copies only the name and version-control settings; the stored id and location stay.
     * project.json is found via the argument's location, then read and rewritten in the current
     * ProjectInfo form, and any failure is ignored.
     */
    WorkspaceModel updateProjectSettings(ProjectModel model){
        projects.stream().filter(project -> project.getId().equals(model.getId())).findFirst().ifPresent(project -> {
            project.setName(model.getName());
            project.setVersionControlSettings(model.getVersionControlSettings());

            File projectInfoFile = Paths.get(model.getLocation(),"project.json").toFile();
            if(projectInfoFile.exists()) {
                try {
                    ProjectInfo projectInfo = ObjectMapper.getMapper().readValue(projectInfoFile, ProjectInfo.class);
                    ObjectMapper.getMapper().writeValue(projectInfoFile, projectInfo);
                }
                catch (Exception e) {}
            }
        });
        return this;
    }

    public WorkspaceModel removeProject(String projectId) {
        // Removes only the first match; an unknown id changes nothing. The removal runs after
        // findFirst has ended the stream.
        projects.stream().filter(project -> project.getId().equals(projectId)).findFirst().ifPresent(projectModel -> projects.remove(projectModel));
        return this;
    }

    public boolean exists(Path path) {
        // Compares exact path strings. Stored locations come back absolute, so the argument must
        // be absolute and in the same form to match.
        return projects.stream().anyMatch(project -> Paths.get(project.getLocation()).toString().equals(path.toString()));
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the live list, so changes to it change this model.
     */
    public List<ProjectModel> getProjects() {
        return projects;
    }
}
