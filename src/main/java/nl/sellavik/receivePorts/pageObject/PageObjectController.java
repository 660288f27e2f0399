/*
 * Reads a project's page object models and searches test cases, step definitions and page actions
 * for steps that point at a given item. Each container's steps are flattened with StepFlattener
 * before matching. Every match adds one ItemUsage labelled with the kind of container, listed in
 * the order test cases, step definitions, page actions.
 */
package nl.sellavik.receivePorts.pageObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import josf.model.base.TraditionalTestCase;
import josf.model.gherkin.StepDefinition;
import josf.model.pageObjects.ItemUsage;
import josf.model.pageObjects.PageObjectModel;
import josf.model.testStep.TestStep;
import josf.util.StepFlattener;

import nl.sellavik.receivePorts.ProjectFiles;

public class PageObjectController {

    /**
     * The page object models in <project>/page-objects.
     */
    public static List<PageObjectModel> readAllModels(String projectId) {
        return ProjectFiles.readAll(projectId, "page-objects", null, PageObjectModel.class);
    }

    /**
     * The test cases, step definitions and page actions with a step, nested ones included, whose
     * referenceType and referenceId name the item.
     */
    public static List<ItemUsage> collectPageItemUsage(String id, String referenceType, List<PageObjectModel> pageObjectModels, List<TraditionalTestCase> testCases, List<StepDefinition> stepDefinitions) {
        List<ItemUsage> usages = new ArrayList<>();
        // Test cases with null steps are skipped. A container that references the item several
        // times is still listed once, since anyMatch stops at the first hit.
        testCases.stream()
                .filter(testCase -> testCase.steps != null && usesItem(Arrays.asList(testCase.steps), id, referenceType))
                .forEach(testCase -> usages.add(new ItemUsage(testCase.id, "Test case", testCase.title)));
        // Each step definition must have a gluecode; only its teststeps may be null.
        stepDefinitions.stream()
                .filter(stepDefinition -> stepDefinition.gluecode.teststeps != null && usesItem(Arrays.asList(stepDefinition.gluecode.teststeps), id, referenceType))
                .forEach(stepDefinition -> usages.add(new ItemUsage(stepDefinition.id, "Step definition", stepDefinition.text)));
        // Usages name the action, not its page object, so a page object with two matching actions
        // adds two entries.
        pageObjectModels.forEach(pom -> pom.getActionList().stream()
                .filter(action -> usesItem(action.getSteps(), id, referenceType))
                .forEach(action -> usages.add(new ItemUsage(action.getId(), "Page action", action.getTitle()))));
        return usages;
    }

    private static boolean usesItem(List<TestStep> steps, String id, String referenceType) {
        // Null steps in the flattened list are skipped. The equals calls are made on referenceType
        // and id, so those arguments must not be null, while null fields on a step simply fail to
        // match.
        return StepFlattener.flattenAllSteps(steps).stream()
                .anyMatch(step -> step != null && referenceType.equals(step.referenceType) && id.equals(step.referenceId));
    }
}
