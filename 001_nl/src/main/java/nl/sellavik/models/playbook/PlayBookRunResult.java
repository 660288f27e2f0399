package nl.sellavik.models.playbook;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;

import josf.action.Status;
import josf.model.base.PlayBookRun;
import josf.model.base.PostCondition;
import josf.model.testStep.GroupCondition;
import josf.model.testStep.TestStep;
import josf.model.testStep.TrackingGroup;

/**
 * The overall status of a run is the step status with the highest ordinal, so it depends on the
 * declaration order of Status.
 */
public class PlayBookRunResult {
  String id;
  String playBookId;
  String name;
  String description;
  String dateTimeStamp;
  String endDateTimeStamp;
  Status result;
  private boolean allSkipped = true;

  public PlayBookRunResult() {
  }

  public PlayBookRunResult(PlayBookRun run) {
    this.id = run.id;
    this.playBookId = run.playBookId;
    this.name = run.name;
    this.description = run.description;
    this.dateTimeStamp = run.dateTimeStamp;
    this.endDateTimeStamp = run.endDateTimeStamp;
    // This must be set before any step is processed, because every comparison reads result's
    // ordinal.
    this.result = Status.UNDEFINED;

    // Test case steps are counted first. A post-condition then raises result only if it ranks
    // above WARNING and above the current result.
    run.playListRuns.forEach(list ->
        list.testCases.forEach(testcase -> {
          if (testcase.steps != null) {
            Arrays.asList(testcase.steps).forEach(this::processStep);
          }

          if (testcase.postCondition != null && testcase.postCondition.failOnError) {
            Status postConditionLevel = getResultLevelPostCondition(testcase.postCondition);
            int postConditionFailed = postConditionLevel.compareTo(Status.WARNING);

            int compared = postConditionLevel.compareTo(result);
            if (postConditionFailed > 0 && compared > 0) {
              result = postConditionLevel;
            }
          }
        })
    );

    // Feature scenario steps go through the same processStep, so both sources feed one maximum.
    run.playListRuns.forEach(list ->
        list.features.forEach(feature ->
            feature.scenarios.forEach(scenario ->
                scenario.stepDefinitionRunDatas.forEach(stepdefs -> {
                  if (stepdefs.steps != null) {
                    stepdefs.steps.forEach(this::processStep);
                  }
                })
            )
        )
    );

    // A run in which no step was counted stays UNDEFINED and is reported as SKIP.
    if (allSkipped && result == Status.UNDEFINED) {
      result = Status.SKIP;
    }
  }

  public static Status getResultLevelPostCondition(PostCondition postCondition) {
    if (postCondition == null) {
      return Status.UNDEFINED;
    }

    // Picks the highest status among steps that have a result. The name is upper-cased first, and
    // an unknown name makes valueOf throw IllegalArgumentException.
    Optional<Status> sorted = Stream.of(postCondition.steps)
        .filter(step -> step.result != null)
        .map(step -> Status.valueOf(step.result.toUpperCase()))
        .max(Comparator.comparingInt(Enum::ordinal));

    return sorted.isPresent() ? sorted.get() : Status.UNDEFINED;
  }

  private void processStep(TestStep step) {
    // Datasheet groups are expanded, so the steps of every iteration count towards the result.
    GroupCondition optionalCondition = step.testStepGroup != null ? step.testStepGroup.groupCondition : null;
    if (optionalCondition != null
        && "datasheet".equals(optionalCondition.conditionType.value)
        && optionalCondition.listOfIterations != null
    ) {
      Arrays.asList(optionalCondition.listOfIterations).forEach(this::processTrackingGroup);
    } else {
      resultExtraction().accept(Arrays.asList(step));
    }
  }

  private void processTrackingGroup(TrackingGroup trackingGroup) {
    resultExtraction().accept(Arrays.asList(trackingGroup.testSteps));
  }

  private Consumer<? super List<TestStep>> resultExtraction() {
    return (Consumer<List<TestStep>>) steps ->
        steps.stream()
            .filter(step -> {
              if (step.result == null) {
                return false;
              }

              // Steps that are undefined (in any case) or SKIP are left out. Here valueOf takes
              // the name as is, so it must match the constant exactly.
              return !step.result.equalsIgnoreCase("undefined")
                  && !Status.valueOf(step.result).equals(Status.SKIP);
            })
            .forEach(step -> {

              if (!Status.valueOf(step.result).equals(Status.SKIP)) {
                this.allSkipped = false;
              }

              // Keeps the maximum by ordinal.
              if (Status.valueOf(step.result).ordinal() > result.ordinal()) {
                result = Status.valueOf(step.result);
              }
            }
        );
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPlayBookId() {
    return playBookId;
  }

  public void setPlayBookId(String playBookId) {
    this.playBookId = playBookId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDateTimeStamp() {
    return dateTimeStamp;
  }

  public void setDateTimeStamp(String dateTimeStamp) {
    this.dateTimeStamp = dateTimeStamp;
  }

  public String getEndDateTimeStamp() {
    return endDateTimeStamp;
  }

  public void setEndDateTimeStamp(String endDateTimeStamp) {
    this.endDateTimeStamp = endDateTimeStamp;
  }

  public Status getResult() {
    return result;
  }

  public void setResult(Status result) {
    this.result = result;
  }
}
