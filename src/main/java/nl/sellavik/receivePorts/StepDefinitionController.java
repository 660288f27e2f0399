/*
 * Lists a project's step definitions from the .json files directly inside its step-definitions
 * folder, read through ProjectFiles.
 */
package nl.sellavik.receivePorts;

import java.util.List;

import josf.model.gherkin.StepDefinition;

public class StepDefinitionController {

    /**
     * The step definitions in <project>/step-definitions.
     */
    public static List<StepDefinition> readAllModels(String projectId) {
        return ProjectFiles.readAll(projectId, "step-definitions", null, StepDefinition.class);
    }
}
