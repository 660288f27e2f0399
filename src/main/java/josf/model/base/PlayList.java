/*
 * A named playlist whose inclusion starts as an empty, non-null Inclusion.
 */
package josf.model.base;

import lombok.Getter;

@Getter
public class PlayList {
    private String name;
    private Inclusion inclusion = new Inclusion();
}
