/*
 * Pairs a parsed handshake with its own copy of the cookie list and forwards the update-site
 * queries to that handshake, converting the site list to the type-safe list type.
 */
package com.zalralix.coupling.handshake;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * A handshake with the cookies the server set while answering it (the session the coupling goes on with).
 */
public final class McHandshakeResponse {

	private final McHandshake handshake;
	private final List<HttpCookie> cookies;

	public McHandshakeResponse(final McHandshake handshake, final List<HttpCookie> cookies) {
		this.handshake = handshake;
		// Copied so that later changes to the caller's list do not alter this response.
		this.cookies = new ArrayList<>(cookies);
	}

	public McHandshake getHandshake() {
		return this.handshake;
	}

	public MiList<URI> getUpdateSites() {
		// Versioned sites come first, in the order McHandshake.getUpdateSites builds.
		return McTypeSafe.convertList(this.handshake.getUpdateSites());
	}

	public boolean hasNonVersionedUpdateSites() {
		return this.handshake.hasNonVersionedUpdateSites();
	}

	public boolean getShowInstallAndUpdateWarning() {
		return this.handshake.getShowInstallAndUpdateWarning();
	}

	@Override
	public String toString() {
		return "McHandshakeResponse [" + this.handshake + ", cookies=" + this.cookies + "]";
	}
}
