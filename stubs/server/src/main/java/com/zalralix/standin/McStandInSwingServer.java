// Stand-in for the zalralix ERP server (not part of this project): the Swing client's HTTP protocol (the start file, then POST cmd=... to the MML paths).
package com.zalralix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves the Swing client under {@value #PATH}: a start file ("*.mml", posted "application=yes") names the MML
 * folder; under it "version", "zalralixini", "connect", "general0".."general4" (cmd=login, logincranalyzer, ping,
 * logout, getclientusersettings, getupdatedenumerations, getencoding, executeroe: the report web service,
 * dialogimport: dialog data), "analyzerclient" (menu and enumeration types),
 * "dialogsl" (dialog spec), "search", "preferences" (save, delete) and "messages". Replies are in the server
 * encoding, ISO-8859-1; data replies start with the line "Data:". A call of an unknown session is answered
 * "ReconnectError:", which makes the client log in again.
 */
public final class McStandInSwingServer {

	public static final String PATH = "/Zalralix/JaconomyMP";
	/** Where the web analyzer is (the environment value webclient.url). */
	public static final String WEB_CLIENT_PATH = "/webclient";
	private static final Charset ENCODING = StandardCharsets.ISO_8859_1;
	private static final int PING_INTERVAL_SECONDS = 60;
	private static final int VU_NO_ERROR = 0;
	private static final int VU_NO_USER = 1;
	private static final int VU_INVALID_PASSWORD = 4;
	private static final int VU_ACCESS_DENIED = 10;

	private static final class McSession {
		final String user;
		final String clientTicket;

		McSession(final String user, final String clientTicket) {
			this.user = user;
			this.clientTicket = clientTicket;
		}
	}

	private final McStandInApplication application;
	private final McStandInReportService reports;
	private final McStandInDialogData dialogData;
	private final SecureRandom random = new SecureRandom();
	/** Logged-in clients by client id. */
	private final Map<String, McSession> sessions = new ConcurrentHashMap<>();
	/** User tokens handed to a workspace client for its Java analyzer, with their user. */
	private final Map<String, String> userTokens = new ConcurrentHashMap<>();
	/** Saved preferences by user; a user without starts with preferences.properties. */
	private final Map<String, Map<String, String>> preferences = new ConcurrentHashMap<>();

	McStandInSwingServer(final McStandInApplication application) {
		this.application = application;
		this.reports = new McStandInReportService(application);
		this.dialogData = new McStandInDialogData(application);
	}

	void register(final HttpServer http) {
		http.createContext(PATH + "/", exchange -> {
			try {
				final String command = exchange.getRequestURI().getPath().substring(PATH.length() + 1);
				final Map<String, String> parameters = parameters(exchange);
				reply(exchange, 200, answer(exchange, command, parameters));
			} catch(final RuntimeException e) {
				reply(exchange, 200, "Server Error: " + e + "\n");
			}
		});
		// where the analyzer of a database and language is ("DATABASE LANGUAGE URL"): here, where the Java analyzer's start file is
		http.createContext("/analyzer/v1/", exchange -> {
			final Map<String, String> p = parameters(exchange);
			reply(exchange, 200, p.getOrDefault("database", "") + " " + p.getOrDefault("language", "") + " http://"
					+ exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort() + "\n");
		});
		http.createContext(WEB_CLIENT_PATH + "/", this::webAnalyzer);
	}

	/**
	 * The web analyzer: "reconnect?target=REPORT&dictionary=LANGUAGE#SESSION:TOKEN" (Base64 each) hands the part after # to
	 * "report", which shows the report to the user of the token.
	 */
	private void webAnalyzer(final HttpExchange exchange) throws IOException {
		final Map<String, String> p = parameters(exchange);
		final String command = exchange.getRequestURI().getPath().substring(WEB_CLIENT_PATH.length() + 1);
		final String target = escapeHtml(p.getOrDefault("target", ""));
		final String language = escapeHtml(p.getOrDefault("dictionary", ""));
		if("reconnect".equals(command)) {
			html(exchange, 200, "<!DOCTYPE html><html lang=\"" + language + "\"><head><title>Web analyzer</title></head><body><p>Logging in ...</p><script>\n"
					+ "var parts = location.hash.substring(1).split(':');\n"
					+ "location.replace('report?' + new URLSearchParams({target: '" + target + "', dictionary: '" + language
					+ "', session: atob(parts[0] || ''), token: atob(parts[1] || '')}));\n</script></body></html>\n");
			return;
		}
		final String user = "report".equals(command) ? this.userTokens.get(p.getOrDefault("token", "")) : null;
		final String page = user == null ? null : this.reports.webPage(p.getOrDefault("target", ""));
		if(page == null) {
			html(exchange, user == null ? 403 : 404, "<!DOCTYPE html><html><head><title>Web analyzer</title></head><body><p>"
					+ (user == null ? "The reconnect token is not valid." : "No report " + target + ".") + "</p></body></html>\n");
			return;
		}
		html(exchange, 200, "<!DOCTYPE html><html lang=\"" + language + "\"><head><title>Web analyzer - " + target + "</title></head><body><p>" + escapeHtml(user)
				+ ", session " + escapeHtml(p.getOrDefault("session", "")) + ", language " + language + "</p><pre>" + escapeHtml(page) + "</pre></body></html>\n");
	}

	private static String escapeHtml(final String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	private static void html(final HttpExchange exchange, final int status, final String page) throws IOException {
		final byte[] body = page.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A user token (ASCII) for the Java analyzer of a workspace client logged in as user: its analyzer logs in with it. */
	public byte[] issueUserToken(final String user) {
		final String token = HexFormat.of().formatHex(randomBytes(24));
		this.userTokens.put(token, user.toLowerCase());
		return token.getBytes(StandardCharsets.US_ASCII);
	}

	private String answer(final HttpExchange exchange, final String command, final Map<String, String> p) throws IOException {
		if(!command.startsWith("mml/")) {
			return start(exchange, command, p);
		}
		switch(command.substring(4)) {
			case "version":
				return version();
			case "zalralixini":
				return McStandInApplication.text("swing/Zalralix.ini");
			case "connect":
				return "Data:\n";
			case "general0":
			case "general1":
			case "general2":
			case "general3":
			case "general4":
				// a command of n arguments hands on op1 to opn only
				p.keySet().removeIf(name -> name.matches("op\\d+") && Integer.parseInt(name.substring(2)) > command.charAt(command.length() - 1) - '0');
				return general(p);
			default:
				break;
		}
		final McSession session = this.sessions.get(p.getOrDefault("clientId", ""));
		if(session == null) {
			return "ReconnectError: not logged in\n";
		}
		switch(command.substring(4)) {
			case "analyzerclient":
				return "Data:\n" + menu() + "EnumerationTypes\n" + enumerations(null);
			case "preferences":
				return savePreferences(session, p);
			case "messages":
				return "Data:\n" + messages();
			case "search":
				return "Data:\n" + this.dialogData.search(p.getOrDefault("query", ""), Integer.parseInt(p.getOrDefault("startFrom", "0")),
						Integer.parseInt(p.getOrDefault("recordCount", "0")));
			case "dialogsl":
				final String spec = dialogSpec(p.getOrDefault("dialogName", ""));
				return "Data:\n" + spec.getBytes(ENCODING).length + "\n" + spec;
			default:
				throw new IllegalArgumentException("No MML command " + command);
		}
	}

	/** The start file: where the client finds the server and its MML commands. */
	private static String start(final HttpExchange exchange, final String file, final Map<String, String> p) {
		if(!file.endsWith(".mml") || !"yes".equals(p.get("application"))) {
			throw new IllegalArgumentException("No start file " + file);
		}
		return "host=" + exchange.getLocalAddress().getAddress().getHostAddress() + "\nserver_protocol=http\nserver_port="
				+ exchange.getLocalAddress().getPort() + "\npath=" + PATH + "\nmmlpath=" + PATH + "/mml\n";
	}

	private String version() {
		final StringBuilder reply = new StringBuilder();
		final Properties versions = new Properties();
		try {
			versions.load(new StringReader(McStandInApplication.text("swing/version.properties")));
		} catch(final IOException e) {
			throw new IllegalStateException(e);
		}
		versions.forEach((key, value) -> reply.append(key).append('=').append(value).append('\n'));
		final String company = this.application.property("title", "");
		reply.append("CompanyName=").append(company).append("\nOriginalCompanyName=").append(company).append('\n');
		reply.append("InstanceKeyName=").append(this.application.list("tables").isEmpty() ? "EMPTY" : "DEMO").append('\n');
		return reply.toString();
	}

	private String general(final Map<String, String> p) {
		final String cmd = p.getOrDefault("cmd", "");
		switch(cmd) {
			case "login":
				return login(p.getOrDefault("op1", ""), p.getOrDefault("op2", ""));
			case "logincranalyzer":
				return analyzerLogin(p.getOrDefault("op1", ""), p.getOrDefault("op3", ""));
			case "getencoding":
				return "Data:\n" + ENCODING.name() + "\n";
			default:
				break;
		}
		// ping and logout name the client in op1
		final McSession session = this.sessions.get(p.getOrDefault("clientId", "ping".equals(cmd) || "logout".equals(cmd) ? p.getOrDefault("op1", "") : ""));
		if(session == null) {
			return "ReconnectError: not logged in\n";
		}
		switch(cmd) {
			case "ping":
				return "Data:\n";
			case "logout":
				this.sessions.values().remove(session);
				return "Data:\n";
			case "getclientusersettings":
				if(!"preferences".equals(p.get("op1"))) {
					return "Data:\n";
				}
				final StringBuilder reply = new StringBuilder("Data:\n");
				preferences(session.user).forEach((key, value) -> reply.append(key).append('=').append(value).append('\n'));
				return reply.toString();
			case "getupdatedenumerations":
				return "Data:\n" + enumerations(p.getOrDefault("op1", ""));
			case "executeroe":
				return this.reports.answer(p.getOrDefault("op1", ""), session.user);
			case "dialogimport":
				return "Data:\n" + this.dialogData.execute(p.getOrDefault("op1", ""));
			default:
				throw new IllegalArgumentException("No command " + cmd);
		}
	}

	/** "return code TAB client id TAB ping interval", or "return code TAB message". */
	private String login(final String name, final String password) {
		final String[] user = this.application.user(name);
		if(user == null) {
			return "Data:\n" + VU_NO_USER + "\tUnknown user " + name + "\n";
		}
		if(!user[0].equals(password)) {
			return "Data:\n" + VU_INVALID_PASSWORD + "\tWrong password\n";
		}
		return "Data:\n" + VU_NO_ERROR + "\t" + newSession(name.toLowerCase(), null) + "\t" + PING_INTERVAL_SECONDS + "\n";
	}

	/** The analyzer's login with a user token handed to its workspace client: Key=Value lines. */
	private String analyzerLogin(final String name, final String token) {
		final String owner = this.userTokens.get(token);
		if(owner == null || !owner.equalsIgnoreCase(name)) {
			return "Data:\nLoginResult=" + VU_ACCESS_DENIED + "\nMessage=The user token is not valid for " + name + "\n";
		}
		final String ticket = HexFormat.of().formatHex(randomBytes(16));
		return "Data:\nLoginResult=" + VU_NO_ERROR + "\nUsername=" + owner + "\nClientId=" + newSession(owner, ticket) + "\nClientTicket=" + ticket
				+ "\nPingInterval=" + PING_INTERVAL_SECONDS + "\nMessage=\n";
	}

	private String newSession(final String user, final String ticket) {
		final String clientId = HexFormat.of().formatHex(randomBytes(12));
		this.sessions.put(clientId, new McSession(user, ticket));
		return clientId;
	}

	private byte[] randomBytes(final int n) {
		final byte[] bytes = new byte[n];
		this.random.nextBytes(bytes);
		return bytes;
	}

	private Map<String, String> preferences(final String user) {
		return this.preferences.computeIfAbsent(user, u -> {
			final Map<String, String> values = new LinkedHashMap<>();
			for(final String line : McStandInApplication.text("swing/preferences.properties").split("\n")) {
				final int eq = line.indexOf('=');
				if(!line.startsWith("#") && eq > 0) {
					values.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
			return values;
		});
	}

	private String savePreferences(final McSession session, final Map<String, String> p) {
		switch(p.getOrDefault("command", "")) {
			case "save":
				final Map<String, String> values = preferences(session.user);
				for(final String line : p.getOrDefault("prefData", "").split("\n")) {
					final int eq = line.indexOf('=');
					if(eq > 0) {
						values.put(line.substring(0, eq), line.substring(eq + 1));
					}
				}
				return "Data:\n";
			case "delete":
				this.preferences.remove(session.user);
				return "Data:\n";
			default:
				throw new IllegalArgumentException("No preferences command " + p.get("command"));
		}
	}

	/** The menu of menu.xml: "Menu TAB title", "Dialog TAB name TAB title TAB kind", "EndMenu". */
	private static String menu() {
		final StringBuilder menu = new StringBuilder();
		try {
			final Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(McStandInApplication.bytes("menu.xml"))).getDocumentElement();
			menu(root, menu);
		} catch(final Exception e) {
			throw new IllegalStateException("menu.xml", e);
		}
		return menu.toString();
	}

	private static void menu(final Element parent, final StringBuilder menu) {
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if(node instanceof Element) {
				final Element element = (Element)node;
				if("group".equals(element.getTagName())) {
					menu.append("Menu\t").append(element.getAttribute("title")).append('\n');
					menu(element, menu);
					menu.append("EndMenu\n");
				} else if("item".equals(element.getTagName())) {
					final String name = element.getAttribute("workspace");
					final String kind = McStandInApplication.text("containers/" + name + ".mdsl").contains("<table") ? "cardtable" : "card";
					menu.append("Dialog\t").append(name).append('\t').append(element.getAttribute("title")).append('\t').append(kind).append('\n');
				}
			}
		}
	}

	/**
	 * The spec of a dialog, made from its panes and their fields (McStandInDialogData.panes): its card is a CardPane, a
	 * table a TablePane; references become ForeignKey tags.
	 */
	private static String dialogSpec(final String name) {
		final Map<String, String> foreignKeys = new LinkedHashMap<>();
		final StringBuilder panes = new StringBuilder();
		String kind = "card";
		String title = name;
		for(final Map.Entry<Element, List<Element>> pane : McStandInDialogData.panes(name, foreignKeys).entrySet()) {
			final Element part = pane.getKey();
			final boolean card = "card".equals(part.getTagName());
			kind = card ? kind : "cardtable";
			title = card ? part.getAttribute("title") : title;
			final String tag = card ? "CardPane" : "TablePane";
			panes.append('<').append(tag).append(' ').append(part.getAttribute("entity").isEmpty() ? name : part.getAttribute("entity")).append(' ')
					.append(quote(part.getAttribute("title"))).append(">\n");
			for(final Element field : pane.getValue()) {
				panes.append(field(field));
				if(foreignKeys.containsKey(field.getAttribute("references"))) {
					panes.append("<ForeignKey ").append(field.getAttribute("name")).append(' ').append(foreignKeys.get(field.getAttribute("references")))
							.append(">\n");
				}
			}
			panes.append("</").append(tag).append(">\n");
		}
		return "<Dialog " + name + ' ' + quote(title) + " type=" + kind + " version=1>\n" + panes + "</Dialog>\n";
	}

	private static String field(final Element field) {
		final StringBuilder tag = new StringBuilder("<Field ").append(field.getAttribute("name"));
		if(field.hasAttribute("title")) {
			tag.append(' ').append(quote(field.getAttribute("title")));
		}
		tag.append(" type=").append(McStandInDialogData.type(field));
		tag.append(" rwnew=").append(!"false".equals(field.getAttribute("create"))).append(" rwupdate=").append(!"false".equals(field.getAttribute("update")));
		if("true".equals(field.getAttribute("multiLine"))) {
			tag.append(" richtext=true");
		}
		return tag.append(">\n").toString();
	}

	private static String quote(final String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/**
	 * Enumeration types, "name TAB version TAB literal..." a line; the version is a checksum of the literals. With
	 * the client's list ("name TAB version" pairs) only the types whose version differs, the first line led by
	 * "EnumerationType".
	 */
	private static String enumerations(final String known) {
		final Map<String, String> versions = new LinkedHashMap<>();
		if(known != null) {
			final String[] pairs = known.split("\t");
			for(int i = 0; i + 1 < pairs.length; i += 2) {
				versions.put(pairs[i].trim(), pairs[i + 1].trim());
			}
		}
		final Properties enumerations = new Properties();
		try {
			enumerations.load(new StringReader(McStandInApplication.text("enumerations.properties")));
		} catch(final IOException e) {
			throw new IllegalStateException(e);
		}
		final StringBuilder reply = new StringBuilder();
		for(final String type : enumerations.stringPropertyNames()) {
			final String literals = String.join("\t", enumerations.getProperty(type).split("\\s*,\\s*"));
			final CRC32 crc = new CRC32();
			crc.update(literals.getBytes(StandardCharsets.UTF_8));
			final String version = Long.toString(crc.getValue());
			if(known == null || versions.containsKey(type) && !version.equals(versions.get(type))) {
				reply.append(known != null && reply.length() == 0 ? "EnumerationType\t" : "").append(type).append('\t').append(version).append('\t')
						.append(literals).append('\n');
			}
		}
		return reply.toString();
	}

	/** The system messages in force: "id TAB title TAB text" a line. */
	private String messages() {
		final StringBuilder reply = new StringBuilder();
		this.application.messages().forEach(m -> reply.append(m.getDigest().asString()).append('\t').append(m.getText().getTitle().asString())
				.append('\t').append(m.getText().getMessage().asString()).append('\n'));
		return reply.toString();
	}

	/** The parameters of the query and of the posted form, in the server encoding. */
	private static Map<String, String> parameters(final HttpExchange exchange) throws IOException {
		final Map<String, String> parameters = new LinkedHashMap<>();
		decode(exchange.getRequestURI().getRawQuery(), parameters);
		decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII), parameters);
		return parameters;
	}

	private static void decode(final String form, final Map<String, String> parameters) {
		if(form == null || form.isEmpty()) {
			return;
		}
		for(final String pair : form.split("&")) {
			final int eq = pair.indexOf('=');
			final String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), ENCODING);
			parameters.putIfAbsent(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), ENCODING));
		}
	}

	private static void reply(final HttpExchange exchange, final int status, final String text) throws IOException {
		final byte[] body = text.getBytes(ENCODING);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
		exchange.sendResponseHeaders(status, body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
