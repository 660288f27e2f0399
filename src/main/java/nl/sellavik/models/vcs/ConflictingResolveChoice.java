package nl.sellavik.models.vcs;

/**
 * Which side of a conflicted file is kept.
 */
public enum ConflictingResolveChoice {
  OURS,
  THEIRS
}
