/*
 * Holds the fields of a login challenge reply as named entries of an MInfoList, and builds such an
 * object from a Reader through the two static parse methods. Each InfoListEntry is registered in
 * the inherited entries collection when an instance is constructed, so parsing can fill the
 * entries by key name. The getters only return the stored values as strings. Numeric fields such
 * as LoginResult and PingInterval stay text here and are converted by whoever reads them.
 */
package com.zalralix.api.env;

import com.zalralix.util.MInfoList;
import com.zalralix.util.MParserException;

import java.io.IOException;
import java.io.Reader;

public class MCRLoginInfo extends MInfoList {
	/**
	 * Each entry is created with its key name and added to the inherited entries list during field
	 * initialisation, before MInfoList.parse ever sees the instance.
	 */
	private final InfoListEntry userName					= InfoListEntry.newEntry("Username",entries);
	private final InfoListEntry serverId					= InfoListEntry.newEntry("ServerId",entries);
	private final InfoListEntry method						= InfoListEntry.newEntry("Method",entries);
	private final InfoListEntry limit						= InfoListEntry.newEntry("Limit",entries);
	private final InfoListEntry loginResult					= InfoListEntry.newEntry("LoginResult",entries);
	private final InfoListEntry message						= InfoListEntry.newEntry("Message",entries);
	private final InfoListEntry clientId					= InfoListEntry.newEntry("ClientId",entries);
	private final InfoListEntry clientTicket 				= InfoListEntry.newEntry("ClientTicket",entries);
	private final InfoListEntry pingInterval				= InfoListEntry.newEntry("PingInterval",entries);

	public String getClientId(){
		return clientId.getValue();
	}

	public String getClientTicket(){
		return clientTicket.getValue();
	}

	public String getLoginResult(){
		return loginResult.getValue();
	}

	public String getMessage(){
		return message.getValue();
	}
	public String getPingInterval(){
		return pingInterval.getValue();
	}

	public String getServerId(){
		return serverId.getValue();
	}

	public String getUserName(){
		return userName.getValue();
	}

	public String getMethod(){
		return method.getValue();
	}

	public String getLimit(){
		return limit.getValue();
	}

	/**
	 * Name of this list as reported to the base class.
	 */
	String getListName(){ return "challenge login"; }


	/**
	 * @param reader mac login challenge file
	 * @return MCRLoginInfo challenge data
	 */
	public static MCRLoginInfo parseNormal(Reader reader) throws IOException, MParserException {
		MCRLoginInfo challengeConfig = new MCRLoginInfo();
		MInfoList.parse(reader, challengeConfig, false);
		return challengeConfig;
	}

	/**
	 * Reads the input the same way as parseNormal, passing the same false flag to MInfoList.parse.
	 */
	public static MCRLoginInfo parseAnalyzer(Reader reader) throws IOException, MParserException {
		MCRLoginInfo challengeConfig = new MCRLoginInfo();
		MInfoList.parse(reader, challengeConfig, false);
		return challengeConfig;
	}
}
