/*
 * Lists a project's traditional test cases from the .json files directly inside its testcases
 * folder, via ProjectFiles.
 */
package nl.sellavik.testcases.traditional;

import java.util.List;

import josf.model.base.TraditionalTestCase;

import nl.sellavik.receivePorts.ProjectFiles;

public class TraditionalTestCaseRoutes {

    /**
     * The test cases in <project>/testcases.
     */
    public static List<TraditionalTestCase> readAll(String projectId) {
        return ProjectFiles.readAll(projectId, "testcases", null, TraditionalTestCase.class);
    }
}
