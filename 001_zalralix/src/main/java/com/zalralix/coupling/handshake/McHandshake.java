package com.zalralix.coupling.handshake;

import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What a server tells a client before the login: the coupling protocol to use, its databases, its version and accepted
 * client versions, and where client updates are.
 */
public final class McHandshake implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The coupling protocol of an embedded (socket) server. */
	public static final String SOCKET_PROTOCOL = "socket";

	private final MiKey remoteProtocolKey;
	private final MiOpt<McApplicationConfiguration> applicationConfiguration;
	private final MiOpt<McVersionConfiguration> versionConfiguration;
	private final List<URI> versionedUpdateSites;
	private final List<URI> nonVersionedUpdateSites;
	private final boolean showInstallAndUpdateWarning;
	private final int socketPort;

	public McHandshake(final MiKey remoteProtocolKey, final MiOpt<McApplicationConfiguration> applicationConfiguration,
			final MiOpt<McVersionConfiguration> versionConfiguration, final List<URI> versionedUpdateSites, final List<URI> nonVersionedUpdateSites,
			final boolean showInstallAndUpdateWarning) {
		this(remoteProtocolKey, applicationConfiguration, versionConfiguration, versionedUpdateSites, nonVersionedUpdateSites, showInstallAndUpdateWarning, -1);
	}

	private McHandshake(final MiKey remoteProtocolKey, final MiOpt<McApplicationConfiguration> applicationConfiguration,
			final MiOpt<McVersionConfiguration> versionConfiguration, final List<URI> versionedUpdateSites, final List<URI> nonVersionedUpdateSites,
			final boolean showInstallAndUpdateWarning, final int socketPort) {
		this.remoteProtocolKey = remoteProtocolKey;
		this.applicationConfiguration = applicationConfiguration;
		this.versionConfiguration = versionConfiguration;
		this.versionedUpdateSites = new ArrayList<>(versionedUpdateSites);
		this.nonVersionedUpdateSites = new ArrayList<>(nonVersionedUpdateSites);
		this.showInstallAndUpdateWarning = showInstallAndUpdateWarning;
		this.socketPort = socketPort;
	}

	/** No server has answered. */
	public static McHandshake empty() {
		return new McHandshake(McKey.undefined(), McOpt.none(), McOpt.none(), Collections.emptyList(), Collections.emptyList(), false);
	}

	/** The handshake of an embedded server on the given socket port: no HTTP round trip, no configurations. */
	public static McHandshake forSocketConnection(final int port) {
		return new McHandshake(McKey.key(SOCKET_PROTOCOL), McOpt.none(), McOpt.none(), Collections.emptyList(), Collections.emptyList(), false, port);
	}

	public MiKey getRemoteProtocolKey() {
		return this.remoteProtocolKey;
	}

	public MiOpt<McApplicationConfiguration> getApplicationConfiguration() {
		return this.applicationConfiguration;
	}

	public MiOpt<McVersionConfiguration> getVersionConfiguration() {
		return this.versionConfiguration;
	}

	/** Update sites for this server version, then those for every version. */
	public List<URI> getUpdateSites() {
		final List<URI> all = new ArrayList<>(this.versionedUpdateSites);
		all.addAll(this.nonVersionedUpdateSites);
		return all;
	}

	public boolean hasNonVersionedUpdateSites() {
		return !this.nonVersionedUpdateSites.isEmpty();
	}

	public boolean getShowInstallAndUpdateWarning() {
		return this.showInstallAndUpdateWarning;
	}

	/** The socket port of an embedded server, -1 otherwise. */
	public int getSocketPort() {
		return this.socketPort;
	}

	@Override
	public String toString() {
		return "McHandshake [protocol=" + this.remoteProtocolKey + ", version=" + this.versionConfiguration + ", updateSites=" + getUpdateSites() + "]";
	}
}
