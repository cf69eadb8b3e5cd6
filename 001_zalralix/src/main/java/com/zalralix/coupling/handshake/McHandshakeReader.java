/*
 * Turns a handshake text into an McHandshake. readHandshake loads the properties and requires a
 * protocol. It then builds each part through private helpers that share one blank-splitting list
 * reader. A missing optional section becomes an empty option, and an McError raised while building
 * the parts is rethrown as an IOException.
 */
package com.zalralix.coupling.handshake;

import com.zalralix.api.connection.McDatabaseInfo;
import com.zalralix.api.version.McCompatibilityRule;
import com.zalralix.api.version.McVersion;
import com.zalralix.api.version.McVersionRange;
import com.zalralix.api.version.MiVersionRange;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reads the body of {@code GET /handshake/1/}: a Java properties text.
 *
 * <pre>
 * protocol=http                              # id of the coupling contribution to use (required)
 * server.version=10.2.0                      # optional; with it, the compatibility ranges:
 * compatibility.allowed=[10.0,11.0) [12.0,13.0)
 * compatibility.denied=[10.1.0,10.1.3)
 * databases=DEMO TEST                        # optional; each with database.NAME.company=Company name
 * database.DEMO.company=Demo Company
 * updatesites=https://host/update/10.2       # optional, for this server version
 * updatesites.nonversioned=https://host/extras
 * updatesites.warning=true
 * </pre>
 *
 * Lists are separated by blanks. The application configuration is present when "databases" is given, the version
 * configuration when "server.version" is given.
 */
public final class McHandshakeReader {

	private static final McHandshakeReader INSTANCE = new McHandshakeReader();

	private McHandshakeReader() {
	}

	public static McHandshakeReader getInstance() {
		return INSTANCE;
	}

	public McHandshake readHandshake(final String body) throws IOException {
		final Properties p = new Properties();
		// Properties.load handles comments, escapes and both '=' and ':' separators. A later
		// duplicate key overwrites an earlier one.
		p.load(new StringReader(body));
		// A missing value and a blank value both trim to "" and are rejected below.
		final String protocol = p.getProperty("protocol", "").trim();
		if(protocol.isEmpty()) {
			throw new IOException("Handshake names no protocol");
		}
		// URI errors already arrive as IOException from readUris, so the catch only wraps McError,
		// keeping its message and cause.
		try {
			// Boolean.parseBoolean ignores case, so "TRUE" gives true; any other text, or no key,
			// gives false.
			return new McHandshake(McKey.key(protocol), readApplicationConfiguration(p), readVersionConfiguration(p), readUris(p, "updatesites"),
					readUris(p, "updatesites.nonversioned"), Boolean.parseBoolean(p.getProperty("updatesites.warning", "false").trim()));
		} catch(final McError e) {
			throw new IOException("Invalid handshake: " + e.getMessage(), e);
		}
	}

	private static MiOpt<McApplicationConfiguration> readApplicationConfiguration(final Properties p) {
		// Only the key's presence matters: "databases=" with no names still gives a configuration
		// with an empty list.
		if(p.getProperty("databases") == null) {
			return McOpt.none();
		}
		final List<McDatabaseInfo> databases = new ArrayList<>();
		for(final String name : list(p, "databases")) {
			// A database without a company entry takes its own name as company, e.g.
			// "databases=TEST" alone gives company TEST.
			databases.add(new McDatabaseInfo(McKey.key(name), McKey.key(p.getProperty("database." + name + ".company", name).trim())));
		}
		return McOpt.opt(new McApplicationConfiguration(databases));
	}

	private static MiOpt<McVersionConfiguration> readVersionConfiguration(final Properties p) {
		// Unlike "databases", a blank server.version counts as absent.
		final String version = p.getProperty("server.version", "").trim();
		if(version.isEmpty()) {
			return McOpt.none();
		}
		return McOpt.opt(new McVersionConfiguration(McVersion.McBuilder.parse(version),
				new McCompatibilityRule(readRanges(p, "compatibility.allowed"), readRanges(p, "compatibility.denied"))));
	}

	/**
	 * Each blank-separated token is parsed on its own, so "[10.0, 11.0)" would split into the two
	 * tokens "[10.0," and "11.0)".
	 */
	private static List<MiVersionRange> readRanges(final Properties p, final String key) {
		final List<MiVersionRange> ranges = new ArrayList<>();
		for(final String range : list(p, key)) {
			ranges.add(McVersionRange.parse(range));
		}
		return ranges;
	}

	/**
	 * The first malformed token fails the whole handshake, and the message names that token.
	 */
	private static List<URI> readUris(final Properties p, final String key) throws IOException {
		final List<URI> uris = new ArrayList<>();
		for(final String uri : list(p, key)) {
			try {
				uris.add(new URI(uri));
			} catch(final URISyntaxException e) {
				throw new IOException("Invalid update site in handshake: " + uri, e);
			}
		}
		return uris;
	}

	/**
	 * Trimming first stops split from yielding a leading empty token. The empty check covers a
	 * missing key, where "" splits into one empty string. For example, " a  b " gives [a, b].
	 */
	private static List<String> list(final Properties p, final String key) {
		final List<String> values = new ArrayList<>();
		for(final String value : p.getProperty(key, "").trim().split("\\s+")) {
			if(!value.isEmpty()) {
				values.add(value);
			}
		}
		return values;
	}
}
