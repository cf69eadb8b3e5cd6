package com.zalralix.util;

/**
 * Identifies one request for group data, so a late answer can be told from the current one.
 */
public final class McGroupDataIdentifier extends McIdentifier {

	private static final long serialVersionUID = 1L;

	private McGroupDataIdentifier() {
	}

	public static McGroupDataIdentifier getNewGroupDataIdentifier() {
		return new McGroupDataIdentifier();
	}
}
