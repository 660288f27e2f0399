/*
 * Has no fields, so Lombok's equals treats any two instances as equal.
 */
package nl.sellavik.apiModelling.clt.odc.cognito;

import lombok.Data;

@Data
public class ClientMetadata {
}
