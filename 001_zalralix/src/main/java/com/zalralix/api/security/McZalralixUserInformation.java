package com.zalralix.api.security;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * A user as the server knows it: name, role name and role key, and an optional e-mail address for account resets.
 */
public final class McZalralixUserInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userName;
	private final String roleName;
	private final McStringDataValue roleKey;
	private final MiOpt<String> email;

	public McZalralixUserInformation(final String userName, final String roleName, final McStringDataValue roleKey, final MiOpt<String> email) {
		this.userName = userName;
		this.roleName = roleName;
		this.roleKey = roleKey;
		this.email = email;
	}

	/** Only the name the user typed; the server resolves the rest. */
	public static McZalralixUserInformation unresolved(final String userName) {
		return new McZalralixUserInformation(userName, "", McStringDataValue.undefined(), McOpt.none());
	}

	public String getUserName() {
		return this.userName;
	}

	public String getRoleName() {
		return this.roleName;
	}

	@Override
	public String toString() {
		return "McZalralixUserInformation [" + this.userName + ", " + this.roleName + "]";
	}
}
