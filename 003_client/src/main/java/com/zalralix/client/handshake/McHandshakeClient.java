/*
 * Obtains a handshake and its cookies for a server connection. An embedded connection gets a
 * socket handshake built locally on the server port, with no cookies. A remote connection fetches
 * the handshake over HTTP or HTTPS from the handshake path on the server's address and port. The
 * reply goes through one handler constant, which parses a successful body into a handshake and
 * every Set-Cookie header into cookies, and turns an error status into an IOException with an
 * explanatory message.
 */
package com.zalralix.client.handshake;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeReader;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.httpclient.McSimpleHTTPClient;
import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client class used to receive a {@link McHandshake} from a server.
 */
public final class McHandshakeClient {

	private static final Logger logger = LoggerFactory.getLogger(McHandshakeClient.class);
	private final McSimpleHTTPClient httpClient;

	/**
	 * Any connection type other than embedded or remote reaches the default branch and throws an
	 * McError.
	 */
	public static McHandshakeResponse createHandshakeResponse(final McServerConnectionInfo connectionInfo) throws IOException {
		switch(connectionInfo.getConnectionType()) {
		case EMBEDDED:
			return new McHandshakeResponse(
					McHandshake.forSocketConnection(connectionInfo.getServerPort()),
					Collections.<HttpCookie> emptyList()
					);
		case REMOTE:
			return new McHandshakeClient(
					connectionInfo.getServerAddress().asString(),
					connectionInfo.getServerPort(),
					connectionInfo.useHttps()
					).receiveHandshakeResponse();
		default:
			throw McError.create("Unexpected connection type: " + connectionInfo.getConnectionType());
		}
	}

	/**
	 * The URI is built here, so an address the URI cannot hold fails in the constructor with
	 * IllegalArgumentException before any request is made.
	 */
	public McHandshakeClient(final String serverAddress, final int handshakePort, final boolean useHttps) {
		this.httpClient = new McSimpleHTTPClient(handshakeURI(serverAddress, handshakePort, useHttps));
	}

	private static URI handshakeURI(final String serverAddress, final int handshakePort, final boolean useHttps) {
		try {
			return new URI(useHttps ? "https" : "http", null, serverAddress, handshakePort, "/handshake/1/", null, null);
		} catch(final Exception e) {
			if(logger.isErrorEnabled()) logger.error("Invalid handshake URI", e);
			throw new IllegalArgumentException("Invalid handshake URI", e);
		}
	}

	public McHandshakeResponse receiveHandshakeResponse() throws McError, IOException {
		final McHandshakeResponse handshakeResponse = this.httpClient.execute(HandshakeResponseHandler.RESPONSE_HANDLER);
		if(logger.isDebugEnabled()) logger.debug("Received handshake response: {}", handshakeResponse);
		return handshakeResponse;
	}

	@Override
	public String toString() {
		//@formatter:off
		return new StringBuilder()
			.append("McHandshakeClient [")
			.append("httpClient=").append(this.httpClient)
			.append("]")
			.toString();
		//@formatter:on
	}

	// ####################################################################
	// INNER CLASS - HANDSHAKE RESPONSE HANDLER
	// ####################################################################

	private static enum HandshakeResponseHandler implements McSimpleHTTPClient.ResponseHandler<McHandshakeResponse> {

		RESPONSE_HANDLER;

		@Override
		public McHandshakeResponse onOK(final String entity, final List<String> setCookies) throws IOException {
			final McHandshake handshake = McHandshakeReader.getInstance().readHandshake(entity);
			final List<HttpCookie> cookies = new ArrayList<HttpCookie>();
			// HttpCookie.parse returns a list, since one header may carry several cookies, so each
			// result is added whole; no headers give an empty cookie list.
			for(final String cookie : setCookies) {
				cookies.addAll(HttpCookie.parse(cookie));
			}
			return new McHandshakeResponse(handshake, cookies);
		}

		@Override
		public McHandshakeResponse onError(final int statusCode) throws IOException {
			throw new IOException(createMessage(statusCode));
		}

		private String createMessage(final int statusCode) {
			final String sep = System.getProperty("line.separator");
			final StringBuilder mb = new StringBuilder();
			mb.append(McClientText.failedToRetrieveHandshake(statusCode));
			// Only a 400 reply gets the extra hints: a heading, a dash item about sending HTTP to
			// an HTTPS endpoint, a blank line, and the advice to contact the system administrator.
			// Other codes give just the first line.
			if(statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				mb.append(sep);
				mb.append(McClientText.possibleHandshakeRetrieveProblems());
				mb.append(sep);
				mb.append("- ");
				mb.append(McClientText.sentHTTPToHTTPS());
				mb.append(sep);
				mb.append(sep);
				mb.append(McClientText.contactSystemAdministrator());
			}
			return mb.toString();
		}
	}

}
