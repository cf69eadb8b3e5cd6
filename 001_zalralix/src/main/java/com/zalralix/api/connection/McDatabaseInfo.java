package com.zalralix.api.connection;

import com.zalralix.util.MiKey;

import java.io.Serializable;

/**
 * A database installed on the server: its short name and the company it holds.
 */
public final class McDatabaseInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final MiKey shortname;
	private final MiKey company;

	public McDatabaseInfo(final MiKey shortname, final MiKey company) {
		this.shortname = shortname;
		this.company = company;
	}

	public MiKey getShortname() {
		return this.shortname;
	}

	public MiKey getCompany() {
		return this.company;
	}

	@Override
	public String toString() {
		return this.shortname + " (" + this.company + ")";
	}
}
