package nl.sellavik.models.vcs;

/**
 * All counts default to 0 and currentBranch to null. Nothing checks the counts against each other.
 */
public class FetchResult {
  int remoteChanges;
  int stagedChanges;
  int uncommittedChanges;
  /**
   * This is only a count. The per-file details live in RepositoryState's ConflictingFiles.
   */
  int conflictingFiles;
  String changeMessage;
  Branch currentBranch;

  public int getRemoteChanges() {
    return remoteChanges;
  }

  public void setRemoteChanges(int remoteChanges) {
    this.remoteChanges = remoteChanges;
  }

  public int getStagedChanges() {
    return stagedChanges;
  }

  public void setStagedChanges(int stagedChanges) {
    this.stagedChanges = stagedChanges;
  }

  public int getUncommittedChanges() {
    return uncommittedChanges;
  }

  public void setUncommittedChanges(int uncommittedChanges) {
    this.uncommittedChanges = uncommittedChanges;
  }

  public int getConflictingFiles() {
    return conflictingFiles;
  }

  public void setConflictingFiles(int conflictingFiles) {
    this.conflictingFiles = conflictingFiles;
  }

  public String getChangeMessage() {
    return changeMessage;
  }

  public void setChangeMessage(String changeMessage) {
    this.changeMessage = changeMessage;
  }

  public Branch getCurrentBranch() {
    return currentBranch;
  }

  public void setCurrentBranch(Branch currentBranch) {
    this.currentBranch = currentBranch;
  }
}
