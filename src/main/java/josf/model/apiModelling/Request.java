/*
 * An API request with public descriptive fields and a variable list that has only a getter.
 */
package josf.model.apiModelling;

import java.util.ArrayList;
import java.util.List;

import josf.model.pageObjects.PageActionVariable;
import lombok.Getter;

public class Request {
    public String id;
    public String title;
    public String description;
    public String apiResourceId;
    /**
     * Starts as an empty list, so it is never null on a new object.
     */
    @Getter
    private List<PageActionVariable> variableList = new ArrayList<>();
}
