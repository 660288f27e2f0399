package josf.model.pageObjects;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A page of the application under test: the actions that can be taken on it and the objects it
 * holds.
 */
@Getter
public class PageObjectModel {
    private String id;
    private String title;
    private String description;
    private List<PageAction> actionList = new ArrayList<>();
    private List<PageObject> objectList = new ArrayList<>();
}
