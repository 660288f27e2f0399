package josf.model.base;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * The tags whose test cases a playlist runs.
 */
@Getter
public class Inclusion {
    private List<String> tagList = new ArrayList<>();
}
