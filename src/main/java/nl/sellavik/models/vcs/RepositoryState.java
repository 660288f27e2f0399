/*
 * Snapshot bean combining a merging flag, the conflicting files grouped by category, and the list
 * of branches. The three are set independently and nothing keeps them consistent with each other.
 */
package nl.sellavik.models.vcs;

import java.util.List;

public class RepositoryState {
  boolean merging;
  ConflictingFiles conflictingFiles;
  List<Branch> branches;

  public boolean isMerging() {
    return merging;
  }

  public void setMerging(boolean merging) {
    this.merging = merging;
  }

  public ConflictingFiles getConflictingFiles() {
    return conflictingFiles;
  }

  public void setConflictingFiles(ConflictingFiles conflictingFiles) {
    this.conflictingFiles = conflictingFiles;
  }

  public List<Branch> getBranches() {
    return branches;
  }

  public void setBranches(List<Branch> branches) {
    this.branches = branches;
  }
}
