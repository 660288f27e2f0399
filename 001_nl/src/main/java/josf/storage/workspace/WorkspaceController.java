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

/**
 * Keeps the project list in one workspace.json file. Every change reads the whole file, edits it
 * in memory and rewrites it.
 */
public class WorkspaceController {

    Path workspacePath;
    Logger logger = Logger.getLogger(WorkspaceController.class.getName());

    public WorkspaceController() {
        Path baseDir = Paths.get(System.getProperty("user.home"));
        // Resolves to <user.home>/josf-projects/workspace.json.
        workspacePath = baseDir.resolve("josf-projects/workspace.json");
    }

    /**
     * Replaces the whole file. Write errors are only logged, so callers are not told when a change
     * was lost.
     */
    private void update(WorkspaceModel workspaceModel) {
        try {
            BufferedWriter writer = Files.newBufferedWriter(workspacePath, StandardCharsets.UTF_8);
            writer.write(ObjectMapper.getMapper().writerWithDefaultPrettyPrinter().writeValueAsString(workspaceModel));
            writer.close();
        } catch (IOException e) {
            logger.error(e);
        }
    }

    /**
     * Returns null when the file exists but cannot be parsed. A missing file is first created with
     * an empty model and then read back.
     */
    public WorkspaceModel read() {
        if (Files.exists(workspacePath)) {
            try {
                return ObjectMapper.getMapper().readValue(workspacePath.toFile(), WorkspaceModel.class);
            } catch (IOException e) {
                logger.error("Error during reading of workspace file.", e);
                return null;
            }
        } else {
            create();
            return read();
        }
    }

    public Path getDefaultProjectLocation() {
        // The folder that holds workspace.json, e.g. /home/u/josf-projects/workspace.json gives
        // /home/u/josf-projects.
        return workspacePath.toAbsolutePath().getParent().getParent().resolve("josf-projects");
    }

    /**
     * A null type defaults to WEB_AUTOMATION. The repository is cloned first so that settings and
     * project.json are written into the cloned tree. The project is registered last, so an
     * IOException in an earlier step leaves the workspace list unchanged, although files may
     * already be written.
     */
    public WorkspaceController addProject(ProjectModel newModel, ProjectType type, ProxySettings proxySettings) {
        if (type == null) {
            type =  ProjectType.WEB_AUTOMATION;
        }
        try {
            if (newModel.getVersionControlSettings() != null) {
                VersionControlSettings versionControlSettings = newModel.getVersionControlSettings();
                GitController.cloneRemoteRepo(versionControlSettings.getRemoteUrl(), new File(newModel.getLocation()), versionControlSettings.getUsername(), versionControlSettings.getPassword(), proxySettings);
                try {
                    GitController controller = new GitController(newModel.getLocation(), versionControlSettings.getAlias(), versionControlSettings.getEmailAddress(), versionControlSettings.getUsername(), versionControlSettings.getPassword());
                    controller.createBranch(GitController.stripBranchName(controller.getCurrentBranch().getName()));
                    controller.checkoutBranch(controller.getCurrentBranch().getName(), true);
                } catch (GitAPIException e) {
                    logger.error(e);
                }
            }
            ProjectInfo newInfo = new ProjectInfo();
            TestPreferences setings = JosfSettingsRoutes.getSettings(newModel.getLocation());

            setings.setProjectType(type);
            // The proxy is stored only when it is given and enabled; otherwise the settings keep
            // their current proxy.
            if(proxySettings != null && proxySettings.isEnabled) {
                setings.securitySettings.proxySettings = proxySettings;
            }

            JosfSettingsRoutes.update(newModel.getLocation(), setings);
            // Overwrites any existing project.json with a fresh ProjectInfo carrying the running
            // version.
            Files.write(Paths.get(newModel.getLocation()).resolve("project.json"), Json.encode(newInfo).getBytes());
            WorkspaceModel model = read();
            model.addProject(newModel);
            update(model);
        } catch (IOException e) {
            logger.error("Unable to create a new project file.", e);

        }
        // Returns this for chaining, whether or not the add succeeded.
        return this;
    }

    public WorkspaceController removeProject(String projectId) {
        WorkspaceModel model = read();
        model.removeProject(projectId);
        update(model);
        return this;
    }

    public WorkspaceController updateProjectSettings(ProjectModel project) {
        WorkspaceModel model = read();
        model.updateProjectSettings(project);
        update(model);
        return this;
    }

    public WorkspaceController updateVersion(String newVersion) {
        WorkspaceModel model = read();
        model.setVersion(newVersion);
        update(model);
        return this;
    }

    public boolean hasWorkspace() {
        return Files.exists(workspacePath);
    }

    /**
     * Overwrites any existing workspace.json with an empty model. If a testcases folder exists
     * next to the working directory, it is then registered as a project.
     */
    public void create() {
        logger.info("Creating a new workspace file");
        try {
            WorkspaceModel workspaceModel = new WorkspaceModel();
            Files.createDirectories(workspacePath.getParent());
            BufferedWriter writer = Files.newBufferedWriter(workspacePath, StandardCharsets.UTF_8);
            writer.write(Json.encodePrettily(workspaceModel));
            writer.close();

            if (legacyTestcasesDirectoryExist()) {
                logger.info("Auto-adding existing /testcases folder as a new project");
                ProjectModel legacyProject = new ProjectModel();
                // For example, a working directory of /opt/josf/app gives /opt/josf/testcases.
                legacyProject.setLocation(Paths.get("").toAbsolutePath().getParent().resolve("testcases").toAbsolutePath().toString());
                legacyProject.setName("Default JOSF project");
                // This works because the workspace file was written above, so read() inside
                // addProject finds it instead of calling create() again.
                addProject(legacyProject, ProjectType.WEB_AUTOMATION, null);
                
                // A licence.key in the working directory is copied only when the project has no
                // licence yet, so an existing setting always wins.
                boolean hasLicenceKeyFile = Files.exists(Paths.get("licence.key"));
                boolean hasLicenceSetting = JosfSettingsRoutes.getSettings(legacyProject.getLocation()).licence != null;

                if(hasLicenceKeyFile && !hasLicenceSetting) {
                    logger.info("Licence.key file found. Adding the licence to the project settings");
                    TestPreferences settings = JosfSettingsRoutes.getSettings(legacyProject.getLocation());
                    // Decodes the file with the platform default charset.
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

    private boolean legacyTestcasesDirectoryExist() {
        return Paths.get("").toAbsolutePath().getParent().resolve("testcases").toFile().exists();
    }
}
