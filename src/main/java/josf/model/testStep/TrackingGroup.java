package josf.model.testStep;

import lombok.ToString;

/**
 * The steps of one iteration of a datasheet group.
 */
@ToString
public class TrackingGroup {
    public TestStep[] testSteps = new TestStep[0];
}
