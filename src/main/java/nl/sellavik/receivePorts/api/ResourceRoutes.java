/*
 * Lists a project's API resources from the .json files directly inside its api/resources folder,
 * via ProjectFiles.
 */
package nl.sellavik.receivePorts.api;

import java.util.List;

import josf.model.apiModelling.Resource;

import nl.sellavik.receivePorts.ProjectFiles;

public class ResourceRoutes {

    /**
     * The API resources in <project>/api/resources.
     */
    public static List<Resource> readAllModelsV3(String projectId) {
        return ProjectFiles.readAll(projectId, "api/resources", null, Resource.class);
    }
}
