/*
 * Tests analyzer link handling inside a client context built from dynamic proxies. handleIn runs
 * McAnalyzerLinkHandler in a session with the given server environment and no web user, and
 * collects whatever the analyzer alerts show; an after-each hook removes those alerts again.
 * webLinkWith sets up a session with a web client user, a login rule, a server connection and a
 * client main instance, then asks for the web analyzer URL of a report and requires that one is
 * produced. Afterwards it clears McClientMain's static INSTANCE by reflection.
 */
package com.zalralix.client.analyzer;

import static com.zalralix.util.McKey.key;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.cache.MiCacheHandler;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.api.lib.analyzer.McAnalyzerUtil.MiAnalyzerAlerts;
import com.zalralix.api.links.McAnalyzerLink;
import com.zalralix.api.security.McZalralixWebClientUserPrincipal;
import com.zalralix.client.analyzer.local.McAnalyzerLInkURLUtil;
import com.zalralix.client.client.gui.MiClientGui4Main;
import com.zalralix.client.client.model.MiClientModel4Main;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.client.state.MiClientState4Main;
import com.zalralix.client.common.logging.MiLogHandler;
import com.zalralix.client.main.McClientMain;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentity;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class McAnalyzerLinkHandlerTest {

	/**
	 * The list is shared by both handleIn calls within a test, so each assertion sees every alert
	 * raised so far.
	 */
	private final List<String> warnings = new ArrayList<>();

	@AfterEach
	void noAlerts() {
		// The alerts are held statically, so they are reset to none after each test to keep them
		// from reaching other tests.
		McAnalyzerUtil.setAnalyzerAlerts(McOpt.<MiAnalyzerAlerts> none());
	}

	/** Handles the link in a session whose server environment is the given one, without a web user. */
	private void handleIn(final McEnvironment environment) {
		final Subject subject = new Subject();
		// getSubject answers the empty subject, and every other method, getEnvironment among them,
		// answers the environment, so the session holds no web user principal.
		final MiClientContext context = (MiClientContext)Proxy.newProxyInstance(MiClientContext.class.getClassLoader(), new Class<?>[] { MiClientContext.class },
			(proxy, method, args) -> method.getName().equals("getSubject") ? subject : environment);
		// Warnings and errors go into the same list, so the assertions do not tell them apart.
		McAnalyzerUtil.setAnalyzerAlerts(McOpt.<MiAnalyzerAlerts> opt(new MiAnalyzerAlerts() {
			@Override
			public void showWarning(final MiText text) {
				McAnalyzerLinkHandlerTest.this.warnings.add(text.asString());
			}

			@Override
			public void showError(final MiText text) {
				McAnalyzerLinkHandlerTest.this.warnings.add(text.asString());
			}
		}));
		// runInContext makes this context the current client context while the handler runs.
		McClientContextManager.runInContext(context, (PrivilegedAction<Void>)() -> {
			new McAnalyzerLinkHandler().handleLink(new McAnalyzerLink.Builder().setAnalyzerLink(key("reports/sales")).build());
			return null;
		});
	}

	@Test
	void linkOpensWhereTheServerSays() {
		// default is the Java analyzer, which needs a web user and quietly opens nothing without one
		handleIn(new McEnvironment());
		// In the default case nothing is opened and no alert is raised.
		assertEquals(Arrays.asList(), this.warnings);

		// the web analyzer needs the web client's address; without it the user is told so
		handleIn(new McEnvironment().addValue("analyzer.openlinksin", McStringDataValue.createUnlimited(" Web ")));
		// Even with surrounding spaces and a capital letter, " Web " selects the web analyzer.
		// With no webclient.url set, the single alert is the missing-URL text.
		assertEquals(Arrays.asList(McAnalyzerText.noURLForWebClient().asString()), this.warnings);
	}

	/** The web analyzer's URL of a report in a session whose webclient.url is the given one, the server at 127.0.0.1:8765. */
	private static String webLinkWith(final String webClientURL) {
		final Subject subject = new Subject();
		// Unlike in handleIn, the subject here already holds a web client user principal.
		subject.getPrincipals().add(new McZalralixWebClientUserPrincipal(MiIdentity.UUID.random(), new byte[] { 1 }, key("DEMO"), Locale.ENGLISH));
		// Any context method the proxy does not name returns a one-element set holding this second
		// principal.
		final Principal newUser = new McZalralixWebClientUserPrincipal(MiIdentity.UUID.random(), new byte[] { 2 }, key("DEMO"), Locale.ENGLISH);
		final McEnvironment environment = new McEnvironment().addValue("webclient.url", McStringDataValue.createUnlimited(webClientURL));
		// Methods are told apart by name: the subject, the environment with webclient.url, the
		// login rule zalralixwebclient, and for anything else the set holding newUser.
		final MiClientContext context = (MiClientContext)Proxy.newProxyInstance(MiClientContext.class.getClassLoader(), new Class<?>[] { MiClientContext.class },
			(proxy, method, args) -> method.getName().equals("getSubject") ? subject : method.getName().equals("getEnvironment") ? environment
				: method.getName().equals("getLoginRuleFromPrincipal") ? McOpt.opt(key("zalralixwebclient")) : McTypeSafe.createHashSet(newUser));
		// getClientContext and applyLoginRules both yield the same context. Any other method, the
		// connection-info lookup among them, returns an rmi connection to the DEMO server, whose
		// host and port a plain server path is built on.
		final MiClientProxy4Main clientProxy = (MiClientProxy4Main)Proxy.newProxyInstance(MiClientProxy4Main.class.getClassLoader(), new Class<?>[] { MiClientProxy4Main.class },
			(proxy, method, args) -> method.getName().equals("getClientContext") ? McOpt.opt(context) : method.getName().equals("applyLoginRules") ? context
				: new McServerConnectionInfo(key("rmi"), key("127.0.0.1"), 8765, key("DEMO")));
		// The object is never kept; the finally block resets McClientMain's static INSTANCE once
		// the URL is built.
		new McClientMain() {
			public MiClientProxy4Main getClientProxy() { return clientProxy; }
			// Only the client proxy is used here, so every other part returns null.
			public MiClientGui4Main getClientGui() { return null; }
			public MiClientState4Main getClientState() { return null; }
			public MiClientModel4Main getClientModel() { return null; }
			public MiCacheHandler getClientCacheHandler() { return null; }
			public MiLogHandler getLogHandler() { return null; }
			public McClientConfig getClientConfig() { return null; }
		};
		try {
			final MiOpt<URL> url = McClientContextManager.runInContext(context, (PrivilegedAction<MiOpt<URL>>)() -> McAnalyzerLInkURLUtil
				.getAnalyzerLinkURL(new McAnalyzerLink.Builder().setAnalyzerLink(key("reports/sales")).build()));
			// If no URL is produced, the failure message names the webclient.url that was tried.
			assertTrue(url.isDefined(), webClientURL);
			return url.get().toExternalForm();
		} finally {
			try {
				// INSTANCE is private, so reflection is needed to reset it to null and keep later
				// tests from finding this client main.
				final Field instance = McClientMain.class.getDeclaredField("INSTANCE");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (final ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * A webclient.url given as a plain path is put on http at the connected server's host and
	 * port, while a full URL keeps its own scheme, host and port.
	 */
	@Test
	void webLinkOpensAtTheWebClientOfTheServer() {
		// a plain server path is on the server the client is connected to
		assertTrue(webLinkWith("/wc").startsWith("http://127.0.0.1:8765/wc/reconnect?target=reports%2Fsales&dictionary=en#"));
		// In both cases reconnect is added to the path, the target is URL-encoded (the slash
		// becomes %2F), the dictionary is en from the English locale, and a fragment follows.
		assertTrue(webLinkWith("https://web.example:9000/webclient").startsWith("https://web.example:9000/webclient/reconnect?target=reports%2Fsales&dictionary=en#"));
	}
}
