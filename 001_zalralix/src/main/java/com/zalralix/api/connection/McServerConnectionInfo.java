package com.zalralix.api.connection;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Where the client connects: connect method (id of a coupling contribution, e.g. "http", "https" or "socket"), server
 * address, port (-1: none) and database. Configured means a server can be asked for its handshake; complete means a login
 * can start.
 */
public final class McServerConnectionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String LOCALHOST = "localhost";

	/** EMBEDDED: a server in or beside this process, reached by socket; REMOTE: a server reached over HTTP(S). */
	public enum MeConnectionType {
		EMBEDDED, REMOTE;

		private static final String[] EMBEDDED_METHODS = {"socket", "embedded"};

		/** The type of a connect method: the last dot-separated part of the id decides. */
		public static MeConnectionType getType(final MiKey connectMethod) {
			final String method = lastPart(connectMethod);
			for(final String embedded : EMBEDDED_METHODS) {
				if(embedded.equalsIgnoreCase(method)) {
					return EMBEDDED;
				}
			}
			return REMOTE;
		}
	}

	private final MiKey connectMethod;
	private final MiKey serverAddress;
	private final int serverPort;
	private final MiKey databaseShortname;

	public McServerConnectionInfo(final MiKey connectMethod, final MiKey serverAddress, final int serverPort, final MiKey databaseShortname) {
		this.connectMethod = connectMethod;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
		this.databaseShortname = databaseShortname;
	}

	private static String lastPart(final MiKey key) {
		if(!key.isDefined()) {
			return "";
		}
		final String s = key.asString().trim();
		return s.substring(s.lastIndexOf('.') + 1);
	}

	public MiKey getConnectMethod() {
		return this.connectMethod;
	}

	public MeConnectionType getConnectionType() {
		return MeConnectionType.getType(this.connectMethod);
	}

	/** The address as given (may be undefined or blank). */
	public MiKey getSpecifiedServerAddress() {
		return this.serverAddress;
	}

	/** The address to connect to: the given one, or this machine when none is given. */
	public MiKey getServerAddress() {
		return hasServerAddress() ? McKey.key(this.serverAddress.asString().trim()) : McKey.key(LOCALHOST);
	}

	public int getServerPort() {
		return this.serverPort;
	}

	public MiKey getDatabaseShortname() {
		return this.databaseShortname;
	}

	public boolean useHttps() {
		return "https".equalsIgnoreCase(lastPart(this.connectMethod));
	}

	private boolean hasServerAddress() {
		return this.serverAddress.isDefined() && !this.serverAddress.asString().trim().isEmpty();
	}

	/** An embedded server needs a port only; a remote one also an address. */
	public boolean isConnectionConfigured() {
		if(this.serverPort < 0 || this.serverPort > 65535) {
			return false;
		}
		return getConnectionType() == MeConnectionType.EMBEDDED || hasServerAddress();
	}

	public boolean isComplete() {
		return isConnectionConfigured() && this.connectMethod.isDefined() && this.databaseShortname.isDefined()
				&& !this.databaseShortname.asString().trim().isEmpty();
	}

	/** The server's base URL for web pages (e.g. web login dialogs). */
	public URL getExternalBaseUrl() {
		try {
			return new URL(useHttps() ? "https" : "http", getServerAddress().asString(), this.serverPort, "/");
		} catch(final MalformedURLException e) {
			throw McError.create("Invalid server address: " + this, e);
		}
	}

	/** "address:port/database (method)" for the user. */
	public String toGUIString() {
		final StringBuilder sb = new StringBuilder(getServerAddress().asString());
		if(this.serverPort >= 0) {
			sb.append(':').append(this.serverPort);
		}
		if(this.databaseShortname.isDefined()) {
			sb.append('/').append(this.databaseShortname.asString());
		}
		if(this.connectMethod.isDefined()) {
			sb.append(" (").append(this.connectMethod.asString()).append(')');
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return "McServerConnectionInfo [" + toGUIString() + "]";
	}
}
