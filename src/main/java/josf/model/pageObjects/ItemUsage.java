package josf.model.pageObjects;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One place that uses an item: the id, kind and title of the user.
 */
@Getter
@AllArgsConstructor
public class ItemUsage {
    private String id;
    private String type;
    private String title;
}
