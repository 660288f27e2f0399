/*
 * Reads a project's API requests from api/requests and finds where one request is used, through
 * the shared page-item usage search with the apiRequests reference type.
 */
package nl.sellavik.receivePorts.api;

import java.util.List;

import josf.model.apiModelling.Request;
import josf.model.base.TraditionalTestCase;
import josf.model.gherkin.StepDefinition;
import josf.model.pageObjects.ItemUsage;
import josf.model.pageObjects.PageObjectModel;

import nl.sellavik.receivePorts.ProjectFiles;
import nl.sellavik.receivePorts.pageObject.PageObjectController;

public class RequestRoutes {

    /**
     * The API requests in <project>/api/requests.
     */
    public static List<Request> readAllModelsV3(String projectId) {
        return ProjectFiles.readAll(projectId, "api/requests", null, Request.class);
    }

    /**
     * Reads no files itself: the models to search are passed in, and a step matches when its
     * referenceType is apiRequests and its referenceId equals id.
     */
    public static List<ItemUsage> getRequestUsages(String id, List<PageObjectModel> pageObjectModels, List<TraditionalTestCase> testCases, List<StepDefinition> stepDefinitions) {
        return PageObjectController.collectPageItemUsage(id, "apiRequests", pageObjectModels, testCases, stepDefinitions);
    }
}
