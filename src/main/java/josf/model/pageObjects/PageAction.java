/*
 * An action on a page, with getter-only fields; its steps and variables start as empty, non-null
 * lists.
 */
package josf.model.pageObjects;

import java.util.ArrayList;
import java.util.List;

import josf.model.testStep.TestStep;
import lombok.Getter;

@Getter
public class PageAction {
    private String id;
    private String title;
    private String description;
    private List<TestStep> steps = new ArrayList<>();
    private List<PageActionVariable> variableList = new ArrayList<>();
}
