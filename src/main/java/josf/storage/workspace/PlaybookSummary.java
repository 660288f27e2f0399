/*
 * Declares no members, so an instance holds no data at all.
 */
package josf.storage.workspace;

public class PlaybookSummary {
}
