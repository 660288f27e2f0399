/*
 * A class with no fields or methods, so instances hold no state.
 */
package josf.model.apiModelling;

public class Host {
}
