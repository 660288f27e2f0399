/*
 * Answers to an Amazon Cognito password-verifier challenge; Jackson writes each public field under
 * the upper-case key shown in its annotation.
 */
package nl.sellavik.apiModelling.clt.odc.cognito;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ChallengeResponses {
    @JsonProperty("USERNAME")
    public String username;
    @JsonProperty("PASSWORD_CLAIM_SECRET_BLOCK")
    public String passwordClaimSecretBlock;
    @JsonProperty("TIMESTAMP")
    public String timestamp;
    @JsonProperty("PASSWORD_CLAIM_SIGNATURE")
    public String passwordClaimSignature;

    /**
     * Stores all four values as given, without checks; the timestamp must already be a formatted
     * string.
     */
    public ChallengeResponses(String username, String passwordClaimSecretBlock, String timestamp, String passwordClaimSignature) {
        this.username = username;
        this.passwordClaimSecretBlock = passwordClaimSecretBlock;
        this.timestamp = timestamp;
        this.passwordClaimSignature = passwordClaimSignature;
    }
}
