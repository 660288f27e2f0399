/*
 * An empty class with no fields or methods, carrying no data.
 */
package josf.model.environments;

public class EnvironmentVariableModel {
}
