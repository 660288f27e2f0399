package josf.model.gherkin;

import java.util.ArrayList;
import java.util.List;

import josf.model.testStep.TestStep;

/**
 * The steps one step definition ran within a scenario.
 */
public class StepDefinitionRunData {
    public List<TestStep> steps = new ArrayList<>();
}
