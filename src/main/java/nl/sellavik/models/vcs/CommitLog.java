/*
 * Copies the display fields of a JGit RevCommit into plain strings and a list of strings when
 * constructed, so later reads do not go back to the commit.
 */
package nl.sellavik.models.vcs;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jgit.revwalk.FooterLine;
import org.eclipse.jgit.revwalk.RevCommit;

public class CommitLog {
  String id;
  String title;
  List<String> footerLines;
  String authorName;
  String authorEmail;
  String date;

  public CommitLog(RevCommit commit) {
    this.id = commit.getId().getName();
    this.authorName = commit.getAuthorIdent().getName();
    this.authorEmail = commit.getAuthorIdent().getEmailAddress();
    this.title = commit.getShortMessage();
    this.footerLines = commit.getFooterLines().stream().map(FooterLine::toString).collect(Collectors.toList());
    // The time shown is the committer's timestamp in seconds since the epoch, not the author's. It
    // is rendered in RFC 1123 form in the host's default zone, so the same commit can give a
    // different string on machines with other zone settings.
    DateTimeFormatter formatter = DateTimeFormatter.RFC_1123_DATE_TIME;
    this.date = formatter
        .withZone(ZoneId.systemDefault())
        .format(Instant.ofEpochSecond( commit.getCommitTime()));

  }

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public List<String> getFooterLines() {
    return footerLines;
  }

  public String getAuthorName() {
    return authorName;
  }

  public String getAuthorEmail() {
    return authorEmail;
  }

  public String getDate() {
    return date;
  }
}
