/*
 * Carries the outcome of a fetch: counts of remote, staged, uncommitted and conflicting changes, a
 * message, the current branch, and a reachability flag with error text. It is a plain mutable bean
 * whose getters and setters read and write the fields directly, with no validation or derived
 * values.
 */
package nl.sellavik.models.vcs;

public class FetchResult {
    /**
     * These counts are primitives, so they read as 0 until set, and the setters accept negative
     * values unchanged.
     */
    int remoteChanges;
    int stagedChanges;
    int uncommittedChanges;
    int conflictingFiles;
    String changeMessage;
    Branch currentBranch;
    Boolean remoteAvailable;
    String remoteError;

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

    /**
     * Returns the boxed flag, which is null until set, and unboxing that null into a boolean
     * throws NullPointerException.
     */
    public Boolean getRemoteAvailable() {
        return remoteAvailable;
    }

    public void setRemoteAvailable(Boolean remoteAvailable) {
        this.remoteAvailable = remoteAvailable;
    }

    public String getRemoteError() {
        return remoteError;
    }

    public void setRemoteError(String remoteError) {
        this.remoteError = remoteError;
    }
}
