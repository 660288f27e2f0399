package josf.model.base;

import josf.model.testStep.TestStep;

public class PostCondition {
    public boolean failOnError;
    public TestStep[] steps = new TestStep[0];
}
