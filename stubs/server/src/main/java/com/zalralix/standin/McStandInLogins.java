// Stand-in for the zalralix ERP server (not part of this project): the logins besides the password dialog: Kerberos single sign-on (with the KDC of --kdc) and the web dialog of a login rule (logins.properties), with the login page it names.
package com.zalralix.standin;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.credentials.McEmptyCredentials;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.credentials.MiKerberosTicketCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.security.McWebDialogCallback;
import com.zalralix.api.security.McWebDialogDefinition;
import com.zalralix.api.security.McZalralixKerberosTicketCallback;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.callback.Callback;
import javax.security.auth.login.FailedLoginException;

/**
 * Before the password dialog: a login rule of logins.properties (rule=embedded or external) runs the web dialog in that
 * browser, else, while the KDC runs, the client is asked for a Kerberos ticket. Either logs the user in without the password
 * dialog; a missing or refused ticket leaves the login to it.
 */
final class McStandInLogins implements Closeable {

	static final String PATH = "/login/web";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final McStandInApplication application;
	private final Properties rules = new Properties();
	/** Web dialogs under way: their state, and the user a code logs in, by code. */
	private final Set<String> states = ConcurrentHashMap.newKeySet();
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private URI page;
	private McStandInKerberos kerberos;

	McStandInLogins(final McStandInApplication application) throws IOException {
		this.application = application;
		this.rules.load(new StringReader(McStandInApplication.text("logins.properties")));
	}

	/** Serves the login page under {@value #PATH} and the page the embedded browser is sent to at its end. */
	void register(final HttpServer http) {
		this.page = URI.create("http://127.0.0.1:" + http.getAddress().getPort() + PATH);
		http.createContext(PATH, this::serve);
	}

	/** Starts the KDC; its krb5.conf goes to the folder. */
	synchronized Path startKdc(final int port, final Path folder) throws Exception {
		final Map<String, String> passwords = new HashMap<>();
		for(final String name : this.application.userNames()) {
			passwords.put(name, this.application.user(name)[0]);
		}
		this.kerberos = new McStandInKerberos(port, folder, passwords);
		return this.kerberos.getConfiguration();
	}

	@Override
	public synchronized void close() throws IOException {
		if(this.kerberos != null) {
			this.kerberos.close();
		}
	}

	/** The user that a web dialog or single sign-on logs in; none: the password dialog follows. */
	MiOpt<McZalralixUserPrincipal> login(final McZalralixPrincipal principal, final Set<MiKey> loginRules, final MiList<Locale> locales,
			final MiCallbackHandler callbacks) throws Exception {
		final MiText title = McText.text("Log in to " + this.application.property("title", ""));
		for(final MiKey rule : loginRules) {
			final String browser = this.rules.getProperty(rule.asString());
			if(browser != null) {
				return webDialog(principal, title, "external".equals(browser), callbacks);
			}
		}
		final McStandInKerberos kdc;
		synchronized(this) {
			kdc = this.kerberos;
		}
		if(kdc == null) {
			return McOpt.none();
		}
		final McZalralixKerberosTicketCallback ticket = new McZalralixKerberosTicketCallback(title, locales, McOpt.opt(principal), kdc.settings(), McOpt.none(), true);
		final MiOpt<Callback[]> answer = callbacks.handleCallback(new McLoginCallback(new Callback[] {ticket}, McOpt.none()));
		final MiOpt<McZalralixPrincipal> answered = answer.isDefined() ? ((McZalralixKerberosTicketCallback)answer.get()[0]).getPrincipal() : McOpt.none();
		if(answered.isDefined() && answered.get() instanceof McZalralixUserPrincipal) {
			final McZalralixUserPrincipal user = (McZalralixUserPrincipal)answered.get();
			final MiOpt<MiUserCredentials> credentials = user.getCredentials();
			if(credentials.isDefined() && credentials.get() instanceof MiKerberosTicketCredentials) {
				final MiOpt<String> name = kdc.user(((MiKerberosTicketCredentials)credentials.get()).getToken());
				if(name.isDefined() && this.application.user(name.get()) != null) {
					return McOpt.opt(new McZalralixUserPrincipal(McOpt.opt(new McEmptyCredentials(name.get())), user.getDatabaseShortname(), user.getLocale()));
				}
			}
		}
		return McOpt.none();
	}

	private MiOpt<McZalralixUserPrincipal> webDialog(final McZalralixPrincipal principal, final MiText title, final boolean external,
			final MiCallbackHandler callbacks) throws Exception {
		final String state = random();
		this.states.add(state);
		try {
			final McWebDialogCallback<McWebDialogDefinition> dialog = new McWebDialogCallback<>(title,
					new McWebDialogDefinition(this.page, URI.create(this.page + "/done"), state), external, McOpt.none(), McOpt.none(), McOpt.none(), true);
			final MiOpt<Callback[]> answer = callbacks.handleCallback(new McLoginCallback(new Callback[] {dialog}, McOpt.none()));
			final MiOpt<URL> completion = answer.isDefined() ? ((McWebDialogCallback<?>)answer.get()[0]).getCompletionURL() : McOpt.none();
			if(completion.isNone()) {
				throw new FailedLoginException("Login cancelled");
			}
			final String code = McWebDialogDefinition.parameter(completion.get(), "code");
			final String user = code == null ? null : this.codes.remove(code);
			if(user == null || !state.equals(McWebDialogDefinition.parameter(completion.get(), "state"))) {
				throw new FailedLoginException("The web login did not complete");
			}
			return McOpt.opt(new McZalralixUserPrincipal(McOpt.opt(new McEmptyCredentials(user)), principal.getDatabaseShortname(), principal.getLocale()));
		} finally {
			this.states.remove(state);
		}
	}

	// the login page

	private void serve(final HttpExchange exchange) throws IOException {
		final Map<String, String> form = form(exchange);
		final String state = form.getOrDefault("state", "");
		final String redirect = form.getOrDefault("redirect_uri", "");
		if(exchange.getRequestURI().getPath().equals(PATH + "/done")) {
			respond(exchange, 200, html("Logged in", "<p>You are logged in.</p>"));
		} else if(!this.states.contains(state) || !(redirect.equals(this.page + "/done") || redirect.matches("http://127\\.0\\.0\\.1:\\d+/"))) {
			respond(exchange, 400, html("Login", "<p>This login has ended. Log in again from the client.</p>"));
		} else if(!"POST".equals(exchange.getRequestMethod())) {
			respond(exchange, 200, loginPage(state, redirect, ""));
		} else {
			final String name = form.getOrDefault("username", "").trim().toLowerCase(Locale.ROOT);
			final String[] user = name.isEmpty() ? null : this.application.user(name);
			if(user == null || !user[0].equals(form.get("password"))) {
				respond(exchange, 200, loginPage(state, redirect, "<p style=\"color:#b00\">Wrong user name or password</p>"));
				return;
			}
			final String code = random();
			this.codes.put(code, name);
			exchange.getResponseHeaders().set("Location", redirect + "?code=" + code + "&state=" + state);
			respond(exchange, 302, new byte[0]);
		}
	}

	private byte[] loginPage(final String state, final String redirect, final String error) {
		return html("Log in to " + this.application.property("title", ""), error + "<form method=\"post\" action=\"" + PATH + "\">"
				+ "<input type=\"hidden\" name=\"state\" value=\"" + escape(state) + "\"><input type=\"hidden\" name=\"redirect_uri\" value=\"" + escape(redirect) + "\">"
				+ "<p><label>User name <input name=\"username\" autofocus></label></p><p><label>Password <input name=\"password\" type=\"password\"></label></p>"
				+ "<p><button type=\"submit\">Log in</button></p></form>");
	}

	private static byte[] html(final String title, final String body) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body style=\"font-family:sans-serif\"><h2>"
				+ escape(title) + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	private static void respond(final HttpExchange exchange, final int status, final byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try(OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The query's and, for a POST, the form's parameters. */
	private static Map<String, String> form(final HttpExchange exchange) throws IOException {
		final Map<String, String> values = new HashMap<>();
		String data = exchange.getRequestURI().getRawQuery();
		if("POST".equals(exchange.getRequestMethod())) {
			data = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		}
		for(final String pair : data == null ? new String[0] : data.split("&")) {
			final int eq = pair.indexOf('=');
			if(eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static String escape(final String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String random() {
		final byte[] bytes = new byte[18];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
