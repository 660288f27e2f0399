package josf.model.base;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One stored run of a playbook. The stamps are RFC 1123 dates, e.g. "Tue, 1 Dec 2026 10:00:00 GMT".
 */
public class PlayBookRun {
    public String id;
    public String playBookId;
    public String name;
    public String description;
    public String dateTimeStamp;
    public String endDateTimeStamp;
    public List<PlayListRun> playListRuns = new ArrayList<>();

    /**
     * Every other property of the stored JSON, kept so that a run read and written again loses none.
     */
    @JsonAnyGetter
    @JsonAnySetter
    private final Map<String, Object> otherProperties = new LinkedHashMap<>();
}
