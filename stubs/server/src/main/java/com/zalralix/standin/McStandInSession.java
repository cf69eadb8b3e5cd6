// Stand-in for the zalralix ERP server (not part of this project): one client's session (login, menu, workspaces, records, messages, environment).
package com.zalralix.standin;

import com.zalralix.api.MiClientRequest;
import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.configuration.client.McClientPreferenceSetting;
import com.zalralix.api.credentials.McChangePasswordCredentials;
import com.zalralix.api.credentials.McEmptyCredentials;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.credentials.McPasswordResetCredentials;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.api.mailbox.McUserNotificationsChanged;
import com.zalralix.api.menu.McMenuSpec;
import com.zalralix.api.security.McKonaPrincipal;
import com.zalralix.api.security.McLanguageCallback;
import com.zalralix.api.security.McZalralixPasswordVerifyCallback;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixPrincipalCallback;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.security.McZalralixWebClientUserPrincipal;
import com.zalralix.api.security.McZalralixWebUserPrincipal;
import com.zalralix.api.sysmsg.McSystemMessage;
import com.zalralix.api.sysmsg.McSystemMessagesChanged;
import com.zalralix.coupling.protocol.MiCouplingSession;
import com.zalralix.coupling.protocol.client.request.McClientModelRequest;
import com.zalralix.coupling.protocol.client.response.McClientCouplingResponse;
import com.zalralix.coupling.protocol.credentials.McReconnectRequest;
import com.zalralix.coupling.protocol.messages.McGetMessagesRequest;
import com.zalralix.coupling.protocol.messages.McSetMessageScopeRequest;
import com.zalralix.coupling.protocol.session.McEnvironmentRequest;
import com.zalralix.coupling.protocol.session.McLoginRequest;
import com.zalralix.coupling.protocol.session.McLoginResponse;
import com.zalralix.coupling.protocol.session.McLogoutRequest;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * Serves one connection: nothing but login before a user is logged in; then the client's requests against the
 * application's files and records.
 */
final class McStandInSession implements MiCouplingSession {

	private static final int LOGIN_ATTEMPTS = 3;
	/** Reconnect secrets handed out, by their Base64 form: the user they log in again. */
	private static final Map<String, String> RECONNECT_SECRETS = new ConcurrentHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The login rule of the web client (web analyzer links). */
	static final MiKey WEB_CLIENT_RULE = McKey.key("zalralixwebclient");

	private final McStandInApplication application;
	private final McStandInWorkspaces workspaces;
	private String userName;
	private String role;
	private Locale locale;
	/** The system messages the client knows of, and the count of notification changes it was last told of. */
	private final Set<MiKey> announced = new HashSet<>();
	private int notifications;

	/** Hands out a user's token for the Java analyzer. */
	private final Function<String, byte[]> userTokens;
	private final McStandInLogins logins;

	McStandInSession(final McStandInApplication application, final Function<String, byte[]> userTokens, final McStandInLogins logins) {
		this.application = application;
		this.workspaces = new McStandInWorkspaces(application);
		this.userTokens = userTokens;
		this.logins = logins;
	}

	@Override
	public Object handle(final Serializable request, final MiCallbackHandler clientCallbacks) throws Exception {
		if(request instanceof McLoginRequest) {
			return login((McLoginRequest)request, clientCallbacks);
		}
		if(this.userName == null) {
			throw new LoginException("Not logged in");
		}
		if(request instanceof McLogoutRequest) {
			this.userName = null;
			return null;
		}
		announce(clientCallbacks);
		if(request instanceof McClientModelRequest) {
			return clientRequest((McClientModelRequest)request, clientCallbacks);
		}
		if(request instanceof MiClientRequest) {
			return clientRequest((MiClientRequest<?>)request);
		}
		throw new IllegalArgumentException("Unknown request " + request.getClass().getName());
	}

	@Override
	public void close() {
		this.userName = null;
	}

	/** Tells the client, during its request, of the system messages added and of a change of its notifications since it last heard. */
	private void announce(final MiCallbackHandler callbacks) throws Exception {
		final List<MiKey> added = new ArrayList<>();
		for(final McSystemMessage message : this.application.messages()) {
			if(this.announced.add(message.getDigest())) {
				added.add(message.getDigest());
			}
		}
		if(!added.isEmpty()) {
			callbacks.handleCallback(new McCallbackMethod.McMailboxCallback(new McSystemMessagesChanged(added)));
		}
		final int notifications = this.application.notifications();
		if(notifications != this.notifications) {
			this.notifications = notifications;
			callbacks.handleCallback(new McCallbackMethod.McMailboxCallback(new McUserNotificationsChanged()));
		}
	}

	// login

	private McLoginResponse login(final McLoginRequest request, final MiCallbackHandler callbacks) throws Exception {
		McZalralixPrincipal principal = request.getPrincipal();
		if(!hasCredentials(principal)) {
			final MiOpt<McZalralixUserPrincipal> routed = this.logins.login(principal, request.getLoginRules(), locales(), callbacks);
			if(routed.isDefined()) {
				// a web dialog carries no languages (a Kerberos question did; they go again)
				return loggedIn(routed.get().getLoginName(), routed.get(), request.getLoginRules(), callbacks, true);
			}
		}
		String error = null;
		McZalralixUserPrincipal lost = null;
		for(int attempt = 0; attempt <= LOGIN_ATTEMPTS; attempt++) {
			// a password reset is no login attempt: the dialog comes again with what the reset did
			while(hasCredentials(principal) && ((McZalralixUserPrincipal)principal).getCredentials().get() instanceof McPasswordResetCredentials) {
				principal = resetPassword(principal, callbacks);
			}
			final MiOpt<String> user = verify(principal);
			if(user.isDefined()) {
				// the user of a session the stand-in no longer knows keeps that session's role (and the language now asked for)
				final boolean resumed = lost != null && lost.getUserName().equalsIgnoreCase(user.get());
				return loggedIn(user.get(), resumed ? new McZalralixUserPrincipal(lost.getCredentials(), principal.getDatabaseShortname(), principal.getLocale())
						: principal, request.getLoginRules(), callbacks, attempt == 0);
			}
			if(attempt == LOGIN_ATTEMPTS) {
				break;
			}
			final MiUserCredentials credentials = hasCredentials(principal) ? ((McZalralixUserPrincipal)principal).getCredentials().get() : null;
			TextOutputCallback message = null;
			if(credentials instanceof McReconnectCredentials) {
				// a reconnect token the stand-in does not know (it was restarted): the dialog asks for its user's password with a note, no complaint (the
				// note keeps it shown: a client started with --token answers a lone question unseen with that token)
				principal = lost = new McZalralixUserPrincipal(McOpt.opt(new McReconnectCredentials(((McReconnectCredentials)credentials).getUserInformation(), new byte[0])),
						principal.getDatabaseShortname(), principal.getLocale());
				message = new TextOutputCallback(TextOutputCallback.INFORMATION, "Log in again: the server no longer knows this session.");
			} else if(credentials != null) {
				error = "Wrong user name or password";
			}
			// asked again, a lost session's user stays that session's (the dialog locks it)
			principal = ask(lost != null ? lost : principal, error == null ? message : new TextOutputCallback(TextOutputCallback.ERROR, error), callbacks);
		}
		throw new FailedLoginException(error != null ? error : "Login cancelled");
	}

	private static boolean hasCredentials(final McZalralixPrincipal principal) {
		return principal instanceof McZalralixUserPrincipal && ((McZalralixUserPrincipal)principal).getCredentials().isDefined()
				&& ((McZalralixUserPrincipal)principal).getCredentials().get().isComplete();
	}

	/** Asks the client's login dialog for the principal (a password reset offered), with the message of the last attempt. */
	private McZalralixPrincipal ask(final McZalralixPrincipal principal, final TextOutputCallback message, final MiCallbackHandler callbacks) throws Exception {
		final McZalralixPrincipalCallback principalCallback = new McZalralixPasswordVerifyCallback(McText.text("Log in to " + application.property("title", "")),
				locales(), McOpt.opt(principal), true);
		final Callback[] questions = message == null ? new Callback[] {principalCallback} : new Callback[] {message, principalCallback};
		final MiOpt<Callback[]> answer = callbacks.handleCallback(new McLoginCallback(questions, McOpt.none()));
		if(answer.isNone()) {
			throw new FailedLoginException("Login cancelled");
		}
		for(final Callback callback : answer.get()) {
			if(callback instanceof McZalralixPrincipalCallback && ((McZalralixPrincipalCallback)callback).getPrincipal().isDefined()) {
				return ((McZalralixPrincipalCallback)callback).getPrincipal().get();
			}
		}
		throw new FailedLoginException("Login cancelled");
	}

	/**
	 * Resets the password of a known user to a new one, which the stand-in, sending no mail, shows in the login dialog;
	 * the dialog's next answer.
	 */
	private McZalralixPrincipal resetPassword(final McZalralixPrincipal principal, final MiCallbackHandler callbacks) throws Exception {
		final String name = ((McZalralixUserPrincipal)principal).getCredentials().get().getLoginName();
		final TextOutputCallback message;
		if(this.application.user(name) == null) {
			message = new TextOutputCallback(TextOutputCallback.ERROR, "Unknown user " + name);
		} else {
			final String password = String.format("%08x", RANDOM.nextInt());
			this.application.setPassword(name, password);
			message = new TextOutputCallback(TextOutputCallback.INFORMATION, "Password reset: the new password of " + name.toLowerCase() + " is " + password
					+ " (the server stand-in sends no mail)");
		}
		return ask(new McZalralixUserPrincipal(McOpt.opt(new McEmptyCredentials(name)), principal.getDatabaseShortname(), principal.getLocale()), message, callbacks);
	}

	private MiList<Locale> locales() {
		final MiList<Locale> locales = McTypeSafe.createArrayList();
		for(final String language : this.application.list("languages")) {
			locales.add(Locale.forLanguageTag(language));
		}
		return locales;
	}

	/** The user the principal's credentials log in, if they do. A password change is made here. */
	private MiOpt<String> verify(final McZalralixPrincipal principal) {
		if(!hasCredentials(principal)) {
			return McOpt.none();
		}
		final MiUserCredentials credentials = ((McZalralixUserPrincipal)principal).getCredentials().get();
		if(credentials instanceof McReconnectCredentials) {
			return McOpt.opt(RECONNECT_SECRETS.get(Base64.getEncoder().encodeToString(((McReconnectCredentials)credentials).getSecret())));
		}
		if(credentials instanceof McChangePasswordCredentials) {
			final McChangePasswordCredentials change = (McChangePasswordCredentials)credentials;
			if(passwordMatches(change.getLoginName(), change.getOldPassword())) {
				this.application.setPassword(change.getLoginName(), change.getNewPassword());
				return McOpt.opt(change.getLoginName().toLowerCase());
			}
			return McOpt.none();
		}
		if(credentials instanceof McPasswordVerifyCredentials) {
			final byte[] password = ((McPasswordVerifyCredentials)credentials).takePassword();
			if(passwordMatches(credentials.getLoginName(), new String(password, StandardCharsets.UTF_8))) {
				return McOpt.opt(credentials.getLoginName().toLowerCase());
			}
		}
		return McOpt.none();
	}

	private boolean passwordMatches(final String name, final String password) {
		final String[] user = this.application.user(name);
		return user != null && user[0].equals(password);
	}

	/** Unasked: the login went without the password dialog, which offers the languages (a reconnect token, a web dialog, a Kerberos ticket). */
	private McLoginResponse loggedIn(final String name, final McZalralixPrincipal principal, final Set<MiKey> loginRules, final MiCallbackHandler callbacks,
			final boolean unasked) throws Exception {
		final String[] user = this.application.user(name);
		final List<String> roles = Arrays.asList(user[1].split(","));
		String wantedRole = roles.get(0);
		final MiUserCredentials credentials = ((McZalralixUserPrincipal)principal).getCredentials().get();
		if(credentials instanceof MiReconnectCredentials && roles.contains(((MiReconnectCredentials)credentials).getUserInformation().getRoleName())) {
			wantedRole = ((MiReconnectCredentials)credentials).getUserInformation().getRoleName();
		}
		Locale language = principal.getLocale();
		final boolean carriesLanguage = language != null && !language.equals(McLocaleUtil.UNDEFINED_LOCALE);
		// the languages go to the client at every login; the answer counts where the login carries none
		if(!carriesLanguage || unasked) {
			final McLanguageCallback languageCallback = new McLanguageCallback(locales());
			final MiOpt<Callback[]> answer = callbacks.handleCallback(new McLoginCallback(new Callback[] {languageCallback}, McOpt.none()));
			if(!carriesLanguage) {
				language = answer.isDefined() ? ((McLanguageCallback)answer.get()[0]).getLocale().getElse(Locale.forLanguageTag(user[2]))
						: Locale.forLanguageTag(user[2]);
			}
		}
		this.userName = name;
		this.role = wantedRole;
		this.locale = language;
		// the client reads the messages and notifications as they are at login itself
		this.application.messages().forEach(message -> this.announced.add(message.getDigest()));
		this.notifications = this.application.notifications();
		// under each login rule, the user as web user with a token for the Java analyzer, and the chat widget's client with a fresh access token
		final Map<MiKey, Set<? extends Principal>> webUsers = new LinkedHashMap<>();
		for(final MiKey rule : loginRules) {
			webUsers.put(rule, Set.of(new McZalralixWebUserPrincipal(new McEmptyCredentials(name), principal.getDatabaseShortname(), language, new byte[0],
					this.userTokens.apply(name)), new McKonaPrincipal(McKey.key(name), McKey.key(UUID.randomUUID().toString()))));
		}
		// and under the web client's rule, asked for or not, a web client session with a reconnect token for the web analyzer
		webUsers.put(WEB_CLIENT_RULE, Set.of(new McZalralixWebClientUserPrincipal(MiIdentity.UUID.random(), this.userTokens.apply(name),
				principal.getDatabaseShortname(), language)));
		return new McLoginResponse(userPrincipal(principal.getDatabaseShortname()), environment(), webUsers.keySet(), webUsers);
	}

	/** The user with fresh reconnect credentials for the current role. */
	private McZalralixUserPrincipal userPrincipal(final MiKey database) {
		final byte[] secret = new byte[24];
		RANDOM.nextBytes(secret);
		RECONNECT_SECRETS.put(Base64.getEncoder().encodeToString(secret), this.userName);
		final McZalralixUserInformation information = new McZalralixUserInformation(this.userName, this.role,
				McStringDataValue.createUnlimited(this.role.toLowerCase()), McOpt.none());
		return new McZalralixUserPrincipal(McOpt.opt(new McReconnectCredentials(information, secret)), database, this.locale);
	}

	private McEnvironment environment() {
		final McEnvironment environment = new McEnvironment();
		final Properties values = this.application.environment(this.userName);
		for(final String path : values.stringPropertyNames()) {
			// a client preference: "DEFAULT;VALUE,VALUE,..."
			final String[] preference = values.getProperty(path).split(";");
			environment.addValue(path, path.startsWith("client.preferences.") && preference.length == 2
					? new McClientPreferenceSetting(preference[1].split(","), preference[0], false, true) : values.getProperty(path));
		}
		environment.addValue("user.name", this.userName);
		environment.addValue("user.role", this.role);
		environment.addValue("user.language", this.locale.toLanguageTag());
		for(final String role : this.application.user(this.userName)[1].split(",")) {
			environment.addValue("user.role.names", role);
			environment.addValue("user.role.keys", role.toLowerCase());
		}
		environment.addValue("user.info.IsAdministrator", Arrays.asList(this.application.user(this.userName)[1].split(",")).contains("Admin"));
		return dataValues(environment);
	}

	/** The environment with its strings and booleans as the data values the client reads. */
	private static McEnvironment dataValues(final McEnvironment environment) {
		final McEnvironment converted = new McEnvironment();
		for(final Map.Entry<MiEnvironment.Path, MiSet<MiEnvironment>> entry : environment.getPathContributions()) {
			for(final MiEnvironment node : entry.getValue()) {
				for(final Object value : node.listValues()) {
					converted.addValue(String.join(".", entry.getKey().elements()), value instanceof String ? McStringDataValue.createUnlimited((String)value)
							: value instanceof Boolean ? McBooleanDataValue.create((Boolean)value) : value);
				}
			}
		}
		return converted;
	}

	// requests

	private Object clientRequest(final MiClientRequest<?> request) throws Exception {
		if(request instanceof McEnvironmentRequest) {
			return environment();
		}
		if(request instanceof McGetMessagesRequest) {
			final McGetMessagesRequest get = (McGetMessagesRequest)request;
			final MiSet<McSystemMessage> result = McTypeSafe.createLinkedHashSet();
			for(final McSystemMessage message : this.application.messages(this.userName)) {
				if(get.getScope().isDefined() ? message.getScope() == get.getScope().get() : get.getMessageIds().contains(message.getDigest())) {
					result.add(message);
				}
			}
			return result;
		}
		if(request instanceof McSetMessageScopeRequest) {
			final McSetMessageScopeRequest set = (McSetMessageScopeRequest)request;
			this.application.setMessageScope(this.userName, set.getDigest(), set.getScope());
			return null;
		}
		if(request instanceof McReconnectRequest) {
			return reconnect((McReconnectRequest)request);
		}
		throw new IllegalArgumentException("Unknown request " + request.getClass().getName());
	}

	/** New reconnect credentials: for another role of the user, or after a password change. */
	private MiUserCredentials reconnect(final McReconnectRequest request) throws Exception {
		if(request.getChangePassword().isDefined()) {
			final McChangePasswordCredentials change = request.getChangePassword().get();
			if(!passwordMatches(this.userName, change.getOldPassword())) {
				throw new FailedLoginException("Wrong password");
			}
			this.application.setPassword(this.userName, change.getNewPassword());
		} else if(request.getUserInformation().isDefined()) {
			final String wanted = request.getUserInformation().get().getRoleName();
			if(!Arrays.asList(this.application.user(this.userName)[1].split(",")).contains(wanted)) {
				throw new FailedLoginException("No role " + wanted + " for " + this.userName);
			}
			this.role = wanted;
		}
		return userPrincipal(null).getCredentials().get();
	}

	private McClientCouplingResponse clientRequest(final McClientModelRequest request, final MiCallbackHandler callbacks) throws Exception {
		final McClientCouplingResponse response = new McClientCouplingResponse();
		if(request.isAllEnumerations()) {
			response.addEnumerations(this.application.enumerations());
		}
		for(final Map.Entry<MiIdentifier, MiKey> menu : request.getMenuRequests()) {
			response.addMenu(menu.getKey(), new McMenuSpec(McStandInApplication.text("menu.xml")));
		}
		for(final Map.Entry<MiIdentifier, MiWindowModelRequest> window : request.getWindowRequests()) {
			response.addWindowResponse(window.getKey(), this.workspaces.handle(window.getKey(), window.getValue(), callbacks));
		}
		return response;
	}

}
