/*
 * Condenses a playbook run into one overall status plus counts of tests, skips and failures. When
 * the run has play list runs, the constructor copies the run's identity fields and then walks each
 * test case and feature scenario. Each step goes through processStep, which expands datasheet
 * iterations and hands step lists to the consumer built by resultExtraction. That consumer and the
 * post-condition check share the mutable result and allSkipped fields, raising result to the
 * highest status seen, where a later enum constant ranks higher. The three counts are computed
 * afterwards in separate passes over the same play list runs.
 */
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
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class PlayBookRunResult {

    String id;
    String playBookId;
    String name;
    String description;
    String dateTimeStamp;
    String endDateTimeStamp;
    /**
     * Set to UNDEFINED by the run constructor and afterwards only ever raised by ordinal; the
     * no-argument constructor leaves it null.
     */
    Status result;
    boolean isCLIRun = false;
    long testCount = 0;
    long failCount = 0;
    long skipCount = 0;
    /**
     * Stays true until a step with a non-empty result other than undefined or SKIP is seen, so a
     * run with no such step falls back to SKIP unless something else raised the result.
     */
    private boolean allSkipped = true;

    public PlayBookRunResult() {
    }

    public PlayBookRunResult(PlayBookRun playBookRun) {

        this.id = playBookRun.id;
        this.playBookId = playBookRun.playBookId;
        this.name = playBookRun.name;
        this.description = playBookRun.description;
        this.dateTimeStamp = playBookRun.dateTimeStamp;
        this.endDateTimeStamp = playBookRun.endDateTimeStamp;
        this.result = Status.UNDEFINED;

        // Without play list runs the result stays UNDEFINED and all three counts stay zero.
        if (playBookRun.playListRuns != null) {
            playBookRun.playListRuns.forEach(playListRun -> {
                playListRun.testCases.forEach(testcase -> {
                    if (testcase.steps != null) {
                        Arrays.asList(testcase.steps).forEach(this::processStep);
                    }
                    // Enum compareTo returns the ordinal difference, so if WARNING had ordinal 3
                    // and the worst post-condition step had ordinal 4, the check gives 1 and that
                    // status replaces any lower result.
                    if (testcase.postCondition != null && testcase.postCondition.failOnError) {
                        Status postConditionLevel = getResultLevelPostCondition(testcase.postCondition);
                        int postConditionFailed = postConditionLevel.compareTo(Status.WARNING);
                        if (postConditionFailed > 0) {
                            int resultCheck = postConditionLevel.compareTo(this.result);
                            if (resultCheck > 0) {
                                this.result = postConditionLevel;
                            }
                        }
                    }
                });
            });
            // Features are handled after test cases, but the result only moves upward and
            // allSkipped only turns false, so this order does not change the outcome.
            playBookRun.playListRuns.forEach(playListRun -> {
                playListRun.features.forEach(feature -> {
                    feature.scenarios.forEach(scenario -> {
                        scenario.stepDefinitionRunDatas.forEach(stepDefinitionRunData -> {
                            if (stepDefinitionRunData.steps != null) {
                                stepDefinitionRunData.steps.forEach(this::processStep);
                            }
                        });
                    });
                });
            });
            // A post-condition can raise the result while allSkipped is still true, and in that
            // case the raised status is kept.
            if (allSkipped && result == Status.UNDEFINED) {
                result = Status.SKIP;
            }

            // Each test case and each feature counts as one test; for example, 3 test cases and 2
            // features across the runs give 5.
            testCount = playBookRun.playListRuns.stream()
                    .map(playListRun -> playListRun.testCases.size() + playListRun.features.size())
                    .reduce(0, (a, b) -> a + b);

            // Only test cases flagged skip are counted; features never add to this count.
            skipCount = playBookRun.playListRuns.stream()
                    .map(playListRun -> playListRun.testCases.stream().filter(t -> t.skip).count())
                    .reduce(0L, (a, b) -> a + b);

            // A test case counts once if any of its steps has a non-empty result ranking above
            // SKIP; this pass uppercases the result before matching, and features are not counted.
            failCount = playBookRun.playListRuns.stream()
                    .map(playListRun -> playListRun.testCases.stream()
                            .filter(t -> t.steps != null && Stream.of(t.steps).filter(s -> s.result != null && !"".equals(s.result)).filter(s -> Status.valueOf(s.result.toUpperCase()).ordinal() > Status.SKIP.ordinal()).count() > 0).count()
                    ).reduce(0L, (a, b) -> a + b);
        }
    }

    /**
     * Returns the highest-ranked status among the steps that have a result, uppercased before
     * matching, or UNDEFINED when the post-condition is null or no step has a result.
     */
    public static Status getResultLevelPostCondition(PostCondition postCondition) {
        if (postCondition == null) return Status.UNDEFINED;

        Optional<Status> highest = Stream.of(postCondition.steps)
                .filter(step -> step.result != null)
                .map(step -> Status.valueOf(step.result.toUpperCase()))
                .max(Comparator.comparingInt(Enum::ordinal));

        return highest.isPresent() ? highest.get() : Status.UNDEFINED;
    }

    private void processStep(TestStep step) {

        // A step outside any group, or in a group without a condition, is processed as a single
        // plain step.
        GroupCondition optionalCondition = step.testStepGroup != null ? step.testStepGroup.groupCondition : null;

        // datasheet-driven groups carry their results per iteration
        if (optionalCondition != null && "datasheet".equals(optionalCondition.conditionType.value) &&
                optionalCondition.listOfIterations != null) {
            Arrays.asList(optionalCondition.listOfIterations).forEach(this::processTrackingGroup);
        } else {
            this.resultExtraction().accept(Arrays.asList(step));
        }
    }

    private void processTrackingGroup(TrackingGroup trackingGroup) {
        this.resultExtraction().accept(Arrays.asList(trackingGroup.testSteps));
    }

    /**
     * Each consumer writes back into this object's result and allSkipped; SKIP steps are filtered
     * out before the loop, so they neither clear allSkipped nor change the result.
     */
    private Consumer<? super List<TestStep>> resultExtraction() {

        // valueOf is case-sensitive here. A result that does not exactly match a constant, other
        // than an empty one or "undefined", throws IllegalArgumentException.
        return steps -> steps.stream()
                .filter(step -> step.result != null && !step.result.isEmpty() && !step.result.equalsIgnoreCase("undefined"))
                .filter(step -> !Status.valueOf(step.result).equals(Status.SKIP))
                .forEach(step -> {

                    if (!Status.valueOf(step.result).equals(Status.SKIP)) {
                        this.allSkipped = false;
                    }

                    // Keeps the maximum by ordinal; for example, a step at ordinal 2 replaces a
                    // current ordinal 0, and a later step at ordinal 1 leaves it at 2.
                    if (Status.valueOf(step.result).ordinal() > this.result.ordinal()) {
                        this.result = Status.valueOf(step.result);
                    }

                });
    }
}
