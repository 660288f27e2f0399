/*
 * A class with no fields or methods, so instances carry no configuration.
 */
package josf.model.settings;

public class WebDriversConfig {
}
