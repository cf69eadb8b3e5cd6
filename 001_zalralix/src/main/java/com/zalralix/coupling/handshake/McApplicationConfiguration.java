package com.zalralix.coupling.handshake;

import com.zalralix.api.connection.McDatabaseInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the server application offers: its installed databases.
 */
public final class McApplicationConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<McDatabaseInfo> installedDatabases;

	public McApplicationConfiguration(final List<McDatabaseInfo> installedDatabases) {
		this.installedDatabases = new ArrayList<>(installedDatabases);
	}

	/** A new list on every call; the caller may sort it. */
	public List<McDatabaseInfo> getInstalledDatabases() {
		return new ArrayList<>(this.installedDatabases);
	}
}
