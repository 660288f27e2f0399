/*
 * A configuration class that declares no fields, constructors or methods.
 */
package nl.sellavik.apiModelling.clt.odc.configs;

public class AuthConfiguration {
}
