package josf.model.base;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import josf.model.gherkin.RanFeature;

public class PlayListRun {
    public String name;
    public List<TraditionalTestCase> testCases = new ArrayList<>();
    public List<RanFeature> features = new ArrayList<>();

    /**
     * Every other property of the stored JSON, kept so that a run read and written again loses none.
     */
    @JsonAnyGetter
    @JsonAnySetter
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();
}
