/*
 * Scans a project for items that need maintenance: test cases, step definitions, page object
 * models with their actions and objects, data-driven storages and API requests. Each analyser
 * reads every item through the route or controller classes and collects reasons as
 * MaintenanceReason names. It wraps them in a MaintenanceObject only when at least one reason
 * applies, so clean items leave no entry. The usage checks for pages, storages and requests first
 * fetch all page object models, test cases and step definitions once, then pass those lists to
 * each usage lookup. The test-case check depends on playbookTags, which analyseTestcases refills
 * before it looks at any test case.
 */
package josf.analysis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import josf.model.apiModelling.Request;
import josf.model.base.TraditionalTestCase;
import josf.model.datadriven.DataDrivenStorage;
import josf.model.gherkin.StepDefinition;
import josf.model.pageObjects.ItemUsage;
import josf.model.pageObjects.PageObjectModel;
import josf.util.Logger;

import nl.sellavik.receivePorts.DataDrivenStorageController;
import nl.sellavik.receivePorts.PlayBookRoutes;
import nl.sellavik.receivePorts.StepDefinitionController;
import nl.sellavik.receivePorts.api.RequestRoutes;
import nl.sellavik.receivePorts.pageObject.PageObjectController;
import nl.sellavik.testcases.traditional.TraditionalTestCaseRoutes;

public class MaintenanceData {
	/**
	 * Result lists, one per item kind. They are empty on a new instance and are filled on the
	 * instance that scanAll returns.
	 */
	List<MaintenanceObject> testCases;
	List<MaintenanceObject> stepDefinitions;
	List<MaintenanceObject> pages;
	List<MaintenanceObject> datadriven;
	List<MaintenanceObject> api;

	/**
	 * Filled anew by readAllPlaybookTags at each scan of the test cases.
	 */
	private List<String> playbookTags = new ArrayList<>();
	
	private Logger log = Logger.getLogger(MaintenanceData.class);

	public MaintenanceData() {
		testCases = new ArrayList<>();
		stepDefinitions = new ArrayList<>();
		pages = new ArrayList<>();
		datadriven = new ArrayList<>();
		api = new ArrayList<>();

	}

	/**
	 * Builds and returns a fresh object rather than filling this one, so this instance's result
	 * lists stay unchanged. Its playbookTags are still refilled as a side effect of
	 * analyseTestcases.
	 */
	public MaintenanceData scanAll(String projectId) {
		MaintenanceData result = new MaintenanceData();
		result.testCases = analyseTestcases(projectId);
		result.stepDefinitions = analyseStepDefinitions(projectId);
		result.pages = analysePoms(projectId);
		result.datadriven = analyseStorages(projectId);
		result.api = analyseApiRequests(projectId);
		return result;
	}
	
	/**
	 * Clears the list first, so tags from an earlier scan or project do not linger. It then
	 * appends the inclusion tags of every playlist in every playbook, duplicates included.
	 */
	private void readAllPlaybookTags(String projectId) {
		log.info("Start scanning all playbook tags");
		playbookTags.clear();
		PlayBookRoutes.readAll(projectId).forEach(playbook -> {
			playbook.getPlayLists().forEach(playList -> {
				List<String> tags = playList.getInclusion().getTagList();
				playbookTags.addAll(tags);
			});
		});
	}

	public List<MaintenanceObject> analyseTestcases(String projectId) {
		log.info("Start with scanning testcases");
		// Must run before analyseTestcase, whose notInPlaybook check reads playbookTags.
		readAllPlaybookTags(projectId);
		List<MaintenanceObject> maintenanceTcs = new ArrayList<>();
		TraditionalTestCaseRoutes.readAll(projectId).forEach(testCase -> {
			// A null result means the test case needs no attention.
			MaintenanceObject maintenanceObject = analyseTestcase(testCase, projectId);  
			if (maintenanceObject != null) {
				maintenanceTcs.add(maintenanceObject);
			}
		});
		log.info("End of scanning testcases");
		return maintenanceTcs;
	}

	public List<MaintenanceObject> analyseStepDefinitions(String projectId) {
		log.info("Start with scanning stepdefs");

		List<MaintenanceObject> maintenanceStepdefs = new ArrayList<>();
		StepDefinitionController.readAllModels(projectId).forEach(stepDef -> {
			MaintenanceObject maintenanceObject = analyseStepDefinition(stepDef);
			
			if (maintenanceObject != null) {
				maintenanceStepdefs.add(maintenanceObject);
			}
		});
		
		log.info("End of scanning stepdefs");

		return maintenanceStepdefs;
	}

	public List<MaintenanceObject> analysePoms(String projectId) {
		log.info("Start with scanning POMS");

		// Synchronized because the parallel stream below adds to it from several threads. The
		// order of the results is therefore not fixed.
		List<MaintenanceObject> maintenancePoms = Collections.synchronizedList(new ArrayList<>());

		// Lists to prefetch to avoid repeated reads
		List<PageObjectModel> pageObjectModels = PageObjectController.readAllModels(projectId);
		List<TraditionalTestCase> testCases = TraditionalTestCaseRoutes.readAll(projectId);
		List<StepDefinition> stepDefinitions = StepDefinitionController.readAllModels(projectId);
		// Runs each page object model on a worker thread, and analysePom itself streams in
		// parallel too.
		pageObjectModels.parallelStream().forEach(pom -> {
			List<MaintenanceObject> maintenanceList = analysePom(pom, projectId, pageObjectModels, testCases, stepDefinitions);
			
			if (!maintenanceList.isEmpty()) {
				maintenancePoms.addAll(maintenanceList);
			}
		});
		log.info("End of scanning POMS");
		return maintenancePoms;
	}

	public List<MaintenanceObject> analyseStorages(String projectId) {
		log.info("Start with scanning storages");

		List<MaintenanceObject> maintenanceStorages = new ArrayList<>();

		// Lists to prefetch to avoid repeated reads
		List<PageObjectModel> pageObjectModels = PageObjectController.readAllModels(projectId);
		List<TraditionalTestCase> testCases = TraditionalTestCaseRoutes.readAll(projectId);
		List<StepDefinition> stepDefinitions = StepDefinitionController.readAllModels(projectId);
		DataDrivenStorageController.readAllModels(projectId).forEach(storage -> {
			MaintenanceObject maintenanceObject = analyseStorage(storage, projectId, pageObjectModels, testCases, stepDefinitions);
			
			if (maintenanceObject != null) {
				maintenanceStorages.add(maintenanceObject);
			}
		});
		log.info("End of scanning storages");
		return maintenanceStorages;
	}

	public List<MaintenanceObject> analyseApiRequests(String projectId) {
		log.info("Start with scanning api requests");

		List<MaintenanceObject> maintenanceRequests = new ArrayList<>();

		// Lists to prefetch to avoid repeated reads
		List<PageObjectModel> pageObjectModels = PageObjectController.readAllModels(projectId);
		List<TraditionalTestCase> testCases = TraditionalTestCaseRoutes.readAll(projectId);
		List<StepDefinition> stepDefinitions = StepDefinitionController.readAllModels(projectId);
		RequestRoutes.readAllModelsV3(projectId).forEach(request -> {
			MaintenanceObject maintenanceObject = ananlyseApiRequest(request, projectId, pageObjectModels, testCases, stepDefinitions);
			if (maintenanceObject != null) {
				maintenanceRequests.add(maintenanceObject);
			}		
			
		});
		
		log.info("End of scanning api requests");

		return maintenanceRequests;
	}

	private MaintenanceObject analyseTestcase(TraditionalTestCase testcase, String projectId) {
		if(testcase == null) {
			return null;
		}
		
		List<String> reasons = new ArrayList<>();
		// A missing tag array and an empty one are treated alike.
		if(isNullOrEmpty(testcase.tags)) {
			reasons.add(MaintenanceReason.noTag.toString());
		}
		if(isNullOrEmpty(testcase.steps)) {
			reasons.add(MaintenanceReason.empty.toString());
		}
		// Only checked when tags exist, so an untagged test case gets noTag but never
		// notInPlaybook. Example: tags ["smoke","login"] against playbook tags ["regression"] adds
		// notInPlaybook, while playbook tags ["login"] add nothing.
		if(!isNullOrEmpty(testcase.tags)&&Arrays.stream(testcase.tags).noneMatch(playbookTags::contains)) {
			reasons.add(MaintenanceReason.notInPlaybook.toString());
		}
		
		// Example: a test case with no tags and no steps yields the reasons [noTag, empty] under
		// the label "Test case".
		return reasons.isEmpty() ? null : new MaintenanceObject(testcase.id, "Test case", testcase.title, reasons);
	}

	private MaintenanceObject analyseStepDefinition(StepDefinition stepdef) {
		List<String> reasons = new ArrayList<>();
		// Step definitions are only checked for empty glue code; their usage is not checked.
		if(isNullOrEmpty(stepdef.gluecode.teststeps)) {
			reasons.add(MaintenanceReason.empty.toString());
		}

		return reasons.isEmpty() ? null : new MaintenanceObject(stepdef.id, "Step definition", stepdef.text, reasons);
	}

	private List<MaintenanceObject> analysePom(PageObjectModel pom, String projectId, List<PageObjectModel> pageObjectModels, List<TraditionalTestCase> testCases, List<StepDefinition> stepDefinitions) {
		// Flagged empty only when both lists are empty, and then the usage checks are skipped. A
		// page with actions but no objects is not flagged empty.
		if (pom.getActionList().isEmpty() && pom.getObjectList().isEmpty()) {
			return List.of(new MaintenanceObject(pom.getId(), "Page Object Model", pom.getTitle(), List.of(MaintenanceReason.empty.toString())));
		} else {
			// The other branch returns one entry per unused action or object, each with the single
			// reason notUsed.
			List<MaintenanceObject> maintenances = Collections.synchronizedList(new ArrayList<>());

			//Page actions
			// Find actions that are not used
			pom.getActionList().parallelStream()
					.filter(action -> PageObjectController.collectPageItemUsage(action.getId(), "pageActions", pageObjectModels, testCases, stepDefinitions).isEmpty())
					.forEach(action ->
					maintenances.add(new MaintenanceObject(action.getId(), "Page action", action.getTitle(), List.of(MaintenanceReason.notUsed.toString())))
					);

			//Page objects
			// Find objects that are not used
			pom.getObjectList().parallelStream()
					.filter(object -> PageObjectController.collectPageItemUsage(object.getId(), "pageObjects", pageObjectModels, testCases, stepDefinitions).isEmpty())
					.forEach(object ->
					maintenances.add(new MaintenanceObject(object.getId(), "Page object", object.getTitle(), List.of(MaintenanceReason.notUsed.toString())))
					);

			// An empty list here means every action and object is used somewhere, and analysePoms
			// then adds nothing.
			return maintenances;
		}
	}

	private MaintenanceObject analyseStorage(DataDrivenStorage dd, String projectId, List<PageObjectModel> pageObjectModels, List<TraditionalTestCase> testCases, List<StepDefinition> stepDefinitions) {
		List<String> reasons = new ArrayList<>();

		// Empty check
		if (isNullOrEmpty(dd.getVariableRunDataList())) {
			// A missing run data list and an empty one both count as empty.
			reasons.add(MaintenanceReason.empty.toString());
		}

		// Usage check
		List<ItemUsage> usageList = DataDrivenStorageController.getSheetUsages(dd.getId(), pageObjectModels, testCases, stepDefinitions);
		// Checked separately from the empty check, so one storage can carry both empty and
		// notUsed.
		if (usageList.isEmpty()) {
			reasons.add(MaintenanceReason.notUsed.toString());
		}

		return reasons.isEmpty() ? null : new MaintenanceObject(dd.getId(), "Data Storage", dd.getTitle(), reasons);
	}

	private MaintenanceObject ananlyseApiRequest(Request request, String projectId, List<PageObjectModel> pageObjectModels, List<TraditionalTestCase> testCases, List<StepDefinition> stepDefinitions) {
		List<String> reasons = new ArrayList<>();


		// Usage check
		List<ItemUsage> usageListRequests = RequestRoutes.getRequestUsages(request.id, pageObjectModels, testCases, stepDefinitions);
		// Usage is the only check for requests, so notUsed is the only reason they can get.
		if (usageListRequests.size() == 0) {
			reasons.add(MaintenanceReason.notUsed.toString());
		}

		return reasons.isEmpty() ? null : new MaintenanceObject(request.id, "Api Request", request.title, reasons);
	}

	/**
	 * True for a null array and for a zero-length one.
	 */
	private boolean isNullOrEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
	
	/**
	 * Holds scan results only on the instance returned by scanAll; the other getters behave the
	 * same way.
	 */
	public List<MaintenanceObject> getTestCases() {
		return testCases;
	}

	public void setTestCases(List<MaintenanceObject> testCases) {
		this.testCases = testCases;
	}

	public List<MaintenanceObject> getStepDefinitions() {
		return stepDefinitions;
	}

	public void setStepDefinitions(List<MaintenanceObject> stepDefinitions) {
		this.stepDefinitions = stepDefinitions;
	}

	public List<MaintenanceObject> getPages() {
		return pages;
	}

	public void setPages(List<MaintenanceObject> pages) {
		this.pages = pages;
	}

	public List<MaintenanceObject> getDatadriven() {
		return datadriven;
	}

	public void setDatadriven(List<MaintenanceObject> datadriven) {
		this.datadriven = datadriven;
	}

	public List<MaintenanceObject> getApi() {
		return api;
	}

	public void setApi(List<MaintenanceObject> api) {
		this.api = api;
	}

}
