package josf.model.base;

import java.util.ArrayList;
import java.util.List;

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
}
