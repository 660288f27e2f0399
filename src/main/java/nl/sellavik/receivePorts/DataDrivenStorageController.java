/*
 * Reads the data storages of a project and finds where one storage is used. Usages come from the
 * page-item scan for the dataDrivenStorages kind, plus each test case whose storage reference
 * carries the given id.
 */
package nl.sellavik.receivePorts;

import java.util.List;

import josf.model.base.TraditionalTestCase;
import josf.model.datadriven.DataDrivenStorage;
import josf.model.gherkin.StepDefinition;
import josf.model.pageObjects.ItemUsage;
import josf.model.pageObjects.PageObjectModel;

import nl.sellavik.receivePorts.pageObject.PageObjectController;

public class DataDrivenStorageController {

    /**
     * The data storages in <project>/data-driven.
     */
    public static List<DataDrivenStorage> readAllModels(String projectId) {
        return ProjectFiles.readAll(projectId, "data-driven", null, DataDrivenStorage.class);
    }

    /**
     * Steps that use the storage, and the test cases that run on it.
     */
    public static List<ItemUsage> getSheetUsages(String id, List<PageObjectModel> pageObjectModels, List<TraditionalTestCase> testCases, List<StepDefinition> stepDefinitions) {
        List<ItemUsage> usages = PageObjectController.collectPageItemUsage(id, "dataDrivenStorages", pageObjectModels, testCases, stepDefinitions);
        // The scan's list is appended to, so it must be mutable. Test cases without a storage
        // reference are skipped, and each match adds a Test case usage titled with its title.
        testCases.stream()
                .filter(testCase -> testCase.dataDrivenStorageReference != null && id.equals(testCase.dataDrivenStorageReference.id))
                .forEach(testCase -> usages.add(new ItemUsage(testCase.id, "Test case", testCase.title)));
        return usages;
    }
}
