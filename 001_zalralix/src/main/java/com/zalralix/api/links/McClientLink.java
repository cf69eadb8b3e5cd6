/*
 * Converts between a client link object and its URI form in both directions. A Builder produces
 * the object, either directly from a window link or by parsing a URI. When parsing, the query
 * parameters become a window link whose optional workspace link carries the pane path. toUri
 * writes the same parameters back, including pane names, restrictions and key values, in the form
 * the parser reads. Only a link that adapts to a workspace link can be written; otherwise toString
 * falls back to a plain description.
 */
package com.zalralix.api.links;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.errorhandling.McError;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A client link and its URI form:
 *
 * <pre>
 * zalralix://host:port/DATABASE?menu=M&amp;window=W&amp;ws=WORKSPACE&amp;title=T&amp;icon=I&amp;plugin=P&amp;tab=true&amp;target=PANE
 *     &amp;p.0=PANE&amp;p.0.field=F&amp;p.0.rtitle=T&amp;p.0.restriction=EXPR&amp;p.0.key.FIELD=LITERAL&amp;p.1=...
 * </pre>
 *
 * Host, port and database are optional; without "ws" the link opens no workspace. The p.N parameters are the pane path; a
 * key value is a literal of the expression language (103, 'A7').
 */
public final class McClientLink implements MiClientLink {

	private static final long serialVersionUID = 1L;

	private final String host;
	/**
	 * -1 means no port; it is the Builder's default and the value java.net.URI reports for an
	 * absent port.
	 */
	private final int port;
	private final MiKey databaseShortname;
	private final String menuSpec;
	private final MiWindowLink windowLink;

	private McClientLink(final Builder builder) {
		this.host = builder.host;
		this.port = builder.port;
		this.databaseShortname = builder.databaseShortname;
		this.menuSpec = builder.menuSpec;
		this.windowLink = builder.windowLink;
	}

	@Override
	public String getServerAddress() {
		return this.host;
	}

	@Override
	public int getServerPort() {
		return this.port;
	}

	@Override
	public boolean hasPort() {
		// Port 0 counts as present; only negative values mean none.
		return this.port >= 0;
	}

	public MiKey getDatabaseShortname() {
		return this.databaseShortname;
	}

	/** null when the link names no menu. */
	public String getMenuSpec() {
		return this.menuSpec;
	}

	@Override
	public MiWindowLink getWindowLink() {
		return this.windowLink;
	}

	public URI toUri() throws URISyntaxException {
		final StringBuilder query = new StringBuilder();
		if(this.menuSpec != null) {
			McLinkUtils.appendParameter(query, "menu", this.menuSpec);
		}
		if(this.windowLink.getTargetWindowName().isDefined()) {
			McLinkUtils.appendParameter(query, "window", this.windowLink.getTargetWindowName().asString());
		}
		if(this.windowLink.getLink().isDefined()) {
			// getAdapter returns null for any link that is not a workspace link, and that null is
			// turned into a URISyntaxException here.
			final MiWorkspaceLink ws = this.windowLink.getLink().get().getAdapter(MiWorkspaceLink.class);
			if(ws == null) {
				throw new URISyntaxException(String.valueOf(this.windowLink.getLink().get()), "Only workspace links can be written as a URI");
			}
			appendWorkspaceLink(query, ws);
		}
		// A null host is left out, leaving an authority of only the port or nothing. The slash
		// before the database is always written.
		final StringBuilder uri = new StringBuilder(McLinkUtils.SCHEME).append("://");
		if(this.host != null) {
			uri.append(this.host);
		}
		if(hasPort()) {
			uri.append(':').append(this.port);
		}
		uri.append('/');
		if(this.databaseShortname.isDefined()) {
			uri.append(McLinkUtils.encode(this.databaseShortname.asString()));
		}
		// The question mark is written only when at least one parameter was appended.
		if(query.length() > 0) {
			uri.append('?').append(query);
		}
		return new URI(uri.toString());
	}

	private static void appendWorkspaceLink(final StringBuilder query, final MiWorkspaceLink ws) {
		// The ws parameter is always written for a workspace link, because the parser builds a
		// workspace link only when ws is present.
		McLinkUtils.appendParameter(query, "ws", ws.getWorkspaceName().asString());
		if(ws.getTitle().isDefined()) {
			McLinkUtils.appendParameter(query, "title", ws.getTitle().asString());
		}
		if(ws.getIconName().isDefined()) {
			McLinkUtils.appendParameter(query, "icon", ws.getIconName().asString());
		}
		if(ws.getWorkspacePluginId().isDefined()) {
			McLinkUtils.appendParameter(query, "plugin", ws.getWorkspacePluginId().asString());
		}
		if(ws.isTabLink()) {
			McLinkUtils.appendParameter(query, "tab", "true");
		}
		if(ws.getTargetPaneName().isDefined()) {
			McLinkUtils.appendParameter(query, "target", ws.getTargetPaneName().asString());
		}
		// Pane indexes run from 0 without gaps, because the parser stops at the first missing p.N.
		int i = 0;
		for(final MiPaneLink pane : ws.getPanePath()) {
			final String p = "p." + i++;
			// An undefined pane name is written as an empty value so that the p.N parameter still
			// exists and the path continues; the parser turns the empty value back into undefined.
			McLinkUtils.appendParameter(query, p, pane.getPaneName().isDefined() ? pane.getPaneName().asString() : "");
			if(pane.getTargetPaneField().isDefined()) {
				McLinkUtils.appendParameter(query, p + ".field", pane.getTargetPaneField().asString());
			}
			if(pane.getRestrictionProvider().isDefined()) {
				// The title and restriction are written together; the parser reads rtitle only
				// when a restriction is present.
				McLinkUtils.appendParameter(query, p + ".rtitle", pane.getRestrictionProvider().get().getTitle().asString());
				McLinkUtils.appendParameter(query, p + ".restriction", pane.getRestrictionProvider().get().getSearchRestriction().toString());
			}
			for(final Map.Entry<MiKey, McDataValue> key : pane.getFocusKeyMap().entrySetTS()) {
				// Each key value is written as an expression literal, so keyValue can parse it
				// back with its type.
				McLinkUtils.appendParameter(query, p + ".key." + key.getKey().asString(), McExpressionUtil.valueAsExpression(key.getValue()).toString());
			}
		}
	}

	@Override
	public String toString() {
		try {
			return toUri().toString();
		} catch(final URISyntaxException e) {
			return "McClientLink [" + this.host + ":" + this.port + "/" + this.databaseShortname + ", " + this.windowLink + "]";
		}
	}

	public static final class Builder {
		private String host;
		/**
		 * Defaults: no host, no port, an undefined database and no menu, which is what the
		 * window-link constructor leaves in place.
		 */
		private int port = -1;
		private MiKey databaseShortname = McKey.undefined();
		private String menuSpec;
		private MiWindowLink windowLink;

		public Builder(final MiWindowLink windowLink) {
			this.windowLink = windowLink;
		}

		public Builder(final URI uri) {
			this(uri, null, null);
		}

		/** Parses the link; the trailer is removed from the end of the path, the menu spec is used when the link names none. */
		public Builder(final URI uri, final String menuSpec, final String trailer) {
			// The scheme is compared ignoring case; a URI with no scheme fails with the same
			// error.
			if(uri.getScheme() == null || !McLinkUtils.SCHEME.equalsIgnoreCase(uri.getScheme())) {
				throw McError.create("Not a client link: " + uri);
			}
			this.host = uri.getHost();
			this.port = uri.getPort();
			// getPath is null for opaque URIs and otherwise returns the decoded path.
			String path = uri.getPath() == null ? "" : uri.getPath();
			// The trailer is cut once, and only when the path ends with it. Example: path
			// /DB/start with trailer /start becomes /DB, then DB after the slash loops; a path of
			// / alone leaves the database undefined.
			if(trailer != null && path.endsWith(trailer)) {
				path = path.substring(0, path.length() - trailer.length());
			}
			while(path.startsWith("/")) {
				path = path.substring(1);
			}
			while(path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			this.databaseShortname = path.isEmpty() ? McKey.undefined() : McKey.key(path);
			final Map<String, List<String>> query = McLinkUtils.parseQuery(uri.getRawQuery());
			// A menu in the query wins over the menuSpec argument, which serves only as the
			// fallback.
			this.menuSpec = first(query, "menu", menuSpec);
			// Without a ws parameter the window link has no workspace link, whatever other
			// workspace parameters the query holds.
			final McWindowLink.Builder window = first(query, "ws", null) == null ? new McWindowLink.Builder() : new McWindowLink.Builder(parseWorkspaceLink(query));
			final String windowName = first(query, "window", null);
			if(windowName != null) {
				window.setTargetWindowName(McKey.key(windowName));
			}
			this.windowLink = window.build();
		}

		private static String first(final Map<String, List<String>> query, final String name, final String orElse) {
			// Only the first value of a repeated parameter is used; a missing name or an empty
			// value list gives orElse.
			final List<String> values = query.getOrDefault(name, Collections.emptyList());
			return values.isEmpty() ? orElse : values.get(0);
		}

		private static MiWorkspaceLink parseWorkspaceLink(final Map<String, List<String>> query) {
			final McWorkspaceLink.Builder ws = new McWorkspaceLink.Builder(McKey.key(first(query, "ws", null)));
			final String title = first(query, "title", null);
			if(title != null) {
				ws.setTitle(McText.text(title));
			}
			final String icon = first(query, "icon", null);
			if(icon != null) {
				ws.setIconName(McKey.key(icon));
			}
			final String plugin = first(query, "plugin", null);
			if(plugin != null) {
				ws.setPluginId(McPluginId.create(plugin));
			}
			// Boolean.parseBoolean is true only for "true", ignoring case, so tab=1 or tab=yes
			// leaves the link without a tab.
			if(Boolean.parseBoolean(first(query, "tab", "false"))) {
				ws.setTabLink();
			}
			final String target = first(query, "target", null);
			if(target != null) {
				ws.setTargetPaneName(McKey.key(target));
			}
			final List<MiPaneLink> path = new ArrayList<>();
			// Stops at the first missing index: with p.0, p.1 and p.3, only two panes are read.
			for(int i = 0; query.containsKey("p." + i); i++) {
				path.add(parsePaneLink(query, "p." + i));
			}
			ws.setPanePath(path);
			return ws.build();
		}

		private static MiPaneLink parsePaneLink(final Map<String, List<String>> query, final String p) {
			final String name = first(query, p, "");
			// An empty name, as toUri writes for an undefined pane name, becomes the undefined
			// key.
			final McPaneLink.Builder pane = new McPaneLink.Builder(name.isEmpty() ? McKey.undefined() : McKey.key(name));
			final String field = first(query, p + ".field", null);
			if(field != null) {
				pane.setTargetPaneField(McKey.key(field));
			}
			final String restriction = first(query, p + ".restriction", null);
			if(restriction != null) {
				try {
					// A restriction that does not parse as a boolean expression aborts the whole
					// Builder with an error, unlike key values, which fall back to text.
					pane.setPaneRestriction(McExpressionParser.parser(restriction, McBooleanDataValue.class).parse());
				} catch(final McParserException e) {
					throw McError.create("Not a pane restriction: " + restriction, e);
				}
				// The title defaults to empty text when rtitle is absent.
				pane.setPaneRestrictionTitle(McText.text(first(query, p + ".rtitle", "")));
			}
			final McDataValueMap keys = new McDataValueMap();
			// The trailing dot keeps the prefix p.1.key. from matching the parameters of pane
			// p.10.
			final String keyPrefix = p + ".key.";
			for(final Map.Entry<String, List<String>> parameter : query.entrySet()) {
				if(parameter.getKey().startsWith(keyPrefix)) {
					// Every query parameter is scanned for each pane; only the first value of each
					// key parameter is used.
					keys.put(McKey.key(parameter.getKey().substring(keyPrefix.length())), keyValue(parameter.getValue().get(0)));
				}
			}
			pane.setFocusKeyMap(keys);
			return pane.build();
		}

		/** A key value is written as a literal (103, 'A7'), so that it keeps its type; other text is a string. */
		private static McDataValue keyValue(final String text) {
			try {
				// Example: 103 evaluates to a number and 'A7' to the string A7. If parsing throws,
				// evaluation gives no value, or anything throws at runtime, the raw text becomes
				// an unlimited string value.
				return McExpressionParser.<McDataValue> parser(text).parse().evalOpt(McEvaluationContext.outermostContext())
						.getElse(McStringDataValue.createUnlimited(text));
			} catch(final McParserException | RuntimeException e) {
				return McStringDataValue.createUnlimited(text);
			}
		}

		public boolean hasHost() {
			// java.net.URI gives a null host when the link names none; an empty host also counts
			// as absent.
			return this.host != null && !this.host.isEmpty();
		}

		public boolean hasPort() {
			return this.port >= 0;
		}

		public Builder setHost(final String host) {
			// Overwrites whatever host the parsed URI gave.
			this.host = host;
			return this;
		}

		public Builder setPort(final int port) {
			this.port = port;
			return this;
		}

		public McClientLink build() {
			// The link copies the builder's fields, so later setter calls on the builder do not
			// change a link already built.
			return new McClientLink(this);
		}
	}
}
