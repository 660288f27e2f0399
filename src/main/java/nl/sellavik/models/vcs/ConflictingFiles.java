/*
 * Groups files left in conflict by the kind of project artefact they are, so a caller can present
 * and resolve them category by category. Most categories hold a list, while environment, settings
 * and project file hold one ResolveFile each. The class only stores what it is given and does no
 * grouping itself.
 */
package nl.sellavik.models.vcs;

import java.util.List;

public class ConflictingFiles {
  /**
   * Every field starts as null and stays null until its setter runs; nothing here turns an unset
   * category into an empty list.
   */
  List<ResolveFile> testcases;
  List<ResolveFile> certificates;
  List<ResolveFile> features;
  List<ResolveFile> stepDefinitions;
  List<ResolveFile> playBooks;
  List<ResolveFile> pageObjectModels;
  /**
   * A single ResolveFile rather than a list, as with settings and projectFile; it is null when
   * none was set.
   */
  ResolveFile environment;
  List<ResolveFile> dataDrivenStorages;
  List<ResolveFile> apis;
  ResolveFile settings;
  List<ResolveFile> browserList;
  List<ResolveFile> seleniumSettings;
  ResolveFile projectFile;
  List<ResolveFile> otherFileTypes;

  /**
   * Getters hand out the stored list itself, so changes made through a returned list are visible
   * in this object.
   */
  public List<ResolveFile> getTestcases() {
    return testcases;
  }

  /**
   * Setters keep the given reference as is, so later changes to the caller's list show up here
   * too.
   */
  public void setTestcases(List<ResolveFile> testcases) {
    this.testcases = testcases;
  }

  public List<ResolveFile> getCertificates() {
    return certificates;
  }

  public void setCertificates(List<ResolveFile> certificates) {
    this.certificates = certificates;
  }

  public List<ResolveFile> getFeatures() {
    return features;
  }

  public void setFeatures(List<ResolveFile> features) {
    this.features = features;
  }

  public List<ResolveFile> getStepDefinitions() {
    return stepDefinitions;
  }

  public void setStepDefinitions(List<ResolveFile> stepDefinitions) {
    this.stepDefinitions = stepDefinitions;
  }

  public List<ResolveFile> getPlayBooks() {
    return playBooks;
  }

  public void setPlayBooks(List<ResolveFile> playBooks) {
    this.playBooks = playBooks;
  }

  public List<ResolveFile> getPageObjectModels() {
    return pageObjectModels;
  }

  public void setPageObjectModels(List<ResolveFile> pageObjectModels) {
    this.pageObjectModels = pageObjectModels;
  }

  public ResolveFile getEnvironment() {
    return environment;
  }

  public void setEnvironment(ResolveFile environment) {
    this.environment = environment;
  }

  public List<ResolveFile> getDataDrivenStorages() {
    return dataDrivenStorages;
  }

  public void setDataDrivenStorages(List<ResolveFile> dataDrivenStorages) {
    this.dataDrivenStorages = dataDrivenStorages;
  }

  public List<ResolveFile> getApis() {
    return apis;
  }

  public void setApis(List<ResolveFile> apis) {
    this.apis = apis;
  }

  public ResolveFile getSettings() {
    return settings;
  }

  public void setSettings(ResolveFile settings) {
    this.settings = settings;
  }

  public List<ResolveFile> getBrowserList() {
    return browserList;
  }

  public void setBrowserList(List<ResolveFile> browserList) {
    this.browserList = browserList;
  }

  public List<ResolveFile> getSeleniumSettings() {
    return seleniumSettings;
  }

  public void setSeleniumSettings(List<ResolveFile> seleniumSettings) {
    this.seleniumSettings = seleniumSettings;
  }

  public ResolveFile getProjectFile() {
    return projectFile;
  }

  public void setProjectFile(ResolveFile projectFile) {
    this.projectFile = projectFile;
  }

  public List<ResolveFile> getOtherFileTypes() {
    return otherFileTypes;
  }

  public void setOtherFileTypes(List<ResolveFile> otherFileTypes) {
    this.otherFileTypes = otherFileTypes;
  }
}
