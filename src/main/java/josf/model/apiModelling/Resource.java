/*
 * Three public String fields, id, path and method, with no behaviour.
 */
package josf.model.apiModelling;

public class Resource {
    public String id;
    public String path;
    public String method;
}
