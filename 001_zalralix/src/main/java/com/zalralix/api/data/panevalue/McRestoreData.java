/*
 * Wraps a nullable token. create maps null to the shared UNDEFINED instance, and isDefined is
 * false exactly when the token is null. Equality and hashing go by the token alone, with two null
 * tokens equal.
 */
package com.zalralix.api.data.panevalue;

import com.zalralix.api.data.MiRestoreData;

/**
 * The server's opaque token to restore a row's state, or none.
 */
public final class McRestoreData implements MiRestoreData {

	private static final long serialVersionUID = 1L;

	public static final MiRestoreData UNDEFINED = new McRestoreData(null);

	private final String token;

	private McRestoreData(final String token) {
		this.token = token;
	}

	public static MiRestoreData create(final String token) {
		// Reuses UNDEFINED for null instead of building another empty instance.
		return token == null ? UNDEFINED : new McRestoreData(token);
	}

	public String getToken() {
		return token;
	}

	@Override
	public boolean isDefined() {
		return token != null;
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof McRestoreData && java.util.Objects.equals(((McRestoreData)obj).token, token);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(token);
	}
}
