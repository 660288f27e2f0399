/*
 * Carries one flag telling whether a pull left the repository merging.
 */
package nl.sellavik.models.vcs;

public class PullResult {
  boolean isMerging;

  public void setMerging(boolean merging) {
    isMerging = merging;
  }

  public boolean isMerging() {
    return isMerging;
  }
}
