/*
 * An enum with no constants, so its only possible value is null.
 */
package josf.ai.FormFiller;

public enum FormFillerFeature {
}
