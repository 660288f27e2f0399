/*
 * Declares no members; every instance is alike and carries no state.
 */
package josf.model.environments;

public class VariablesModel {
}
