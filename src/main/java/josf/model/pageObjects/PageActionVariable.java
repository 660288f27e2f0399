/*
 * An id and a name, read through Lombok getters, with no setters.
 */
package josf.model.pageObjects;

import lombok.Getter;

@Getter
public class PageActionVariable {
    private String id;
    private String name;
}
