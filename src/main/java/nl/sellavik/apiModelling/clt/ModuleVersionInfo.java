/*
 * Holds one version token, with Lombok-generated accessors and equality.
 */
package nl.sellavik.apiModelling.clt;

import lombok.Data;

@Data
public class ModuleVersionInfo
{
	String versionToken;
}
