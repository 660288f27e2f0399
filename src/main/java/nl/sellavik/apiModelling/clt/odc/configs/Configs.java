/*
 * Holds region, client, pool and tenant identifiers plus the password policy.
 */
package nl.sellavik.apiModelling.clt.odc.configs;

import lombok.Data;

@Data
public class Configs {
    private String region;
    private String amplifyClientId;
    private String poolId;
    private String tenantId;
    private PasswordPolicy passwordPolicy;
}
