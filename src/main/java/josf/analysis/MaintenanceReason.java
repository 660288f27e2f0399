/*
 * The constant names are lower camel case, so name() yields e.g. "notInPlaybook".
 */
package josf.analysis;

public enum MaintenanceReason {
    noTag,
    empty,
    notInPlaybook,
    notUsed
}
