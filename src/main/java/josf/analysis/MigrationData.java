/*
 * Scans one project for test cases, step definitions and page objects that contain a step whose
 * version is listed as needing migration and is older than the running application. scan builds
 * and returns a fresh MigrationData holding the matching items and a flag that is true when any
 * match exists; the instance it is called on is left unchanged. Version strings are reduced to a
 * major.minor double with a three-digit minor so they can be compared numerically. Any exception
 * raised while scanning an item is logged together with the item encoded as JSON, and that item is
 * left out.
 */
package josf.analysis;

import io.vertx.core.json.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import josf.model.base.TraditionalTestCase;
import josf.model.gherkin.StepDefinition;
import josf.model.pageObjects.PageObjectModel;
import josf.model.testStep.TestStep;
import josf.util.Logger;
import josf.util.StepFlattener;

import nl.sellavik.receivePorts.StepDefinitionController;
import nl.sellavik.receivePorts.VersionRoutes;
import nl.sellavik.receivePorts.pageObject.PageObjectController;
import nl.sellavik.testcases.traditional.TraditionalTestCaseRoutes;

public class MigrationData {
    /**
     * Set by scan to true exactly when at least one of the three lists is non-empty; the list
     * setters do not update it.
     */
    boolean needsMigration;
    List<TraditionalTestCase> testCases;
    List<StepDefinition> stepDefinitions;
    List<PageObjectModel> pages;

    private Logger log = Logger.getLogger(MigrationData.class);

    /**
     * Matched by exact Double equality against the parsed major.minor of a step's version, whose
     * minor part reads as three digits: 2.016 is 2.16 and 3.001 is 3.1.
     */
    private List<Double> versionsThatRequireMigration = List.of(0.0,2.016,2.017,3.0,3.001);

    public MigrationData(){
        this.testCases = new ArrayList<>();
        this.stepDefinitions = new ArrayList<>();
        this.pages = new ArrayList<>();
    }

    public MigrationData scan(String projectId){
        MigrationData result = new MigrationData();

        // The read happens here, but the filter lambdas run lazily at the collect calls below, so
        // the scan and its debug logs happen there, with test cases first, then step definitions,
        // then pages.
        var eligableTestCases = TraditionalTestCaseRoutes.readAll(projectId).stream().filter(testCase -> {
            log.debug("Scanning test case: "+ testCase.title+ ". ID: "+testCase.getId());
            try {
                Boolean hasStepsLegacy = testCase.steps != null && StepFlattener.flattenAllSteps(testCase.steps)
                        .stream().filter(hasMigratableWebActions()).count() > 0;
                // Postcondition steps go straight to the predicate without StepFlattener, unlike
                // the main steps.
                Boolean postconditionLegacy = (testCase.postCondition != null && Stream.of(testCase.postCondition.steps).filter(hasMigratableWebActions()).count() > 0); 
                return hasStepsLegacy || postconditionLegacy;
            } catch(Exception e) {
                log.error("Error scanning test case", e);
                log.error(Json.encode(testCase));
                return false;
            }
        });
        var eligableStepDefinition = StepDefinitionController.readAllModels(projectId).stream().filter(stepDefinition ->  {
            log.debug("Scanning step definition: "+ stepDefinition.text+ ". ID: "+stepDefinition.id);
            try{
                // A null gluecode throws inside the try, and the catch turns it into false,
                // excluding the definition.
                return stepDefinition.gluecode.teststeps!=null&&
                        StepFlattener.flattenAllSteps(stepDefinition.gluecode.teststeps)
                    .stream().filter(hasMigratableWebActions()).count()>0;
            } catch (Exception  e){
                log.error("Error scanning step definition", e);
                log.error(Json.encode(stepDefinition));
                return false;
            }
        });
        var eligablePages = PageObjectController.readAllModels(projectId).stream().filter(page -> {
            log.debug("Scanning page" + page.getTitle() + ". ID: "+page.getId());
            try{
                // A page qualifies when at least one of its actions has a migratable step; an
                // action that throws counts as not migratable, but the other actions are still
                // checked.
                return page.getActionList().stream().filter(action -> {
                    log.debug("action " + action.getTitle() + ". ID: "+action.getId()); 
                    try{
                        List<TestStep> steps = StepFlattener.flattenAllSteps(action.getSteps());
                        boolean hasMigratables = steps.stream().filter(hasMigratableWebActions()).count() > 0;
                        return hasMigratables;
                    } catch (Exception e){
                        log.error("Error scanning page action");
                        log.error(Json.encode(action));
                        return false;  
                    } 
                }).count() > 0;
            } catch (Exception e){
                log.error("Error scanning page");
                log.error(Json.encode(page));
                return false;
            }
        });
        result.testCases=eligableTestCases.collect(Collectors.toList());
        result.stepDefinitions = eligableStepDefinition.collect(Collectors.toList());
        result.pages = eligablePages.collect(Collectors.toList());

        result.needsMigration = (!result.testCases.isEmpty() || !result.stepDefinitions.isEmpty() || !result.pages.isEmpty());
        return result;
    }


    private Predicate<? super TestStep> hasMigratableWebActions() {
        // a step needs migration when its version is listed and older than the running version
        return step -> versionsThatRequireMigration.contains(getStepVersion(step.version)) && getStepVersion(step.version)<getCurrentVersion();
    }
    /**
     * Read as a step's version is, so "3.1.4-SNAPSHOT" becomes 3.001. It is read again for every
     * step tested.
     */
    private Double getCurrentVersion(){
        return getStepVersion(VersionRoutes.getImplementedVersion());
    }
    private Double getStepVersion(String version){
        // A null version is treated as 0.0, which is itself in the migration list.
        if (version == null) return 0.0;

        // Everything from the first hyphen on is dropped, so "3.0.0-RC1" becomes "3.0.0".
        if(version.indexOf("-") > -1) version = version.substring(0, version.indexOf("-"));

        // Only a three-part version loses its last part ("2.17.5" to "2.17"). A one-part "3"
        // parses as 3.0, and any other shape reaches parseDouble unchanged and throws
        // NumberFormatException.
        version = version.split("\\.").length==3 ? version.substring(0, version.lastIndexOf(".")) : version;
        // The minor part is padded to three digits, so 3.10 reads 3.010 and ranks above 3.002.
        String[] parts = version.split("\\.");
        return Double.parseDouble(parts.length == 2 ? parts[0] + "." + "%03d".formatted(Integer.parseInt(parts[1])) : version);
    }

    public boolean isNeedsMigration() {
        return needsMigration;
    }

    public void setNeedsMigration(boolean needsMigration) {
        this.needsMigration = needsMigration;
    }

    /**
     * Returns the field itself, so changes to the list are seen by this object.
     */
    public List<TraditionalTestCase> getTestCases() {
        return testCases;
    }

    public void setTestCases(List<TraditionalTestCase> testCases) {
        this.testCases = testCases;
    }
    public List<StepDefinition> getStepDefinitions() {
        return stepDefinitions;
    }

    public void setStepDefinitions(List<StepDefinition> stepDefinitions) {
        this.stepDefinitions = stepDefinitions;
    }

    public List<PageObjectModel> getPages() {
        return pages;
    }

    public void setPages(List<PageObjectModel> pages) {
        this.pages = pages;
    }
    
    
    
}
