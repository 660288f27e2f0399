/*
 * Wraps a list of auth configurations, null until it is set.
 */
package nl.sellavik.apiModelling.clt.odc.configs;

import java.util.ArrayList;

import lombok.Data;

@Data
public class AuthConfigurationsResponse
{
    private ArrayList<AuthConfiguration> authConfigurations;
}
