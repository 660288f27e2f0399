/*
 * An id and a title, exposed only through Lombok-generated getters.
 */
package josf.model.pageObjects;

import lombok.Getter;

@Getter
public class PageObject {
    private String id;
    private String title;
}
