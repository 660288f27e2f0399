package josf.model.gherkin;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import josf.model.testStep.TestStep;

/**
 * The steps one step definition ran within a scenario.
 */
public class StepDefinitionRunData {
    public List<TestStep> steps = new ArrayList<>();

    /**
     * Every other property of the stored JSON, kept so that a run read and written again loses none.
     */
    @JsonAnyGetter
    @JsonAnySetter
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();
}
