package josf.model.base;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * A playbook as stored in play-books/<id>/play-book.json.
 */
@Getter
public class Playbook {
    private String id;
    private String title;
    private List<PlayList> playLists = new ArrayList<>();
}
