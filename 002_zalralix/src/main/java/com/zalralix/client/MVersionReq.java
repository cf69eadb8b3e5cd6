/*
 * Checks client application and patch versions against the `{version, minimum patch}` table
 * inherited from `MVersionRequirements`, and builds requirement texts from it. The required
 * application version is the row with the oldest version, found by pairwise comparison. A version
 * check rejects anything older than that row, and a patch check applies only when a row matches
 * the version exactly.
 */
package com.zalralix.client;

import com.zalralix.util.MInternalError;
import com.zalralix.util.MVersionStringException;
import com.zalralix.util.MVersionUtil;

final public class MVersionReq extends MVersionRequirements
{
	static
	{
		// Failing class initialization on an empty table guarantees that row 0 always exists.
		if (ApplicationVersions.length==0)
			throw new MInternalError("No application versions specified");
	}
	
	private static final int VersionIndex = 0;
	private static final int PatchIndex = 1;
	
	// return index of required client version, i.e. the oldest listed one
	static int getRequiredVersionIndex()
	{
		// Starts from row 0 and switches to any later row that compares lower; ties keep the
		// earlier row because the comparison is strict. With the shipped single row {"19.0","0"}
		// the loop never runs and the result is 0.
		int versionIndex = 0;
		for (int i = 1; i<ApplicationVersions.length; i++)
		{
			final String minVersion = getVersion(versionIndex);
			final String version = getVersion(i);
			try 
			{
				if (MVersionUtil.versionLT(version,minVersion)) 
					versionIndex = i;
			}
			catch(MVersionStringException e)
			{
				throw new MInternalError(
					"MVersionRequirements file, application versions: "+e.getMessage());
			}
		}
		return versionIndex;
	}
	
	/**
	 * The index is not range-checked, so callers must pass 0 up to the table length minus one.
	 */
	static String getVersion(int index) { return ApplicationVersions[index][VersionIndex]; }
	static String getPatch(int index) { return ApplicationVersions[index][PatchIndex]; }
	
	
	// ************** public interface ****************

	public static final class InvalidApplicationVersionException extends Exception
	{
		/**
		 * No message text is set; callers read the required version and patch from these fields.
		 */
		public final String requiredVersion;
		public final String patch;
		InvalidApplicationVersionException(String requiredVersion, String patch) 
		{
			super();
			this.requiredVersion = requiredVersion;
			this.patch = patch;
		}
	}
	public static void validateApplicationVersion(final String version, final String _patch) throws InvalidApplicationVersionException, MVersionStringException
	{
		// With the shipped table, the minimum is "19.0" and the patch reported on failure is "0".
		final int versionIndex = getRequiredVersionIndex();
		final String minVersion = getVersion(versionIndex);
		// is the received version at least equal to the required version?
		if (MVersionUtil.versionLT(version,minVersion)) 
			throw new InvalidApplicationVersionException(minVersion,getPatch(versionIndex));
	}

	public static final class InvalidApplicationPatchException extends Exception
	{
		public final String version;
		public final String requiredPatch;
		InvalidApplicationPatchException(String version, String patch) 
		{
			super();
			this.version = version;
			this.requiredPatch = patch;
		}
	}
	public static void validateApplicationPatch(final String version , final String patch) throws InvalidApplicationPatchException, MVersionStringException
	{
		// is there a matching application version in the list?
		// If so, the patch is checked, if not, then no patch is required
		int versionIndex = -1;
		// Every row is scanned, so if several rows match, the last one wins.
		for (int i = 0; i<ApplicationVersions.length; i++)
			if (MVersionUtil.versionEquals(getVersion(i), version))
				versionIndex = i;
		
		if (versionIndex==-1) return; // no patch requirement
		
		final String requiredPatch = getPatch(versionIndex);
		// The patch is compared with the same `versionLT` rule as versions; for version "19.0" the
		// required patch is "0".
		if (MVersionUtil.versionLT(patch,requiredPatch)) 
			throw new InvalidApplicationPatchException(getVersion(versionIndex),requiredPatch);
	}

	public static String getShortRequirementText()
	{
		// With the shipped values this yields three lines: server 48.00, display 3.1.7 and
		// application 19.0, each followed by " or newer." and a newline.
		return "Zalralix server = "+ServerVersion+" or newer.\n"+
				"Display CGI program = "+DisplayVersion+" or newer.\n"+
				"Zalralix application = "+getVersion(getRequiredVersionIndex())+OR_NEWER;
	}
	private static final String OR_NEWER = " or newer.\n";
	public static String getRequirementText()
	{
		// Every newline gets two spaces after it, including the final one, so the text ends with
		// "\n  ".
		return "Required versions:\n  "+
		   getShortRequirementText().replace("\n","\n  ");
	}
	public static String getLongRequirementText()
	{
		// Adds one line per table row, e.g. "  Version 19.0: patch 0 or newer.\n".
		String s = getRequirementText()+"\nZalralix application patch requirements:\n";
		for (int i=0; i<ApplicationVersions.length; i++)
			s = s+"  Version "+getVersion(i)+
				  ": patch "+getPatch(i)+OR_NEWER;
		return s;
	}
}
