/*
 * Turns a user name, version info and dialog environment into display strings for MJAboutDialog
 * and similar screens. Every getter that reads one of the constructor arguments returns UNKNOWN
 * ("N/A") when that argument is null, so callers can join results into text without checking for
 * null. Client revision and version, encodings and fonts come from static sources instead. The two
 * encoding getters fall back to "Not available" rather than UNKNOWN.
 */
package com.zalralix.client;

import com.zalralix.api.MDialogAPIVersionInfo;
import com.zalralix.client.util.MJClientGUIUtils;

import java.net.URL;
import java.nio.charset.Charset;

public class MJEnvironmentInfo {
	/**
	 * Placeholder returned whenever the user name, versionInfo or environment that a getter needs
	 * is null.
	 */
	static protected final String UNKNOWN = "N/A";

	/**
	 * May be null; every getter that reads versionInfo checks it first.
	 */
	protected final MDialogAPIVersionInfo versionInfo;
	/**
	 * May be null; every getter that reads environment checks it first.
	 */
	protected final MDialogEnvironment environment;
	protected final String userName;

	public MJEnvironmentInfo(final String userName,
							 final MDialogEnvironment environment,
							 final MDialogAPIVersionInfo versionInfo)
	{
		this.userName = userName;
		this.versionInfo = versionInfo;
		this.environment = environment;
	}

	public final String getUserName()
	{
		return userName == null ? UNKNOWN : userName;
	}
	
	public final String getOriginalCompanyName()
	{
		return versionInfo == null ? UNKNOWN : versionInfo.getOriginalCompanyName();
	}
	
	public final String getCompanyName()
	{
		return versionInfo == null ? UNKNOWN : versionInfo.getCompanyName();
	}
	
	public final String getClientRevision()
	{
		return MClientProperties.getClientRevision();
	}
	
	public final String getClientVersion()
	{
		return MClientProperties.getClientVersion();
	}
	
	public final String getServerVersion()
	{
		return versionInfo == null ? UNKNOWN : versionInfo.getServerVersion();
	}

	public final String getServerVersionString()
	{
		return versionInfo == null ? UNKNOWN : versionInfo.getServerVersionString();
	}
	
	public final String getServerEncoding(){
		// Uses "Not available" rather than UNKNOWN when no server encoding name has been set;
		// getUserSettingsEncoding below does the same.
		String server= MClientGlobals.getServerEncodingServerName(); 
		return  server!= null ? server : "Not available";
	}
		
	public final String getUserSettingsEncoding(){
		String settings= MClientGlobals.getUserSettingsEncodingName(); 
		return  settings!= null ? settings : "Not available";
	}
		
	public final String getDefaultEncoding() {
		// Name of the JVM default charset, for example UTF-8. Charset.defaultCharset always
		// returns a charset, so no fallback is needed.
		return Charset.defaultCharset().name();			
	}	

	public final String getDisplayVersion()
	{
		return versionInfo == null ? UNKNOWN : versionInfo.getDisplayVersion();
	}
	
	public final String getWebDaemonVersion()
	{
		return versionInfo == null ? UNKNOWN : versionInfo.getWebDaemonVersion();
	}
	
	public final String getApplicationCountryCode()
	{
		return versionInfo == null ? UNKNOWN : versionInfo.getApplicationCountryCode();
	}
	
	public final String getApplicationVersion()
	{
		return versionInfo == null ? UNKNOWN : versionInfo.getApplicationVersion();
	}
	
	public final String getApplicationPatchLevel()
	{
		return versionInfo == null ? UNKNOWN : versionInfo.getApplicationPatchLevel();
	}
	
	public final String getWebServerInfo()
	{
		return environment == null ? UNKNOWN : environment.getWebServerInfo();
	}
	
	public final String getBrowserInfo()
	{
		return environment == null ? UNKNOWN : environment.getSysInfo();
	}
	
	public final String getServerAddress()
	{
		return environment == null ? UNKNOWN : environment.getHost();
	}
	
	public final String getServerPort()
	{
		// The port is an int and is turned into text here. With no environment the result is N/A,
		// not "0".
		return environment == null ? UNKNOWN : Integer.toString(environment.getServerPort());
	}

	public final String getServerProtocol()
	{
		return environment == null ? UNKNOWN : environment.getServerProtocol();
	}
	
	public final String getServerURL()
	{
		// Converts the JNLP URL with environment.mmlFile2URL and returns its external form. The
		// result is N/A when there is no environment, no JNLP URL, or the conversion returns null.
		if (environment == null){
			return UNKNOWN;	
		} else if(environment.getJNLPURL() != null){
			URL url= environment.mmlFile2URL(environment.getJNLPURL());
			return url == null? UNKNOWN: url.toExternalForm();
		} else {
			return UNKNOWN;	
		}
	}
	
	
	
	/**
	 * Unlike the other getters, this one and getDefaultFontSize are not final, so subclasses may
	 * override them.
	 */
	public String getDefaultFont()
	{
		final String s= MJClientGUIUtils.getDefaultFont();
		return s != null ? s : UNKNOWN;
	}

	public String getDefaultFontSize()
	{
		// The size is an int, so no null fallback is needed.
		return Integer.toString(MJClientGUIUtils.getDefaultFontSize());
	}


	
}
