/*
 * Identifies a web client session by a UUID and holds its reconnect token for a database and
 * locale. The token array is copied on construction and on every read, so callers never hold the
 * internal array. invalidate zeroes it and swaps in an empty array, and both token methods
 * synchronize on the instance.
 */
package com.zalralix.api.security;

import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;

import java.util.Arrays;
import java.util.Locale;

/**
 * A session of the web client (web analyzer links): the session's id and reconnect token, valid until invalidated.
 */
public final class McZalralixWebClientUserPrincipal extends McZalralixPrincipal {

	private static final long serialVersionUID = 1L;

	private final MiIdentity.UUID uuid;
	private byte[] reconnectToken;

	public McZalralixWebClientUserPrincipal(final MiIdentity.UUID uuid, final byte[] reconnectToken, final MiKey databaseShortname, final Locale locale) {
		super(databaseShortname, locale);
		this.uuid = uuid;
		// A null token fails here with a NullPointerException when its length is read.
		this.reconnectToken = Arrays.copyOf(reconnectToken, reconnectToken.length);
	}

	public MiIdentity.UUID getUuid() {
		return this.uuid;
	}

	/** Empty once invalidated. */
	public synchronized byte[] getReconnectToken() {
		return Arrays.copyOf(this.reconnectToken, this.reconnectToken.length);
	}

	public synchronized void invalidate() {
		Arrays.fill(this.reconnectToken, (byte)0);
		this.reconnectToken = new byte[0];
	}

	@Override
	public String getName() {
		// The name is the session UUID's text.
		return this.uuid.toString();
	}
}
