/*
 * A class with no fields or methods; its instances hold no data.
 */
package josf.model.gherkin;

public class Feature {
}
