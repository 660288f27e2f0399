/*
 * An id, a text and a gluecode that starts as an empty, non-null Gluecode.
 */
package josf.model.gherkin;

public class StepDefinition {
    public String id;
    public String text;
    public Gluecode gluecode = new Gluecode();
}
