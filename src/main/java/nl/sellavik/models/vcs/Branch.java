/*
 * Mutable bean for one VCS branch: its name, counts ahead and behind, active and remote flags, and
 * its latest commit as a CommitLog. Fields are only set and read, with no logic tying them
 * together.
 */
package nl.sellavik.models.vcs;

public class Branch {
  String name;
  int countAhead;
  int countBehind;
  boolean isActive;
  boolean isRemoteHead;
  boolean hasRemoteBranch;

  CommitLog lastCommit;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getCountAhead() {
    return countAhead;
  }

  public void setCountAhead(int countAhead) {
    this.countAhead = countAhead;
  }

  public int getCountBehind() {
    return countBehind;
  }

  public void setCountBehind(int countBehind) {
    this.countBehind = countBehind;
  }

  public boolean isActive() {
    return isActive;
  }

  /**
   * Under JavaBeans naming, this setter and isActive() form a property called active, not
   * isActive.
   */
  public void setActive(boolean active) {
    isActive = active;
  }

  public boolean isRemoteHead() {
    return isRemoteHead;
  }

  public void setRemoteHead(boolean remoteHead) {
    isRemoteHead = remoteHead;
  }

  /**
   * The is prefix on this getter makes the bean property name hasRemoteBranch.
   */
  public boolean isHasRemoteBranch() {
    return hasRemoteBranch;
  }

  public void setHasRemoteBranch(boolean hasRemoteBranch) {
    this.hasRemoteBranch = hasRemoteBranch;
  }

  public CommitLog getLastCommit() {
    return lastCommit;
  }

  public void setLastCommit(CommitLog lastCommit) {
    this.lastCommit = lastCommit;
  }
}
