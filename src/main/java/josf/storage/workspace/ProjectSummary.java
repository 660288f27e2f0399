/*
 * Holds a project's playbook summaries, starting as an empty list; only code in this package can
 * construct it.
 */
package josf.storage.workspace;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ProjectSummary {

    private List<PlaybookSummary> playbookSummaries = new ArrayList<>();

    ProjectSummary() { }
}
