/*
 * Holds module and API version strings; Lombok skips generating accessors already written by hand.
 */
package nl.sellavik.apiModelling.clt;

import lombok.Data;

@Data
public class VersionInfo
{
	String moduleVersion;
	String apiVersion;
	
	
	public String getModuleVersion()
	{
		return moduleVersion;
	}
	public String getApiVersion()
	{
		return apiVersion;
	}
	public void setModuleVersion( String moduleVersion )
	{
		this.moduleVersion = moduleVersion;
	}
	public void setApiVersion( String apiVersion )
	{
		this.apiVersion = apiVersion;
	}

}
