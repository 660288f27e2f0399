package josf.model.testStep;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import lombok.ToString;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The steps of one iteration of a datasheet group.
 */
@ToString
public class TrackingGroup {
    public TestStep[] testSteps = new TestStep[0];

    /**
     * Every other property of the stored JSON, kept so that a run read and written again loses none.
     */
    @JsonAnyGetter
    @JsonAnySetter
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();
}
