/*
 * Gets the analyzer descriptions for a database and language from the server's analyzer web
 * service, and falls back to a client-side configuration file when the request fails with an
 * IOException. The constructor copies scheme, address and port from the running client's server
 * connection info once, so later changes to that connection are not picked up. Each call builds a
 * fresh URI and a fresh HTTP client, and parses the reply with one shared response handler.
 */
package com.zalralix.client.analyzer.local;

import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.lib.analyzer.McAnalyzerResultReader;
import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.api.lib.analyzer.protocol.McAnalyzerConstants;
import com.zalralix.api.lib.analyzer.protocol.McAnalyzerInfo;
import com.zalralix.client.main.McClientMain;
import com.zalralix.httpclient.McSimpleHTTPClient;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.ws.rs.core.UriBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McAnalyzerWebServiceClient {

	private final static Logger logger = LoggerFactory.getLogger(McAnalyzerWebServiceClient.class);

	private final boolean useHTTPS;
	private final String serverAddress;
	private final int serverPort;

	/**
	 * Holds no state, so its single enum constant is reused by every request.
	 */
	private enum AnalyzerResponseHandler implements McSimpleHTTPClient.ResponseHandler<MiList<McAnalyzerInfo>> {
		RESPONSE_HANDLER;

		@Override
		public MiList<McAnalyzerInfo> onOK(final String responseBody, final List<String> setCookieHeaders) throws IOException {
			return McAnalyzerResultReader.getInstance().readResult(responseBody);
		}

		/**
		 * Any non-OK HTTP status is turned into an error instead of an empty list.
		 */
		@Override
		public MiList<McAnalyzerInfo> onError(final int status) throws IOException {
			throw McError.create("Failed to retrieve analyzer info. Http status code: " + status);
		}
	}

	public McAnalyzerWebServiceClient() {
		final McServerConnectionInfo connectionInfo = McClientMain.getInstance().getClientProxy().getServerConnectionInfo();
		this.useHTTPS = connectionInfo.useHttps();
		this.serverAddress = connectionInfo.getServerAddress().asCanonical();
		this.serverPort = connectionInfo.getServerPort();
	}

	public MiList<McAnalyzerInfo> receiveResponse(final String database, String language) throws IOException {
		try {
			// URI building sits inside the try, so a malformed address also leads to the file
			// fallback.
			final McSimpleHTTPClient httpClient = new McSimpleHTTPClient(analyzerUrl(database, language));
			return httpClient.execute(AnalyzerResponseHandler.RESPONSE_HANDLER);
		}
		catch (final IOException e) {
			// Fall back to a client-side configuration file when the server cannot be reached
			final MiOpt<File> analyzerConfigurationFile = McAnalyzerUtil.getConfigurationFile();
			if (analyzerConfigurationFile.isDefined()) {
				if (logger.isWarnEnabled()) {
					logger.warn("Could not retrieve analyzer configuration from server. Using client-side analyzer configuration file");
				}
				// The file is not filtered by query parameters the way the server request is, so
				// its entries are narrowed here to the requested database and language.
				MiList<McAnalyzerInfo> analyzerInfoList = McAnalyzerResultReader.getInstance().readResult(analyzerConfigurationFile.get());
				return McAnalyzerUtil.filterAnalyzerInfoList(analyzerInfoList, database, language);
			}
			else {
				if (logger.isErrorEnabled()) {
					logger.error("Error receiving analyzer configuration", e);
				}
				// The original exception is rethrown, so the caller sees the network failure when
				// no local file exists.
				throw e;
			}
		}
	}

	private URI analyzerUrl(final String database, final String language) throws IOException {
		try {
			URI uri = new URI((this.useHTTPS ? "https" : "http"), null, this.serverAddress, this.serverPort, "/analyzer/v1/", null, null);
			UriBuilder uriBuilder = UriBuilder.fromUri(uri);
			uriBuilder.queryParam(McAnalyzerConstants.ANALYZER_QUERY_DATABASE_PROPERTY.asCanonical(), database);
			uriBuilder.queryParam(McAnalyzerConstants.ANALYZER_QUERY_LANGUAGE_PROPERTY.asCanonical(), language);
			return uriBuilder.build();
		}
		catch (final URISyntaxException e) {
			// Wrapped so callers only have to handle IOException.
			throw new IOException(e);
		}
	}

	@Override
	public String toString() {
		return "McAnalyzerWebServiceClient [useHTTPS=" + this.useHTTPS + ", serverAddress=" + this.serverAddress + ", serverPort=" + this.serverPort
				+ "]";
	}
}
