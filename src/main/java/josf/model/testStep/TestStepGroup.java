package josf.model.testStep;

import lombok.ToString;

@ToString
public class TestStepGroup {
    public TestStep[] testSteps = new TestStep[0];
    public GroupCondition groupCondition;
}
