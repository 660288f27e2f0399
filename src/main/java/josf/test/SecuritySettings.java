/*
 * Wraps the proxy settings that TestPreferences stores for each project.
 */
package josf.test;

public class SecuritySettings {
    public ProxySettings proxySettings;
}
