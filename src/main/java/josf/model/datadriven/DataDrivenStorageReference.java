package josf.model.datadriven;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataDrivenStorageReference {
    public String id;

    /**
     * Every other property of the stored JSON, kept so that a run read and written again loses none.
     */
    @JsonAnyGetter
    @JsonAnySetter
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();
}
