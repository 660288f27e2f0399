package josf.model.base;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

import josf.model.datadriven.DataDrivenStorageReference;
import josf.model.testStep.TestStep;

public class TraditionalTestCase {
    public String id;
    public String title;
    public String description;
    public String[] tags = new String[0];
    public TestStep[] steps = new TestStep[0];
    public PostCondition postCondition;
    /**
     * Set when the test case runs once per row of a data storage.
     */
    public DataDrivenStorageReference dataDrivenStorageReference;
    public boolean skip;
    /**
     * Every other property of the stored JSON, kept so that a run read and written again loses none.
     */
    @JsonAnyGetter
    @JsonAnySetter
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();

    public String getId() {
        return id;
    }
}
