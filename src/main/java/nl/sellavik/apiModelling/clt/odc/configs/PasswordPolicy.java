/*
 * Minimum length and required character classes; unset fields default to 0 and false.
 */
package nl.sellavik.apiModelling.clt.odc.configs;

import lombok.Data;

@Data
public class PasswordPolicy
{
    private int minimumLength;
    private boolean requireLowercase;
    private boolean requireUppercase;
    private boolean requireNumbers;
    private boolean requireSymbols;

}
