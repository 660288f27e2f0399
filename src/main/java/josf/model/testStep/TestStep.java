package josf.model.testStep;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import lombok.ToString;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One step. referenceType names what the step uses (pageActions, pageObjects, dataDrivenStorages
 * or apiRequests) and referenceId which one.
 */
@ToString
public class TestStep {
    public String result;
    public String version;
    public String screenshot;
    public String referenceType;
    public String referenceId;
    public TestStepGroup testStepGroup;

    /**
     * Every other property of the stored JSON, kept so that a run read and written again loses none.
     */
    @JsonAnyGetter
    @JsonAnySetter
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();
}
