package com.zalralix.client;

/**
 * The table must hold at least one entry, or MVersionReq fails to load.
 */
public abstract class MVersionRequirements
{
	public static final String ServerVersion = "48.00";
	public static final String DisplayVersion = "3.1.7";
	
	// Each entry is {application version, minimum patch}
	protected static final String[][] ApplicationVersions =
	{
		{"19.0" ,"0"}
	};
}
