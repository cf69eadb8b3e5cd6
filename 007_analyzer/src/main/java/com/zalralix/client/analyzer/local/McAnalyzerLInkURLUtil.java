/*
 * Builds a browser URL that opens an analyzer report in the web client and carries a fresh login
 * token. The token comes from finding the login rule behind the current web client user principal
 * and invalidating that principal. That one rule is then re-applied to the client proxy inside the
 * existing client context, and the single new principal is read inside the new context. Its UUID
 * and reconnect token become the URL fragment, and its locale becomes the dictionary query
 * parameter. getAnalyzerLinkURL is the only public entry point.
 */
package com.zalralix.client.analyzer.local;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.api.links.MiAnalyzerLink;
import com.zalralix.api.security.McZalralixWebClientUserPrincipal;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.MiClientMain;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.encoding.McBase64;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.messages.McLocaleUtil;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.Principal;
import java.security.PrivilegedAction;

import javax.ws.rs.core.UriBuilder;
import javax.ws.rs.core.UriBuilderException;

public final class McAnalyzerLInkURLUtil {

	private McAnalyzerLInkURLUtil() {
		// prevent instantiation
	}

	/**
	 * Joins the two Base64 parts of the token, giving the form "<uuid part>:<token part>".
	 */
	private static final String SEPARATOR = ":";

	/**
	 * Encoder failures are rethrown as McError, so callers see no checked exception.
	 */
	private static String getAnalyzerReconnectTokenFromUUIDAndReconnectToken(final MiIdentity.UUID uuid, final byte[] reconnectToken)
	{
		try {
			return new StringBuilder()
			.append(McBase64.encode(uuid.toString()))
			.append(SEPARATOR)
			.append(McBase64.encode(reconnectToken))
			.toString();
		}
		catch (UnsupportedCharsetException | CharacterCodingException e) {
			throw McError.create("Could not create analyzer reconnect token", e);
		}
	}

	/**
	 * Succeeds only when the login rule yields exactly one principal and it is an
	 * McZalralixWebClientUserPrincipal; zero, several or another type end in McError. The new
	 * principal is invalidated in finally, even when encoding fails.
	 */
	private static MiPair<String, String> getNewReconnectTokenAndDictionaryFromClientContext(final MiClientContext newClientContext, final MiKey zalralixWebClientUserLoginRule)
	{
		// Entered as the new context, so its principals are read there rather than from the
		// caller's context.
		return McClientContextManager.runInContext(newClientContext, new PrivilegedAction<MiPair<String, String>>() {
			@Override
			public MiPair<String, String> run()
			{
				MiPair<String, String> reconnectTokenAndDictionary = null;
				final MiSet<Principal> newPrincipals = newClientContext.getPrincipalsFromLoginRule(zalralixWebClientUserLoginRule);
				if (newPrincipals != null && newPrincipals.size() == 1) {
					final MiOpt<Principal> newPrincipalOpt = newPrincipals.getAny();
					McAssert.assertDefined(newPrincipalOpt, "Unexpected set of Principal's with size one without values");
					final
					Principal newPrincipal = newPrincipalOpt.get();
					if (newPrincipal instanceof McZalralixWebClientUserPrincipal) {
						final McZalralixWebClientUserPrincipal newZalralixWebClientUserPrincipal = (McZalralixWebClientUserPrincipal)newPrincipal;
						try {
							reconnectTokenAndDictionary = McPair.create(
									getAnalyzerReconnectTokenFromUUIDAndReconnectToken(newZalralixWebClientUserPrincipal.getUuid(), newZalralixWebClientUserPrincipal.getReconnectToken()),
									McLocaleUtil.localeToDictionary(newZalralixWebClientUserPrincipal.getLocale()));
						}
						finally {
							newZalralixWebClientUserPrincipal.invalidate();
						}
					}
				}
				if (reconnectTokenAndDictionary != null) {
					return reconnectTokenAndDictionary;
				}
				else {
					throw McError.create("Could not get new reconnect token for web-analyzer from zalralix web client login rule and new client context");
				}
			}
		});
	}

	/**
	 * Runs in the existing context because applyLoginRules is called there;
	 * getNewReconnectTokenAndDictionaryFromClientContext then enters the resulting context. Any
	 * exception, including the McError thrown by that method, is wrapped in a new McError.
	 */
	private static MiPair<String, String> getReconnectTokenAndDictionaryFromClientContextMain(final MiClientProxy4Main clientProxy4Main, final MiClientContext clientContext, final MiKey zalralixWebUserLoginRule)
	{
		return McClientContextManager.runInContext(clientContext, new PrivilegedAction<MiPair<String, String>>() {
			@Override
			public MiPair<String, String> run()
			{
				try {
					// A single-element set: only the rule behind the current web client principal
					// is re-applied.
					final MiClientContext newClientContext = clientProxy4Main.applyLoginRules(McTypeSafe.<MiKey> createHashSet(zalralixWebUserLoginRule));
					return getNewReconnectTokenAndDictionaryFromClientContext(newClientContext, zalralixWebUserLoginRule);
				}
				catch (final Exception e) {
					throw McError.create("Could not get new reconnect token for web-analyzer from zalralix web client login rule, existing and new client context", e);
				}
			}
		});
	}

	/**
	 * Returns the pair (token, dictionary). It throws McError when there is no client context, no
	 * web client user principal, or no login rule recorded for that principal.
	 */
	private static MiPair<String, String> getAnalyzerLinkURLReconnectTokenAndDictionary()
	{
		final MiClientMain clientMain = McClientMain.getInstance();
		final MiClientProxy4Main clientProxy = clientMain.getClientProxy();
		final MiOpt<MiClientContext> clientContextOpt = clientProxy.getClientContext();

		if (clientContextOpt.isDefined()) {
			final MiClientContext clientContext = clientContextOpt.get();
			final MiOpt<McZalralixWebClientUserPrincipal> zalralixWebClientUserPrincipalOpt = McJaasUtil
					.getOptPrincipal(McZalralixWebClientUserPrincipal.class);

			if (zalralixWebClientUserPrincipalOpt.isDefined()) {
				final McZalralixWebClientUserPrincipal zalralixWebClientUserPrincipal = zalralixWebClientUserPrincipalOpt.get();
				// The rule is looked up while the principal is still valid; the principal is
				// invalidated only afterwards, before a new one is obtained.
				final MiOpt<MiKey> zalralixWebClientUserLoginRuleOpt = clientContext.getLoginRuleFromPrincipal(zalralixWebClientUserPrincipal);
				if (zalralixWebClientUserLoginRuleOpt.isDefined()) {
					final MiKey zalralixWebClientUserLoginRule = zalralixWebClientUserLoginRuleOpt.get();
					zalralixWebClientUserPrincipal.invalidate();
					return getReconnectTokenAndDictionaryFromClientContextMain(clientProxy, clientContext, zalralixWebClientUserLoginRule);
				}
			}
		}
		throw McError.create("Could not get new reconnect token for web-analyzer from zalralix web client login rule and existing client context");
	}

	/**
	 * Returns none when the web client path is not configured or the URL cannot be built, but
	 * errors while getting the token propagate. With base "/wc" the result looks like
	 * "http://server:port/wc/reconnect?target=...&dictionary=...#token" (a plain path is on the
	 * server the client connects to). The token sits in the fragment, which
	 * browsers do not send in HTTP requests.
	 */
	public static MiOpt<URL> getAnalyzerLinkURL(final MiAnalyzerLink analyzerLink) {
		// Both the environment entry and a string value in it must be present; otherwise no link
		// is offered and no token is requested.
		final MiEnvironment webClientPortAndServerEnvironment = McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.WEB_CLIENT_PORT_AND_SERVER_PATH);
		if (webClientPortAndServerEnvironment.isDefined()) {
			final MiOpt<McStringDataValue> analyzerBaseURLAsString = webClientPortAndServerEnvironment.getValueOpt(McStringDataValue.class);
			if (analyzerBaseURLAsString.isDefined()) {
				try {
					// The first element becomes the URL fragment, the second the dictionary
					// parameter.
					final MiPair<String, String> analyzerLinkURLReconnectTokenAndDictionary = getAnalyzerLinkURLReconnectTokenAndDictionary();
					// UriBuilder percent-encodes the query values, so a report path with spaces
					// stays one valid parameter.
					final UriBuilder uriBuilder = UriBuilder.fromPath(analyzerBaseURLAsString.get().stringValue())
							.path("reconnect")
							.queryParam("target", analyzerLink.getReportPath().asString())
							.queryParam("dictionary", analyzerLinkURLReconnectTokenAndDictionary.getSecond())
							.fragment(analyzerLinkURLReconnectTokenAndDictionary.getFirst())
							;
					// The two-argument URL constructor resolves the built string against the
					// server's external base URL; a string starting with '/' keeps only that
					// base's scheme, host and port.
					return McOpt.opt(new URL(McClientMain.getInstance().getClientProxy().getServerConnectionInfo().getExternalBaseUrl(), uriBuilder.build().toString()));
				}
				catch (IllegalArgumentException | UriBuilderException | MalformedURLException e) {
					return McOpt.none();
				}
			}
		}
		return McOpt.none();
	}

}
