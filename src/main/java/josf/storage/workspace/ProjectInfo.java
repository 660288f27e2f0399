/*
 * Holds a project's version, set by default to the implemented version at construction, and its
 * summary; Lombok supplies the accessors.
 */
package josf.storage.workspace;

import lombok.Data;

import nl.sellavik.receivePorts.VersionRoutes;

@Data
public class ProjectInfo {
    private String projectVersion = VersionRoutes.getImplementedVersion();
    private ProjectSummary projectSummary;

    public void setProjectSummary(ProjectSummary projectSummary) {
        this.projectSummary = projectSummary;
    }
}
