package josf.model.testStep;

import lombok.ToString;

/**
 * conditionType.value is "datasheet" (the group runs once per row, each run kept in
 * listOfIterations) or "teststep" (condition holds the step that decides).
 */
@ToString
public class GroupCondition {
    public ConditionType conditionType = new ConditionType();
    public Object condition;
    public TrackingGroup[] listOfIterations;
}
