/*
 * Keeps one coupling service and the login state of a client session. connect opens a service
 * lazily from the factory that findFactory picks, and reopens it once it no longer reports
 * connected. Every request goes through call, which holds mailbox callbacks back until the call
 * ends and passes the others to the given handler. doLogin sends the login and rebuilds the
 * context in the earlier context's subject; setCredentials, applyLoginRules and relogin all lead
 * there. callLoggedIn retries a request once after relogin when the connection or login was lost,
 * and disconnect logs out and drops service, principal and context together.
 */
package com.zalralix.client.client.proxy.local;

import com.zalralix.api.MiClientContext;
import com.zalralix.api.MiClientRequest;
import com.zalralix.api.cache.McPopupDataValueCache;
import com.zalralix.api.cache.MiCacheHandler;
import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.mailbox.McMailbox;
import com.zalralix.api.mailbox.MiMessage;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.client.proxy.MiClientProxy4Model;
import com.zalralix.client.client.proxy.MiClientProxyFactory;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.client.window.proxy.MiWindowProxyFactory;
import com.zalralix.coupling.MiCouplingService;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.protocol.McCouplingServiceFactoryExtensionPoint;
import com.zalralix.coupling.protocol.MiCouplingServiceFactory;
import com.zalralix.coupling.protocol.client.request.McClientModelRequest;
import com.zalralix.coupling.protocol.client.request.MiClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.client.response.MiEnumerationResponse;
import com.zalralix.coupling.protocol.credentials.MeLogoutPolicy;
import com.zalralix.coupling.protocol.session.McEnvironmentRequest;
import com.zalralix.coupling.protocol.session.McLoginRequest;
import com.zalralix.coupling.protocol.session.McLoginResponse;
import com.zalralix.coupling.protocol.session.McLogoutRequest;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.rmi.McRmiCouplingServiceFactory;
import com.zalralix.coupling.socket.McSocketCouplingServiceFactory;
import com.zalralix.equinox.MiExtensionPoint;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiSet;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.ServerException;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client's link to its server: opens the coupling named by the connection info, logs in, and sends the model's
 * requests; the server's callbacks during a request go to the handler given with it (the login handler outside the
 * model).
 */
public final class McClientProxy implements MiClientProxy4Main, MiClientProxy4Model {

	private static final Logger logger = LoggerFactory.getLogger(McClientProxy.class);

	private final McServerConnectionInfo connectionInfo;
	private final McHandshakeResponse handshakeResponse;
	private final MiWindowProxyFactory windowProxyFactory;
	/**
	 * Filled by registerResponse and handed out by getClientCacheHandler.
	 */
	private final McClientCacheHandler cacheHandler = new McClientCacheHandler();

	/**
	 * Null until connect, and null again after disconnect or relogin; connect then creates a new
	 * one.
	 */
	private MiCouplingService service;
	private MiCallbackHandler loginCallbackHandler;
	/**
	 * Read only by currentPrincipal, and only while no user has logged in, so credentials can be
	 * set against it.
	 */
	private McZalralixPrincipal spyPrincipal;
	/**
	 * Set together by doLogin and cleared together by disconnect. A non-null user principal is
	 * what makes disconnect log out and callLoggedIn try a relogin.
	 */
	private McZalralixUserPrincipal userPrincipal;
	private McClientContext context;

	public McClientProxy(final McServerConnectionInfo connectionInfo, final McHandshakeResponse handshakeResponse,
			final MiClientProxyFactory.MiRestartCallback restartCallback, final MiWindowProxyFactory windowProxyFactory) {
		this.connectionInfo = connectionInfo;
		this.handshakeResponse = handshakeResponse;
		this.windowProxyFactory = windowProxyFactory;
	}

	// MiClientProxy4Main

	@Override
	public MiWrap<MiClientProxy4Model> getClientProxy4Model() {
		return McWrap.wrap(this);
	}

	@Override
	public void setLoginCallbackHandler(final MiCallbackHandler loginCallbackHandler) {
		this.loginCallbackHandler = loginCallbackHandler;
	}

	@Override
	public MiCallbackHandler getLoginCallbackHandler() {
		return this.loginCallbackHandler;
	}

	@Override
	public synchronized MiCouplingService connect() throws IOException {
		// A service that no longer reports connected is replaced instead of reused; since the
		// method is synchronized, concurrent callers share one service.
		if(this.service == null || !this.service.isConnected()) {
			this.service = findFactory(this.connectionInfo.getConnectMethod()).createService(this.connectionInfo, this.handshakeResponse);
		}
		return this.service;
	}

	/**
	 * The coupling contributed under the connect method (the last part of a dotted id counts, in any case); without any
	 * contribution (no platform running), the built-in coupling of the connection type.
	 */
	static MiCouplingServiceFactory findFactory(final MiKey connectMethod) {
		final MiExtensionPoint<MiCouplingServiceFactory> extensionPoint = McCouplingServiceFactoryExtensionPoint.getExtensionPoint();
		boolean any = false;
		// Only the text after the last dot is compared, ignoring case; e.g. connect method
		// "socket" matches a contribution id "a.b.Socket".
		for(final MiExtensionPoint.MiExtensionContribution contribution : extensionPoint.findAllExtensionContributions()) {
			any = true;
			if(lastPart(contribution.getContributionId().asString()).equalsIgnoreCase(lastPart(connectMethod.asString()))) {
				return extensionPoint.getExtension(contribution.getContributionId()).get();
			}
		}
		// When contributions exist but none matches, the built-in fallback is not used and the
		// call fails.
		if(any) {
			throw McError.create("No coupling protocol '" + connectMethod + "' installed");
		}
		// EMBEDDED gets the socket coupling; every other connection type gets RMI.
		switch(McServerConnectionInfo.MeConnectionType.getType(connectMethod)) {
		case EMBEDDED:
			return new McSocketCouplingServiceFactory();
		default:
			return new McRmiCouplingServiceFactory();
		}
	}

	private static String lastPart(final String id) {
		// Null counts as empty. For an id without a dot, lastIndexOf gives -1 and the whole
		// trimmed id is kept, so "rmi" stays "rmi" and "a.b.rmi" gives "rmi".
		final String s = id == null ? "" : id.trim();
		return s.substring(s.lastIndexOf('.') + 1);
	}

	@Override
	public synchronized void disconnect(final boolean force) {
		if(this.service == null) {
			return;
		}
		try {
			if(this.userPrincipal != null && this.service.isConnected()) {
				this.service.call(new McLogoutRequest(), this.loginCallbackHandler);
			}
		} catch(final Exception e) {
			// With force a failed logout is only logged; without it the error is thrown, but the
			// finally block still closes and clears everything.
			if(!force) {
				throw McError.create("Logout failed", e);
			}
			logger.debug("Logout failed", e);
		} finally {
			try {
				this.service.close();
			} catch(final IOException e) {
				logger.debug("Closing the coupling failed", e);
			}
			// After this, the next request needs a fresh connect and login, and callLoggedIn will
			// not try a relogin.
			this.service = null;
			this.userPrincipal = null;
			this.context = null;
		}
	}

	@Override
	public void setPrincipalForSpy(final McZalralixPrincipal spyPrincipal) {
		this.spyPrincipal = spyPrincipal;
	}

	@Override
	public void login(final McZalralixPrincipal principal, final MiSet<MiKey> loginRules) {
		try {
			// A first login sends no logout policy.
			doLogin(principal, loginRules, McOpt.none());
		} catch(final Exception e) {
			// Checked failures are wrapped, because this method declares no exceptions.
			throw McError.create(e);
		}
	}

	private synchronized MiClientContext doLogin(final McZalralixPrincipal principal, final Iterable<MiKey> loginRules,
			final MiOpt<MeLogoutPolicy> logoutPolicy) throws Exception {
		// The login goes through call, not callLoggedIn, so a failed login is never retried.
		final McLoginResponse response = (McLoginResponse)call(new McLoginRequest(principal, loginRules, logoutPolicy), this.loginCallbackHandler);
		this.userPrincipal = response.getPrincipal();
		// Reusing the earlier subject keeps one Subject per session, and the new context refills
		// its principals. The response supplies the principals granted under each rule.
		this.context = new McClientContext(this.context != null ? this.context.getSubject() : new Subject(), this.userPrincipal, response.getLoginRules(),
				response::getRulePrincipals, response.getEnvironment());
		return this.context;
	}

	/**
	 * What the server announces meanwhile (McMailboxCallback) goes to the mailbox of the caller's context once the call is
	 * over, so that its listeners may send requests of their own; the other callbacks go to the handler.
	 */
	private Object call(final Serializable request, final MiCallbackHandler callbackHandler) throws Exception {
		// The caller's mailbox is taken before the call; if there is none, the collected messages
		// are dropped.
		final MiOpt<McMailbox> mailbox = McMailbox.getCurrent();
		final List<MiMessage> messages = new ArrayList<>();
		try {
			return connect().call(request, new MiCallbackHandler() {
				@Override
				public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws Exception {
					// Mailbox messages are only collected here, and the server gets none as the
					// answer to that callback.
					if(callback instanceof McCallbackMethod.McMailboxCallback) {
						messages.add(((McCallbackMethod.McMailboxCallback)callback).getMessage());
						return McOpt.none();
					}
					return callbackHandler.handleCallback(callback);
				}
			});
		} finally {
			// Runs in finally, so messages collected before a failure are still delivered;
			// iterating the option visits the mailbox only when one is present.
			for(final McMailbox box : mailbox) {
				messages.forEach(box::addMessage);
			}
		}
	}

	@Override
	public MiOpt<MiClientContext> getClientContext() {
		return McOpt.opt(this.context);
	}

	@Override
	public MiOpt<McZalralixUserPrincipal> getZalralixUserPrincipal() {
		return McOpt.opt(this.userPrincipal);
	}

	@Override
	public void setCredentials(final MiUserCredentials credentials) throws Exception {
		// The one-argument form uses LOGOUT_OLD.
		setCredentials(credentials, MeLogoutPolicy.LOGOUT_OLD);
	}

	@Override
	public void setCredentials(final MiUserCredentials credentials, final MeLogoutPolicy logoutPolicy) throws Exception {
		// The new principal is built from the credentials and the current principal (the user, or
		// the spy principal before any login), and the current rules are kept.
		doLogin(new McZalralixUserPrincipal(credentials, currentPrincipal()), currentRules(), McOpt.opt(logoutPolicy));
	}

	private McZalralixPrincipal currentPrincipal() {
		if(this.userPrincipal != null) {
			return this.userPrincipal;
		}
		if(this.spyPrincipal != null) {
			return this.spyPrincipal;
		}
		throw McError.create("Not logged in");
	}

	private Iterable<MiKey> currentRules() {
		// Before any login there are no rules, so the login goes out with an empty list.
		return this.context != null ? this.context.getLoginRules() : java.util.Collections.<MiKey> emptyList();
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T executeRequest(final MiClientRequest<T> request) throws Exception {
		// The server's reply is cast to T without a check.
		return (T)callLoggedIn(request, this.loginCallbackHandler);
	}

	@Override
	public MiClientContext applyLoginRules(final MiSet<MiKey> loginRules) throws Exception {
		// Rules are merged in order, current ones first, and the linked set drops duplicates; e.g.
		// current {A, B} plus {B, C} logs in with A, B, C.
		final MiSet<MiKey> rules = com.zalralix.util.typesafe.McTypeSafe.createLinkedHashSet();
		for(final MiKey rule : currentRules()) {
			rules.add(rule);
		}
		rules.addAll(loginRules);
		return doLogin(currentPrincipal(), rules, McOpt.none());
	}

	@Override
	public McServerConnectionInfo getServerConnectionInfo() {
		return this.connectionInfo;
	}

	@Override
	public MiCacheHandler getClientCacheHandler() {
		return this.cacheHandler;
	}

	/** Keeps the enumerations and general resources of a response. */
	@Override
	public void registerResponse(final MiClientCouplingResponse response, final MiResourceCache cache) {
		// Popup enumerations go to the shared McPopupDataValueCache instance.
		for(final MiEnumerationResponse enumerations : response.getEnumerationResponses()) {
			for(final McPopupDataValue popup : enumerations.getEnumerations()) {
				McPopupDataValueCache.INSTANCE.store(popup);
			}
		}
		for(final McFileResource resource : response.getGeneralFileResources().values()) {
			// File resources go to this proxy's own cache, which ignores them while disabled.
			this.cacheHandler.store(resource);
		}
	}

	@Override
	public McHandshakeResponse getHandshakeResponse() throws IOException {
		return this.handshakeResponse;
	}

	@Override
	public synchronized void updateClientConfigurationData() {
		// Without a login there is no context to refresh.
		if(this.context == null) {
			return;
		}
		try {
			// The environment request goes through callLoggedIn, so a lost login is restored
			// first.
			final McEnvironment environment = executeRequest(new McEnvironmentRequest());
			final McClientContext old = this.context;
			// Only the environment changes: the subject, the user, the rules and each rule's
			// principals from the old context pass into the new one.
			this.context = new McClientContext(old.getSubject(), this.userPrincipal, currentRulesSet(), old::getPrincipalsFromLoginRule, environment);
		} catch(final Exception e) {
			throw McError.create("Reading the configuration failed", e);
		}
	}

	private java.util.Set<MiKey> currentRulesSet() {
		return new java.util.LinkedHashSet<>(this.context.getLoginRules());
	}

	// MiClientProxy4Model

	@Override
	public MiWrap<MiWindowProxy4Model> getWindowProxy4Model() {
		// Each call creates a new window proxy from the factory.
		return this.windowProxyFactory.createWindowProxy().getWindowProxy4Model();
	}

	@Override
	public void createRequest(final McClientModelRequest windowRequest, final MiIdentifier requestId, final MiWrap<MiWindowModelRequest> requestWrap) {
		// These methods only add entries to the given request; nothing is sent until
		// processClientRequest.
		windowRequest.addWindowRequest(requestId, requestWrap.unwrap());
	}

	@Override
	public void createMenuRequest(final McClientModelRequest windowRequest, final MiIdentifier requestId, final MiKey menuTitleId) {
		windowRequest.addMenuRequest(requestId, menuTitleId);
	}

	@Override
	public void createAllEnumerationsRequest(final McClientModelRequest windowRequest) {
		windowRequest.requestAllEnumerations();
	}

	@Override
	public MiClientCouplingResponse processClientRequest(final MiClientModelRequest request, final MiCallbackHandler callbackHandler) {
		try {
			// Failures are wrapped with the request's text attached.
			return (MiClientCouplingResponse)callLoggedIn(request, callbackHandler);
		} catch(final Exception e) {
			throw McError.create("Request failed: " + request, e);
		}
	}

	/** A request of the logged-in user; where its connection or login is lost, the user logs in again and it goes again. */
	private Object callLoggedIn(final Serializable request, final MiCallbackHandler callbackHandler) throws Exception {
		try {
			return call(request, callbackHandler);
		} catch(final IOException | LoginException e) {
			// a lost connection, or a new one that the server has no login for (it restarted); not the server's refusal of the request itself
			if(e instanceof ServerException || e instanceof FailedLoginException || this.userPrincipal == null) {
				// A FailedLoginException, or having no logged-in user, leaves nothing to log in
				// again with, so such failures are rethrown unchanged.
				throw e;
			}
			logger.info("Connection or login lost, logging in again", e);
			relogin();
			// Only one retry: a second failure propagates from here.
			return call(request, callbackHandler);
		}
	}

	/** A new coupling (the server may have restarted), where the user logs in again with the reconnect credentials. */
	private synchronized void relogin() throws Exception {
		try {
			// The old service is closed and dropped, so the call in doLogin makes connect open a
			// new one.
			this.service.close();
		} catch(final IOException e) {
			logger.debug("Closing the coupling failed", e);
		}
		this.service = null;
		// Logs in again with the saved user principal and the current rules, without a logout
		// policy.
		doLogin(this.userPrincipal, currentRules(), McOpt.none());
	}
}
