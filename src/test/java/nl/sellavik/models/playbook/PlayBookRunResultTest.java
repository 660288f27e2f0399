/*
 * Checks how PlayBookRunResult ranks and counts a play book run built from JSON. The helpers
 * splice test cases and features into a single playlist run and read it into a PlayBookRun with
 * the project's ObjectMapper. That run is handed to the PlayBookRunResult constructor, whose
 * result and counts the tests compare.
 */
package nl.sellavik.models.playbook;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import josf.action.Status;
import josf.model.base.PlayBookRun;
import josf.util.ObjectMapper;

import org.junit.jupiter.api.Test;

class PlayBookRunResultTest {

    private static PlayBookRunResult result(String testCases, String features) throws IOException {
        // testCases and features are comma-separated JSON fragments placed inside the two arrays,
        // so an empty string gives an empty array.
        String run = "{\"playListRuns\":[{\"name\":\"list\",\"testCases\":[" + testCases + "],\"features\":[" + features + "]}]}";
        return new PlayBookRunResult(ObjectMapper.getMapper().readValue(run, PlayBookRun.class));
    }

    private static PlayBookRunResult result(String testCases) throws IOException {
        return result(testCases, "");
    }

    /**
     * steps is raw JSON, so a caller may pass an array or null.
     */
    private static String testCase(String steps) {
        return "{\"id\":\"t\",\"steps\":" + steps + "}";
    }

    @Test
    void theWorstStepRanksTheRunAndSkipsAloneGiveSkip() throws IOException {
        // A SKIP beside a PASS does not lower the result.
        assertEquals(Status.PASS, result(testCase("[{\"result\":\"PASS\"},{\"result\":\"SKIP\"}]")).getResult());
        // SKIP and UNDEFINED together still give SKIP, so an undefined step does not outrank a
        // skip.
        assertEquals(Status.SKIP, result(testCase("[{\"result\":\"SKIP\"},{\"result\":\"UNDEFINED\"}]")).getResult());
        assertEquals(Status.WARNING, result(testCase("[{\"result\":\"PASS\"},{\"result\":\"WARNING\"}]")).getResult());
        // A failing step inside a feature scenario ranks the whole run as FAIL, even though the
        // only test case passes.
        String scenario = "{\"title\":\"f\",\"scenarios\":[{\"title\":\"s\",\"stepDefinitionRunDatas\":[{\"steps\":[{\"result\":\"FAIL\"}]}]}]}";
        assertEquals(Status.FAIL, result(testCase("[{\"result\":\"PASS\"}]"), scenario).getResult());
    }

    @Test
    void datasheetIterationsCountInsteadOfTheGroupingStep() throws IOException {
        // The first %s fills the grouping step's own result; the second fills the result of the
        // step in the second iteration.
        String group = "[{\"result\":\"%s\",\"testStepGroup\":{\"groupCondition\":{\"conditionType\":{\"value\":\"datasheet\"},"
                + "\"listOfIterations\":[{\"testSteps\":[{\"result\":\"PASS\"}]},{\"testSteps\":[{\"result\":\"%s\"}]}]}}}]";
        // In a datasheet group the iteration steps decide the result, not the group step. A
        // passing group step with a failing iteration gives FAIL, and a failing group step with
        // passing iterations gives PASS.
        assertEquals(Status.FAIL, result(testCase(String.format(group, "PASS", "FAIL"))).getResult());
        assertEquals(Status.PASS, result(testCase(String.format(group, "FAIL", "PASS"))).getResult());
    }

    @Test
    void aFailingPostConditionRaisesTheResultOnlyAboveWarning() throws IOException {
        String withPost = "{\"id\":\"t\",\"steps\":[{\"result\":\"PASS\"}],\"postCondition\":{\"failOnError\":%s,\"steps\":[{\"result\":\"%s\"}]}}";
        // Only a failOnError post condition whose step fails raises the result, and a lower-case
        // fail counts. A WARNING, or a failure without failOnError, leaves PASS.
        assertEquals(Status.FAIL, result(String.format(withPost, "true", "fail")).getResult());
        assertEquals(Status.PASS, result(String.format(withPost, "true", "WARNING")).getResult());
        assertEquals(Status.PASS, result(String.format(withPost, "false", "FAIL")).getResult());
    }

    @Test
    void countsTestsFailuresAndSkips() throws IOException {
        String feature = "{\"title\":\"f\",\"scenarios\":[]}";
        PlayBookRunResult counted = result(testCase("[{\"result\":\"WARNING\"},{\"result\":\"FAIL\"}]") + ","
                + testCase("[{\"result\":\"PASS\"}]") + ",{\"id\":\"s\",\"skip\":true,\"steps\":[{\"result\":\"SKIP\"}]}", feature);
        // The three test cases and the one feature add up to four tests, even though the feature
        // has no scenarios.
        assertEquals(4, counted.getTestCount());
        // The first test case counts as one failure, although it also holds a WARNING step.
        assertEquals(1, counted.getFailCount());
        // The test case marked skip is the single skip.
        assertEquals(1, counted.getSkipCount());
    }

    @Test
    void emptyUndefinedAndMissingStepResultsNeitherRankNorFail() throws IOException {
        // Empty and lower-case undefined results are passed over, and a test case whose steps are
        // null must neither throw nor fail.
        PlayBookRunResult counted = result(testCase("[{\"result\":\"\"},{\"result\":\"undefined\"},{\"result\":\"PASS\"}]") + "," + testCase("null"));
        assertEquals(Status.PASS, counted.getResult());
        assertEquals(0, counted.getFailCount());
    }
}
