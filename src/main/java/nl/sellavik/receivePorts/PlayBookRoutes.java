package nl.sellavik.receivePorts;

import java.util.List;

import josf.model.base.Playbook;

public class PlayBookRoutes {

    /**
     * The playbooks, each stored as <project>/play-books/<id>/play-book.json beside its runs.
     */
    public static List<Playbook> readAll(String projectId) {
        return ProjectFiles.readAll(projectId, "play-books", "play-book.json", Playbook.class);
    }
}
