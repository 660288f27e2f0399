/*
 * A class that declares no fields or methods, so it holds nothing.
 */
package josf.model.environments;

public class EnvironmentsModel {
}
