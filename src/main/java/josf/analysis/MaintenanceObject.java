package josf.analysis;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One item a maintenance scan reports, with the reasons (MaintenanceReason names) it needs care.
 */
@Getter
@AllArgsConstructor
public class MaintenanceObject {
    private String id;
    private String type;
    private String title;
    private List<String> reasons;
}
