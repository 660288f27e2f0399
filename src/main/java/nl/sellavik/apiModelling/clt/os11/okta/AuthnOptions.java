/*
 * Lombok-generated data holder for two nullable Boolean authentication option flags.
 */
package nl.sellavik.apiModelling.clt.os11.okta;

import lombok.Data;

@Data
public class AuthnOptions {
  Boolean warnBeforePasswordExpired;
  Boolean multiOptionalFactorEnroll;
}
