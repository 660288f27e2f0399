/*
 * Keeps the workspace file, ~/josf-projects/workspace.json, which lists the user's projects
 * together with telemetry and version settings. Each change reads the whole file through read(),
 * edits the WorkspaceModel and writes it all back through update(). This happens inside one static
 * LOCK shared by every instance, so concurrent edits in this process don't lose each other's
 * changes. read() creates the file on first use, and create() may register a legacy testcases
 * folder as a project through addProject.
 */
package josf.storage.workspace;

import io.vertx.core.json.Json;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import josf.test.ProjectType;
import josf.test.ProxySettings;
import josf.test.TestPreferences;
import josf.util.Logger;
import josf.util.ObjectMapper;
import josf.vcs.git.GitController;

import nl.sellavik.receivePorts.JosfSettingsRoutes;

import org.eclipse.jgit.api.errors.GitAPIException;

public class WorkspaceController {
    Path workspacePath;
    Logger logger = Logger.getLogger(WorkspaceController.class.getName());
    /**
     * Static, so that separate controller instances still serialize their read-modify-write cycles
     * on one monitor. Other processes are not covered by it.
     */
    private final static Object LOCK = new Object();

    public WorkspaceController() {
        Path baseDir = Paths.get(System.getProperty("user.home"));
        // Example: with user.home /home/a the file is /home/a/josf-projects/workspace.json. Its
        // folder is created by create().
        workspacePath = baseDir.resolve("josf-projects/workspace.json");
    }

    /**
     * Rewrites the whole file as pretty-printed JSON, truncating it only once the model is
     * serialized. An IOException is only logged, so the caller can't tell the write failed.
     */
    private void update(WorkspaceModel workspaceModel) {
       synchronized (LOCK) {
           try {
               String json = ObjectMapper.getMapper().writerWithDefaultPrettyPrinter().writeValueAsString(workspaceModel);
               try (BufferedWriter writer = Files.newBufferedWriter(workspacePath, StandardCharsets.UTF_8)) {
                   writer.write(json);
               }
           } catch (IOException e) {
               logger.error(e);
           }
       }
    }

    public WorkspaceModel read() {
        synchronized (LOCK) {
            if (Files.exists(workspacePath)) {
                try { // If we can't parse, just return a new Workspace
                    return ObjectMapper.getMapper().readValue(workspacePath.toFile(), WorkspaceModel.class);
                } catch (IOException e) {
                    logger.error("Error during reading of workspace file.", e);
                    return new WorkspaceModel();
                }
            }

            // Writes an empty workspace, then reads again. The nested synchronized is fine because
            // Java monitors are reentrant. A workspace that can't be written reads as a fresh one.
            create();

            // Try read, again
            return Files.exists(workspacePath) ? read() : new WorkspaceModel();
        }
    }





    public Path getDefaultProjectLocation() {
        synchronized (LOCK) {
            // Two parents up from workspace.json is the user home, so this returns the same
            // josf-projects folder the workspace file lives in, e.g. /home/a/josf-projects.
            return workspacePath.toAbsolutePath().getParent().getParent().resolve("josf-projects");
        }
    }

    /**
     * Builds the project on disk and then registers it: optional clone, settings update,
     * project.json, and last the workspace entry. An IOException in any step leaves the project
     * out of the workspace, though files from earlier steps may already be written.
     */
    public WorkspaceController addProject(ProjectModel newModel, ProjectType type, ProxySettings proxySettings) {
        synchronized (LOCK) {
            if (type == null) {
                type = ProjectType.WEB_AUTOMATION;
            }

            try {
                if (newModel.getVersionControlSettings() != null) { // git repo exists
                    VersionControlSettings versionControlSettings = newModel.getVersionControlSettings();

                    // Clone remote repo
                    GitController.cloneRemoteRepo(versionControlSettings.getRemoteUrl(), new File(newModel.getLocation()),versionControlSettings.getUsername(),versionControlSettings.getPassword(), proxySettings);

                    try {
                        // Create the git controller
                        GitController controller = new GitController(newModel.getLocation(), versionControlSettings.getAlias(), versionControlSettings.getEmailAddress(), versionControlSettings.getUsername(), versionControlSettings.getPassword());
                        // Recreates the checked-out branch under its stripped name and checks it
                        // out. A GitAPIException here is logged and project setup continues
                        // without it.
                        controller.createBranch(GitController.stripBranchName(controller.getCurrentBranch().getName()));
                        controller.checkoutBranch(controller.getCurrentBranch().getName(), true);
                    } catch (GitAPIException e) {
                        logger.error(e);
                    }
                }

                ProjectInfo newInfo = new ProjectInfo();

                // Save project type
                TestPreferences settings = JosfSettingsRoutes.getSettings(newModel.getLocation());
                settings.setProjectType(type);
                if (proxySettings != null && proxySettings.isEnabled) {
                    settings.securitySettings.proxySettings = proxySettings;
                }
                JosfSettingsRoutes.update(newModel.getLocation(), settings);

                // project.json starts from a fresh ProjectInfo; WorkspaceModel later reads the
                // project version from this file.
                Files.write(Paths.get(newModel.getLocation()).resolve("project.json"), Json.encode(newInfo).getBytes());

                // Add project to workspace
                WorkspaceModel model = read();
                model.addProject(newModel);
                update(model);
            } catch (IOException e) {
                logger.error("Unable to create a new project file.", e);
            }
        }

        return this;
    }

    /**
     * An unknown id still rewrites the file with the same content.
     */
    public WorkspaceController removeProject(String projectId) {
        synchronized (LOCK) {
            WorkspaceModel model = read();
            model.removeProject(projectId);
            update(model);
        }

        return this;
    }

    /**
     * An unknown projectId throws IllegalArgumentException out of WorkspaceModel.getProject before
     * update runs, so the file is left as it was.
     */
    public WorkspaceController updateAiSettings(String projectId, AISettingsInterface settings) {
        synchronized (LOCK) {
            WorkspaceModel model = read();
            model.updateAiSettings(projectId,settings);
            update(model);
        }
        return this;
    }

    public WorkspaceController updateProjectSettings(ProjectModel project) {
        synchronized (LOCK) {
            WorkspaceModel model = read();
            model.updateProjectSettings(project);
            update(model);
        }
        return this;
    }

    /**
     * Replaces only the workspace's version field; project.json files are not touched.
     */
    public WorkspaceController updateVersion(String newVersion) {
        synchronized (LOCK) {
            WorkspaceModel model = read();
            model.setVersion(newVersion);
            update(model);
        }
        return this;
    }

    public boolean hasWorkspace() {
        synchronized (LOCK) {
            return Files.exists(workspacePath);
        }
    }

    /**
     * Overwrites any existing workspace file with an empty workspace, so calling it when one
     * exists drops all listed projects.
     */
    public void create() {
        synchronized (LOCK) {
            logger.info("Creating a new workspace file");

            // Create workspace file
            try {
                WorkspaceModel workspaceModel = new WorkspaceModel();
                // The file must exist before the legacy import below, because addProject calls
                // read(), and read() on a missing file would call create() again.
                Files.createDirectories(workspacePath.getParent());
                try (BufferedWriter writer = Files.newBufferedWriter(workspacePath, StandardCharsets.UTF_8)) {
                    writer.write(Json.encodePrettily(workspaceModel));
                }

                // Legacy projects automatic upgradation
                if (legacyTestcasesDirectoryExist()) {
                    logger.info("Auto-adding existing /testcases folder as a new project");
                    ProjectModel legacyProject = new ProjectModel();
                    // The legacy folder is testcases beside the working directory: with working
                    // directory /opt/josf/app it is /opt/josf/testcases.
                    legacyProject.setLocation(Paths.get("").toAbsolutePath().getParent().resolve("testcases").toAbsolutePath().toString());
                    legacyProject.setName("Default JOSF project");
                    addProject(legacyProject, ProjectType.WEB_AUTOMATION, null);

                    // Check for licence file
                    boolean hasLicenceKeyFile = Files.exists(Paths.get("licence.key"));
                    boolean hasLicenceSetting = JosfSettingsRoutes.getSettings(legacyProject.getLocation()).licence != null;

                    // The licence is copied from licence.key in the working directory only when
                    // the project settings don't already hold one.
                    if (hasLicenceKeyFile && !hasLicenceSetting) {
                        logger.info("Licence.key file found. Adding the licence to the project settings");
                        TestPreferences settings = JosfSettingsRoutes.getSettings(legacyProject.getLocation());
                        String licence = new String(Files.readAllBytes(Paths.get("licence.key")));
                        settings.setLicence(licence);
                        JosfSettingsRoutes.update(legacyProject.getLocation(), settings);
                        logger.info("Licence added to the project settings.");
                    }
                }
            } catch (IOException e) {
                logger.error(e);
            }
        }
    }

    private boolean legacyTestcasesDirectoryExist() {
        synchronized (LOCK) {
            return Paths.get("").toAbsolutePath().getParent().resolve("testcases").toFile().exists();
        }
    }

    public TelemetryModel getTelemetryModel() {
        // Not synchronized here, since read() takes LOCK itself. The result is null when the
        // workspace has no telemetry entry.
        WorkspaceModel model = read();
        return model.getTelemetry();
    }

    public void setTelemetryModel(TelemetryModel telemetryModel) {
        synchronized (LOCK) {
            WorkspaceModel model = read();
            model.setTelemetry(telemetryModel);
            update(model);
        }
    }
}
