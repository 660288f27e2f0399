package josf.test;

/**
 * The proxy a project reaches remote hosts through, used only when isEnabled is set.
 */
public class ProxySettings {
    public boolean isEnabled;
    public String host;
    public int port;
}
