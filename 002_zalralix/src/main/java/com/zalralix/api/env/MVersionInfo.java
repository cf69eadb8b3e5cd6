/*
 * Holds the server's version reply as named MInfoList entries, and checks in validate whether
 * client, server, display program and application meet fixed minimum versions. parse fills a fresh
 * instance from a Reader. validate then compares the stored strings through MVersionUtil and
 * MVersionReq and collects a readable block for each component that is too old. It then returns,
 * records the violation in the dialog environment when the ini settings ignore version checks, or
 * throws MVersionException.
 */
package com.zalralix.api.env;

import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.client.MClientProperties;
import com.zalralix.client.MDialogEnvironment;
import com.zalralix.client.MVersionReq;
import com.zalralix.util.MInfoList;
import com.zalralix.util.MParserException;
import com.zalralix.util.MStringUtil;
import com.zalralix.util.MVersionStringException;
import com.zalralix.util.MVersionUtil;

import java.io.IOException;
import java.io.Reader;

public final class MVersionInfo extends MInfoList {

	private final InfoListEntry serverVersion 		= InfoListEntry.newEntry("ServerVersion",entries);
	public String getServerVersion(){
		return serverVersion.getValue();
	}

	private final InfoListEntry serverVersionString 	= InfoListEntry.newEntry("ServerVersionString",entries);
	public String getServerVersionString(){
		return serverVersionString.getValue();
	}
	
	private final InfoListEntry displayVersion 		= InfoListEntry.newEntry("DisplayVersion",entries);
	public String getDisplayVersion(){
		return displayVersion.getValue();
	}

	// optional info
	private final InfoListEntry webDaemonVersion 	= InfoListEntry.newEntry("WebDaemonVersion",entries,"");
	public String getWebDaemonVersion(){
		return webDaemonVersion.getValue();
	}

	private final InfoListEntry applicationVersion 	= InfoListEntry.newEntry("ApplicationVersion",entries);
	public String getApplicationVersion(){
		return applicationVersion.getValue();
	}
	private final InfoListEntry applicationPatchLevel 	= InfoListEntry.newEntry("ApplicationPatchlevel",entries);
	public String getApplicationPatchLevel(){
		return applicationPatchLevel.getValue();
	}
	private final InfoListEntry applicationCountryCode	= InfoListEntry.newEntry("ApplicationCountrycode",entries);
	public String getApplicationCountryCode(){
		return applicationCountryCode.getValue();
	}

	private final InfoListEntry originalCompanyName		= InfoListEntry.newEntry("OriginalCompanyName",entries);
	public String getOriginalCompanyName(){
		return originalCompanyName.getValue();
	}
	
	private final InfoListEntry companyName			= InfoListEntry.newEntry("CompanyName",entries);
	public String getCompanyName(){
		return companyName.getValue();
	}
	
	private final InfoListEntry offline		= InfoListEntry.newEntry("Offline",entries);
	/**
	 * True only when the stored value is exactly "1"; any other text, such as "0" or "true", means
	 * disabled.
	 */
	public boolean getOfflineEnabled(){
		return offline.getValue().equals("1");
	}
	
    private final InfoListEntry instanceKeyName		= InfoListEntry.newEntry("InstanceKeyName",entries);
	public String getInstanceKeyName(){
		return MStringUtil.cachedToDanishUpperCase(instanceKeyName.getValue());
	}
	
	private final InfoListEntry requiredJaconomyVersion 	= InfoListEntry.newEntry("RequiredJaconomyVersion",entries);
	/**
	 * Falls back to "3.7.1" when the entry is empty, so the client check always has a minimum to
	 * compare against.
	 */
	private String getRequiredJaconomyVersion() {
		String tmpVer = requiredJaconomyVersion.getValue();
		if(tmpVer.length()==0) {
			tmpVer="3.7.1";
		}
		return tmpVer;
	}

	/**
	 * For example country code "DE", version "7.2" and patch level "3" give "DE 7.2 P3".
	 */
	public String getApplicationVersionString() {
		return getApplicationCountryCode() + ' ' + getApplicationVersion() + ' ' + "P" + getApplicationPatchLevel() ;
	}

	public static MVersionInfo parse( Reader input ) throws IOException, MParserException {
	    MVersionInfo mver = new MVersionInfo();
		// Unlike MCRLoginInfo, this passes true to MInfoList.parse.
		MInfoList.parse( input, mver, true );
		return mver;
	}
	
	private final static String VerErr = "Error retrieving version information:\n";
	public void validate( MDialogEnvironment environment, MZalralixIni macIni ) throws MVersionException {
		// Accumulates the report text; it is still empty only when the method takes the early
		// return.
		String version = "";

		try {
			// Check client version; only release versions are checked
			String clientRevision = MClientProperties.getClientRevision();
			// A client revision that is not a release version never counts as too old, whatever
			// its value.
			boolean clientVerErr = MVersionUtil.isValidReleaseVersion(clientRevision) && !MVersionUtil.versionGE(clientRevision, getRequiredJaconomyVersion());

			// Check server version
			boolean webClntErr = !MVersionUtil.versionGE(serverVersion.getValue(), "48.00");

			// Check display PAD file version
			boolean webDaemonVerErr = !MVersionUtil.versionGE(displayVersion.getValue(),"3.1.7");

			boolean communicationProtocolErr = false;
			String communicationInfo="";

			// Check application patchlevel 
			boolean appPatchError = false;
			String applVer = MVersionUtil.appAsPrintString(applicationVersion.getValue(), applicationPatchLevel.getValue()) + "\n";

			// The version check runs first, so when both version and patch are too low only the
			// version message is reported.
			try {
				MVersionReq.validateApplicationVersion(applicationVersion.getValue(), applicationPatchLevel.getValue());
				MVersionReq.validateApplicationPatch(applicationVersion.getValue(), applicationPatchLevel.getValue());
			} catch (MVersionReq.InvalidApplicationVersionException iave) {
				appPatchError = true;
				communicationInfo = "Zalralix application version:\n"
					+"    Required version: "+ MVersionUtil.appAsPrintString(iave.requiredVersion, iave.patch) +" or newer\n"
					+"    Installed version: " + applVer;
			} catch (MVersionReq.InvalidApplicationPatchException iape) {
				appPatchError = true;
				communicationInfo = "Zalralix application patch:\n"
					+ "    Required patch for version " + iape.version +": " + iape.requiredPatch +" or newer\n"
					+ "    Installed patch: " + applicationPatchLevel.getValue();
			}

			// Any single failure builds the report, and each failing component adds its own block;
			// for example a server at "47.10" alone adds the required 48.00 and installed 47.10
			// lines.
			if (clientVerErr || webClntErr || webDaemonVerErr || appPatchError || communicationProtocolErr ) {
				if (clientVerErr) version += "Zalralix Java client:\n"
					+"    Required version: "+ getRequiredJaconomyVersion() +" or newer\n"
					+"    Installed version: " + clientRevision + "\n";
				if (webClntErr) version += "Zalralix server:\n"
					+"    Required version: 48.00 or newer\n"
					+"    Installed version: " + serverVersion.getValue() + "\n";
				if (webDaemonVerErr) version += "Display program on web server:\n"
					+"    Required version: 3.1.7 or newer\n"
					+"    Installed version: " + displayVersion.getValue() + "\n";
				if (appPatchError) version+= communicationInfo;
			} else {
				return; // everything was ok
			}
		} catch(MVersionStringException e) {
			version = VerErr+e.getMessage();
		}
		// With IgnoreVersionChecks set, the report is stored on the environment with one trailing
		// newline removed and validation passes; otherwise the same text is thrown.
		if (macIni.isIgnoringVersionChecks() ){
			environment.setIgnoredVersionViolation( "Ignored version checks due to setting IgnoreVersionChecks in server file "+environment.getZalralixIniFileName()+":\n" + (version.endsWith("\n") ? version.substring(0, version.length()-1) : version) );
			return;
		}
		throw new MVersionException( "Installation error.\n" +
				"The following Zalralix components are too old:\n\n" + version);
	}

	String getListName(){
		return "version";
	}
	
}
