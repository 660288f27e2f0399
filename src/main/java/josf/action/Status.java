package josf.action;

/**
 * Outcome of a test step. The declaration order is the severity: a later constant outranks an
 * earlier one.
 */
public enum Status {
    UNDEFINED,
    PASS,
    SKIP,
    WARNING,
    FAIL
}
