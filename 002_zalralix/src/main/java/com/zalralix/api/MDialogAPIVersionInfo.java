/*
 * Wraps an MVersionInfo and answers each version and company question by delegating to it.
 */
package com.zalralix.api;

import com.zalralix.api.env.MVersionInfo;

/** The versions of the server and the application, as the server reported them. */
public final class MDialogAPIVersionInfo {
	/**
	 * Kept as given; every getter except getVersionInfo reads from it on each call, so the answers
	 * follow whatever it returns at that time.
	 */
	private final MVersionInfo versionInfo;

	public MDialogAPIVersionInfo(final MVersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	public MVersionInfo getVersionInfo() {
		return this.versionInfo;
	}

	public String getServerVersion() {
		return this.versionInfo.getServerVersion();
	}

	public String getServerVersionString() {
		return this.versionInfo.getServerVersionString();
	}

	public String getDisplayVersion() {
		return this.versionInfo.getDisplayVersion();
	}

	public String getWebDaemonVersion() {
		return this.versionInfo.getWebDaemonVersion();
	}

	public String getApplicationVersion() {
		return this.versionInfo.getApplicationVersion();
	}

	public String getApplicationPatchLevel() {
		return this.versionInfo.getApplicationPatchLevel();
	}

	public String getApplicationCountryCode() {
		return this.versionInfo.getApplicationCountryCode();
	}

	public String getOriginalCompanyName() {
		return this.versionInfo.getOriginalCompanyName();
	}

	public String getCompanyName() {
		return this.versionInfo.getCompanyName();
	}
}
