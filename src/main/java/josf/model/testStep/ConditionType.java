package josf.model.testStep;

import lombok.ToString;

@ToString
public class ConditionType {
    public String value;
}
