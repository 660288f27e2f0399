package josf.model.gherkin;

import josf.model.testStep.TestStep;

/**
 * The test steps a step definition runs.
 */
public class Gluecode {
    public TestStep[] teststeps = new TestStep[0];
}
