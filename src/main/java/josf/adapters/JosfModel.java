/*
 * Holds an in-memory snapshot of one project's workspace: the project, its WebDriver settings,
 * environments and variables, and maps of API hosts, resources, requests, page object models,
 * playbooks, files, data-driven storages, test cases, features and step definitions. Every map
 * starts empty, while the project, the driver settings and the three lists stay null until code in
 * this package assigns the fields directly. There are no setters, and each getter hands out the
 * live collection, so callers fill and change the model by mutating what they get back.
 */
package josf.adapters;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import josf.model.apiModelling.Host;
import josf.model.apiModelling.Request;
import josf.model.apiModelling.Resource;
import josf.model.base.Playbook;
import josf.model.base.TraditionalTestCase;
import josf.model.datadriven.DataDrivenStorage;
import josf.model.environments.EnvironmentVariableModel;
import josf.model.environments.EnvironmentsModel;
import josf.model.environments.VariablesModel;
import josf.model.gherkin.Feature;
import josf.model.gherkin.StepDefinition;
import josf.model.pageObjects.PageObjectModel;
import josf.model.settings.WebDriversConfig;
import josf.storage.workspace.ProjectModel;

public class JosfModel {
	ProjectModel project;
	WebDriversConfig webDriversConfig;
	/**
	 * Created empty at declaration, like stepDefinitionMap, so it is never null even though the
	 * constructor skips it.
	 */
	Map<Path, File> certificateMap = new HashMap<>();
	/**
	 * These three lists are never initialised here, so their getters return null until the fields
	 * are assigned.
	 */
	List<EnvironmentsModel> environments;
	List<VariablesModel> variables;
	List<EnvironmentVariableModel> environmentVariableValues;
	Map<Path, Host> hostMap;
	Map<Path, Resource> resourceMap;
	Map<Path, Request> requestMap;
	/**
	 * The only map keyed by String rather than by Path, so lookups need the key form its filler
	 * uses.
	 */
	Map<String, PageObjectModel> pageObjectModelMap;
	Map<Path, Playbook> playbookMap;
	Map<Path, File> fileRepositoryMap;
	Map<Path, DataDrivenStorage> datadrivenStorageMap;
	Map<Path, TraditionalTestCase> testCaseMap;
	Map<Path, Feature> featureMap;
	Map<Path, StepDefinition> stepDefinitionMap = new HashMap<>();

	/**
	 * Creates the remaining empty maps.
	 */
	public JosfModel() {
		featureMap = new HashMap<>();
		testCaseMap = new HashMap<>();
		datadrivenStorageMap = new HashMap<>();
		fileRepositoryMap = new HashMap<>();
		playbookMap = new HashMap<>();
		pageObjectModelMap = new HashMap<>();
		requestMap = new HashMap<>();
		resourceMap = new HashMap<>();
		hostMap = new HashMap<>();

	}

	/**
	 * @return the project
	 */
	public ProjectModel getProject() {
		return project;
	}

	/**
	 * @return the webDriversConfig
	 */
	public WebDriversConfig getWebDriversConfig() {
		return webDriversConfig;
	}

	/**
	 * @return the certificateMap
	 */
	public Map<Path, File> getCertificateMap() {
		// Returns the map itself, not a copy, so entries put by a caller are seen by every other
		// holder of this model.
		return certificateMap;
	}

	/**
	 * @return the environments
	 */
	public List<EnvironmentsModel> getEnvironments() {
		return environments;
	}

	/**
	 * @return the variables
	 */
	public List<VariablesModel> getVariables() {
		return variables;
	}

	/**
	 * @return the environmentVariableValues
	 */
	public List<EnvironmentVariableModel> getEnvironmentVariableValues() {
		return environmentVariableValues;
	}

	/**
	 * @return the hostMap
	 */
	public Map<Path, Host> getHostMap() {
		return hostMap;
	}

	/**
	 * @return the resourceMap
	 */
	public Map<Path, Resource> getResourceMap() {
		return resourceMap;
	}

	/**
	 * @return the requestMap
	 */
	public Map<Path, Request> getRequestMap() {
		return requestMap;
	}

	/**
	 * @return the pageObjectModelMap
	 */
	public Map<String, PageObjectModel> getPageObjectModelMap() {
		return pageObjectModelMap;
	}

	/**
	 * @return the playbookMap
	 */
	public Map<Path, Playbook> getPlaybookMap() {
		return playbookMap;
	}

	/**
	 * @return the fileRepositoryMap
	 */
	public Map<Path, File> getFileRepositoryMap() {
		return fileRepositoryMap;
	}

	/**
	 * @return the datadrivenStorageMap
	 */
	public Map<Path, DataDrivenStorage> getDatadrivenStorageMap() {
		return datadrivenStorageMap;
	}

	/**
	 * @return the testCaseMap
	 */
	public Map<Path, TraditionalTestCase> getTestCaseMap() {
		return testCaseMap;
	}

	/**
	 * @return the featureMap
	 */
	public Map<Path, Feature> getFeatureMap() {
		return featureMap;
	}

	/**
	 * @return the stepDefinitionMap
	 */
	public Map<Path, StepDefinition> getStepDefinitionMap() {
		return stepDefinitionMap;
	}

}
