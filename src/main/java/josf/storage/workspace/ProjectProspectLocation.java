/*
 * Inspects a candidate project folder once, during construction, and keeps the findings for
 * reading through getters. The checks run in order, and the first one that fails sets
 * isValidLocation to false with a readable invalidReason. These failing checks are a location
 * inside the working directory, one already in the workspace, and an existing folder that cannot
 * be written to. A folder that does not exist yet is still a valid location.
 */
package josf.storage.workspace;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import josf.util.ObjectMapper;

import nl.sellavik.models.licence.LicenceKeyModel;

public class ProjectProspectLocation {

    private boolean exists;
    private Path absoluteLocation;
    private boolean isJosfDirectory;
    private boolean hasProjectFile;
    private ProjectInfo projectInfo;
    private boolean isValidLocation;
    private String invalidReason;

    private boolean hasValidLicence;

    /**
     * Runs no checks, so every field keeps its default of false or null.
     */
    public ProjectProspectLocation() {

    }

    /**
     * Relative paths resolve against the current working directory, which is the same directory
     * used as root below.
     */
    public ProjectProspectLocation(Path projectLocation) {
        absoluteLocation = projectLocation.toAbsolutePath();
        Path root = Paths.get("");
        WorkspaceController controller = new WorkspaceController();

        // Path.startsWith compares whole name elements, so with root /opt/josf, /opt/josf/p is
        // rejected but /opt/josf2 is not.
        if (projectLocation.toAbsolutePath().startsWith(root.toAbsolutePath())) {
            isValidLocation = false;
            invalidReason = String.format("The project cannot reside within the JOSF directory (%s)", root.toAbsolutePath());
        }

        else if (controller.read().exists(projectLocation)) {
            isValidLocation = false;
            invalidReason = "That location is already added as a project";
        }
        else {
            // Only an existing folder that cannot be written to clears this flag below.
            isValidLocation = true;
            if (Files.exists(projectLocation)) {
                exists = true;
                if (!Files.isWritable(projectLocation)) {
                    isValidLocation = false;
                    invalidReason = String.format("Unable to write to %s", projectLocation.toAbsolutePath());

                } else {
                    // When project.json is present it decides the result alone, and
                    // settings/settings.json is not checked even if parsing fails.
                    if (Files.exists(projectLocation.resolve("project.json"))) {
                        hasProjectFile = true;
                        // a project file that can't be read or parsed as ProjectInfo means this is not a JOSF directory
                        try {
                            projectInfo = ObjectMapper.getMapper().readValue(projectLocation.resolve("project.json").toFile(), ProjectInfo.class);
                            isJosfDirectory = true;
                        } catch (IOException e) {
                            isJosfDirectory = false;
                        }
                    } else {
                        // Without a project file, settings/settings.json is enough to count as a
                        // JOSF directory, and projectInfo stays null.
                        isJosfDirectory = Files.exists(Paths.get(projectLocation.toString(), "settings", "settings.json"));
                    }

                    if(isJosfDirectory) {
                        // The licence is checked only for JOSF directories; otherwise
                        // hasValidLicence stays false.
                        hasValidLicence = LicenceKeyModel.init(projectLocation.toAbsolutePath().toString()).isValid();
                    }
                }
            } else {
                // These assignments only restate the defaults.
                isJosfDirectory = false;
                hasProjectFile = false;
                exists = false;
            }
        }
    }

    public boolean isExists() {
        return exists;
    }

    public Path getAbsoluteLocation() {
        return absoluteLocation;
    }

    public boolean isJosfDirectory() {
        return isJosfDirectory;
    }

    public boolean isHasProjectFile() {
        return hasProjectFile;
    }

    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    public boolean isValidLocation() {
        return isValidLocation;
    }

    public String getInvalidReason() {
        return invalidReason;
    }

    public boolean isHasValidLicence() {
        return hasValidLicence;
    }
}
