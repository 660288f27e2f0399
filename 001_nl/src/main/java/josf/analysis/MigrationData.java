package josf.analysis;

import com.fasterxml.jackson.core.JsonProcessingException;

import io.vertx.core.json.EncodeException;
import io.vertx.core.json.Json;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import josf.model.base.TraditionalTestCase;
import josf.model.gherkin.StepDefinition;
import josf.model.pageObjects.PageObjectModel;
import josf.model.testStep.TestStep;
import josf.util.Logger;
import josf.util.ObjectMapper;

import nl.sellavik.receivePorts.StepDefinitionController;
import nl.sellavik.receivePorts.VersionRoutes;
import nl.sellavik.receivePorts.pageObject.PageObjectController;
import nl.sellavik.testcases.traditional.TraditionalTestCaseRoutes;

public class MigrationData {
	boolean needsMigration;
	List<TraditionalTestCase> testCases;
	List<StepDefinition> stepDefinitions;
	List<PageObjectModel> pages;
	private Logger log = Logger.getLogger(MigrationData.class);
	
	/**
	 * Compared with step versions cut to major.minor and parsed as a double. For example,
	 * "3.1.4-SNAPSHOT" becomes "3.1.4", then "3.1", then 3.1. A missing version gives 0.0, which
	 * is in this list.
	 */
	private List<Double> versionsThatRequireMigration = List.of(0.0, 2.16, 2.17, 3.0, 3.1);

	public MigrationData() {
		testCases = new ArrayList<>();
		stepDefinitions = new ArrayList<>();
		pages = new ArrayList<>();
	}

	/**
	 * The streams below are lazy: the models are read here, but the filters and their logging only
	 * run at the collect calls. An item whose scan throws is logged and left out.
	 */
	public MigrationData scan(String projectId) {
		MigrationData result = new MigrationData();
		Stream<TraditionalTestCase> eligableTestCases = TraditionalTestCaseRoutes.readAll(projectId).stream().filter(testCase -> {
			log.debug("Scanning test case: " + testCase.title + ". ID: " + testCase.getId());
			try {
				Boolean hasStepsLegacy = testCase.steps != null && flattenAllSteps(testCase.steps).stream()
						.filter(hasMigratableWebActions()).count() > 0;
				// Postcondition steps are streamed as they are, without flattening, so steps
				// nested in groups there are not checked.
				Boolean postconditionLegacy = testCase.postCondition != null && Stream.of(testCase.postCondition.steps)
						.filter(hasMigratableWebActions()).count() > 0;
				return (hasStepsLegacy || postconditionLegacy);
			} catch (Exception e) {
				log.error("Error scanning test case", e);
				log.error(Json.encode(testCase));
				return false;
			}

		});

		Stream<StepDefinition> eligableStepDefinition = StepDefinitionController.readAllModels(projectId).stream()
				.filter(stepDefinition -> {
					log.debug("Scanning step definition: " + stepDefinition.text + ". ID: " + stepDefinition.id);
					try {
						return stepDefinition.gluecode.teststeps != null && flattenAllSteps(stepDefinition.gluecode.teststeps).stream()
								.filter(hasMigratableWebActions()).count() > 0;
					} catch (Exception e) {
						log.error("Error scanning step definition", e);
						log.error(Json.encode(stepDefinition));

						return false;
					}
				});

		Stream<PageObjectModel> eligablePages = PageObjectController.readAllModels(projectId).stream().filter(page -> {
			log.debug("Scanning page" + page.getTitle() + ". ID: " + page.getId());
			try {
				return page.getActionList().stream().filter(action -> {
					log.debug("action " + action.getTitle() + ". ID: " + action.getId());

					try {
						List<TestStep> steps = flattenAllSteps(action.getSteps());
						boolean hasMigratables = steps.stream().filter(hasMigratableWebActions()).count() > 0;
						return hasMigratables;
					} catch (Exception e1) {
						log.error("Error scanning page action");
						log.error(Json.encode(action));

						return false;
					}
				}).count() > 0;
			} catch (Exception e) {
				log.error("Error scanning page");
				log.error(Json.encode(page));

				return false;
			}
		});

		result.testCases = eligableTestCases.collect(Collectors.toList());
		result.stepDefinitions = eligableStepDefinition.collect(Collectors.toList());
		result.pages = eligablePages.collect(Collectors.toList());
		// True when at least one test case, step definition or page has a migratable step.
		result.needsMigration = !result.testCases.isEmpty() || !result.stepDefinitions.isEmpty()
				|| !result.pages.isEmpty();

		return result;
	}
	private List<TestStep> flattenAllSteps(TestStep[] steps) {
		return flattenAllSteps(Arrays.asList(steps));
	}
	/**
	 * Expands groups recursively. For each group, its nested steps come first, then its condition
	 * step when the condition type is "teststep", then the group step itself. A null list gives an
	 * empty result.
	 */
	private List<TestStep> flattenAllSteps(List<TestStep> steps) {
		List<TestStep> list = new ArrayList<>();
		if(steps == null) return list;
		
		for(TestStep step : steps) {
			if(isGroup(step)) {
				list.addAll(flattenAllSteps(step.testStepGroup.testSteps));
				if(step.testStepGroup.groupCondition != null && step.testStepGroup.groupCondition.conditionType.value.equals("teststep")) {
					try {
						// The condition is re-encoded to JSON and read back as a TestStep so it
						// can be checked like any other step.
						TestStep conditionalStep = ObjectMapper.getMapper().readValue(Json.encode(step.testStepGroup.groupCondition.condition),TestStep.class);
						list.add(conditionalStep);
					} catch (JsonProcessingException | EncodeException e) { 
						// a condition that cannot be read as a step is skipped
					}	
				}	
			}	
			list.add(step);
				
		}
		return list;
	}

	private boolean isGroup(TestStep step) {
		if(step == null)
			return false;
		return step.testStepGroup != null;
	}

	private Predicate<? super TestStep> hasMigratableWebActions() {
		return step -> {
			
			// A step counts only if its version is listed and lower than the running version.
			// Unversioned steps count whenever the running version is above 0.0.
			return versionsThatRequireMigration.contains(getStepVersion(step.version)) && getStepVersion(step.version) < getCurrentVersion();
		}; 
	}
	
	private Double getCurrentVersion() {
		String version = VersionRoutes.getImplementedVersion();
		// For example, "3.2.1-SNAPSHOT" becomes "3.2.1", then "3.2", then 3.2. A two-part version
		// is kept as is, and "3" parses to 3.0.
		if(version.indexOf("-") > -1) {
			version = version.substring(0, version.indexOf("-"));
		}
		version = (version.split("\\.").length == 3) ? version.substring(0, version.lastIndexOf(".")) : version;
		return Double.parseDouble(version);
	}
	
	private Double getStepVersion(String version) {
		if(version == null) return 0.0;
		if(version.indexOf("-") > -1) {
			version = version.substring(0, version.indexOf("-"));
		}
		version = (version.split("\\.").length == 3) ? version.substring(0, version.lastIndexOf(".")) : version;
		return Double.parseDouble(version);
	}

	public boolean isNeedsMigration() {
		return needsMigration;
	}

	public void setNeedsMigration(boolean needsMigration) {
		this.needsMigration = needsMigration;
	}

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
