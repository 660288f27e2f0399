package josf.model.testStep;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import lombok.ToString;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * conditionType.value is "datasheet" (the group runs once per row, each run kept in
 * listOfIterations) or "teststep" (condition holds the step that decides).
 */
@ToString
public class GroupCondition {
    public ConditionType conditionType = new ConditionType();
    public Object condition;
    public TrackingGroup[] listOfIterations;

    /**
     * Every other property of the stored JSON, kept so that a run read and written again loses none.
     */
    @JsonAnyGetter
    @JsonAnySetter
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();
}
