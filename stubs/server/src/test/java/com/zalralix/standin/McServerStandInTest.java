// The server stand-in: login and pane requests through the client's proxies and couplings (socket, RMI).
package com.zalralix.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.callbacks.McCallbackMethod;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.container.McParameters;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.credentials.McPasswordResetCredentials;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.credentials.McReconnectCredentials;
import com.zalralix.api.credentials.MiReconnectCredentials;
import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.type.McPopupDataType;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.field.McFieldDescriptor;
import com.zalralix.api.field.McFieldList;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.links.McClientLink;
import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.api.mailbox.McMailbox;
import com.zalralix.api.mailbox.McUserNotificationsChanged;
import com.zalralix.api.mailbox.MiMessage;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.query.McQuery;
import com.zalralix.api.query.McRestrictionExpressionUtil;
import com.zalralix.api.query.McRowRange;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.api.query.MiQuery;
import com.zalralix.api.restrictions.McRestriction;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.security.McKerberosAuthentication;
import com.zalralix.api.security.McKerberosSettings;
import com.zalralix.api.security.McLanguageCallback;
import com.zalralix.api.security.McWebDialogCallback;
import com.zalralix.api.security.McZalralixKerberosTicketCallback;
import com.zalralix.api.security.McZalralixPasswordVerifyCallback;
import com.zalralix.api.security.McZalralixPrincipal;
import com.zalralix.api.security.McZalralixPrincipalCallback;
import com.zalralix.api.security.McZalralixSystemPrincipal;
import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.security.McZalralixWebClientUserPrincipal;
import com.zalralix.api.sysmsg.McSystemMessagesChanged;
import com.zalralix.api.workspace.request.connection.McForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.strategy.MiFocusStrategy;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.main.proxy.local.McLocalMainProxyFactory;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.protocol.client.request.McClientModelRequest;
import com.zalralix.coupling.protocol.credentials.McReconnectRequest;
import com.zalralix.coupling.protocol.session.McEnvironmentRequest;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.coupling.rmi.McRmiCouplingServiceFactory;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor.MeCommandCategory;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.login.FailedLoginException;

import jaxb.mwsl.structure.XeComponentType;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class McServerStandInTest {

	private static final MiKey DEMO = McKey.key("DEMO");
	private static final MiContainerPaneName CUSTOMER = McContainerPaneName.create("customers", "customer", MePaneType.CARD);
	private static final MiContainerPaneName ORDERS = McContainerPaneName.create("orders", "orders", MePaneType.TABLE);

	private McServerStandIn server;
	private MiClientProxy4Main client;
	private MiWindowProxy4Model window;
	private MiWorkspaceProxy4Model workspace;
	private MiPaneProxy4Model.MiRequestFactory factory;
	private MiCallbackHandler callbacks;

	@BeforeEach
	void start() throws Exception {
		this.server = new McServerStandIn(0, null);
	}

	@AfterEach
	void stop() throws Exception {
		this.server.close();
	}

	private MiClientProxy4Main connect(final McServerConnectionInfo connection, final McHandshake handshake, final String user, final String password,
			final AtomicInteger asked) throws Exception {
		final MiClientProxy4Main proxy = new McLocalMainProxyFactory().getClientProxyFactory().createClientProxy(connection,
				new McHandshakeResponse(handshake, Collections.emptyList()), null);
		proxy.setLoginCallbackHandler(new MiCallbackHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) {
				final Callback[] callbacks = ((McLoginCallback)callback).getCallbacks();
				for(final Callback cb : callbacks) {
					if(cb instanceof McZalralixPrincipalCallback) {
						asked.incrementAndGet();
						((McZalralixPrincipalCallback)cb).setPrincipal(new McZalralixUserPrincipal(McOpt.opt(new McPasswordVerifyCredentials(user, password)),
								DEMO, Locale.ENGLISH));
					}
				}
				return McOpt.opt((T)callbacks);
			}
		});
		proxy.connect();
		proxy.login(new McZalralixSystemPrincipal(DEMO, Locale.ENGLISH), McTypeSafe.createLinkedHashSet());
		return proxy;
	}

	private MiClientProxy4Main connect(final String user, final String password, final AtomicInteger asked) throws Exception {
		final int port = this.server.getSocketPort();
		return connect(new McServerConnectionInfo(McKey.key("socket"), McKey.key("127.0.0.1"), port, DEMO), McHandshake.forSocketConnection(port), user,
				password, asked);
	}

	/** Logs alice in over the socket coupling and opens a workspace proxy. */
	private void open() throws Exception {
		this.client = connect("alice", "secret", new AtomicInteger());
		this.window = this.client.getClientProxy4Model().unwrap().getWindowProxy4Model().unwrap();
		this.workspace = this.window.getWorkspaceProxy4Model().unwrap();
		this.factory = this.workspace.getPaneProxy4Model().unwrap().getRequestFactory();
	}

	@Test
	void loginAsksForTheUserAndRefusesAWrongPassword() throws Exception {
		final MiClientProxy4Main proxy = connect("Alice", "secret", new AtomicInteger());
		assertEquals("alice", proxy.getZalralixUserPrincipal().get().getUserName());
		assertEquals("Sales", proxy.getZalralixUserPrincipal().get().getUserRole());
		assertEquals("Demo Company", proxy.getClientContext().get().getEnvironment().getEnvironment("company.name").getValue(McStringDataValue.class).stringValue());

		final AtomicInteger asked = new AtomicInteger();
		assertThrows(RuntimeException.class, () -> connect("alice", "wrong", asked));
		assertEquals(3, asked.get());
	}

	@Test
	void passwordResetGivesAKnownUserANewPasswordWithoutUsingALoginAttempt() throws Exception {
		final List<String> messages = new ArrayList<>();
		final MiClientProxy4Main proxy = login(callback -> {
			if(callback instanceof TextOutputCallback) {
				messages.add(((TextOutputCallback)callback).getMessage());
			} else if(callback instanceof McZalralixPasswordVerifyCallback) {
				assertTrue(((McZalralixPasswordVerifyCallback)callback).allowResetPassword());
				// Reset for an unknown user, then twice for alice, as McResetPasswordDialog sets it (more resets than the login has attempts);
				// then alice's last new password
				final MiUserCredentials credentials = messages.size() < 3 ? new McPasswordResetCredentials(McZalralixUserInformation.unresolved(
						messages.isEmpty() ? "nobody" : "alice")) : new McPasswordVerifyCredentials("alice", messages.get(2).replaceAll(".* is (\\S+) .*", "$1"));
				((McZalralixPasswordVerifyCallback)callback).setPrincipal(new McZalralixUserPrincipal(McOpt.opt(credentials), DEMO, Locale.ENGLISH));
			}
		}, McTypeSafe.createLinkedHashSet());
		assertEquals("alice", proxy.getZalralixUserPrincipal().get().getUserName());
		assertEquals("Unknown user nobody", messages.get(0));
		assertEquals(3, messages.size());
	}

	@Test
	void rmiCouplingServesTheLoginOnTheConfiguredPort() throws Exception {
		final int port;
		try(ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		System.setProperty(McRmiCouplingServiceFactory.PORT_PROPERTY, Integer.toString(port));
		try(McServerStandIn rmiServer = new McServerStandIn(0, null)) {
			final MiClientProxy4Main proxy = connect(new McServerConnectionInfo(McKey.key("rmi"), McKey.key("127.0.0.1"), rmiServer.getHttpPort(), DEMO),
					McHandshake.empty(), "bob", "builder", new AtomicInteger());
			assertEquals("bob", proxy.getZalralixUserPrincipal().get().getUserName());
		} finally {
			System.clearProperty(McRmiCouplingServiceFactory.PORT_PROPERTY);
		}
	}

	@Test
	void kerberosTicketLogsTheUserInWithoutPassword(@TempDir final Path folder) throws Exception {
		final int port;
		try(ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		this.server.startKdc(port, folder);
		final AtomicInteger passwordsAsked = new AtomicInteger();
		final MiClientProxy4Main proxy = login(callback -> {
			if(callback instanceof McZalralixKerberosTicketCallback) {
				// the user's Kerberos login (kinit) and the service ticket, as the client's inherited GSS-API path gets them
				final McKerberosAuthentication kerberos = new McKerberosAuthentication();
				kerberos.setKerberosSettings(new McKerberosSettings(((McZalralixKerberosTicketCallback)callback).getSettings().getServiceName(), true));
				final CallbackHandler user = questions -> {
					for(final Callback question : questions) {
						if(question instanceof NameCallback) {
							((NameCallback)question).setName("bob");
						} else if(question instanceof PasswordCallback) {
							((PasswordCallback)question).setPassword("builder".toCharArray());
						}
					}
				};
				((McZalralixKerberosTicketCallback)callback).setPrincipal(new McZalralixUserPrincipal(kerberos.getKerberosTicketCredentials(McOpt.opt(user),
						McOpt.none()), new McZalralixSystemPrincipal(DEMO, Locale.ENGLISH)));
			} else if(callback instanceof McZalralixPrincipalCallback) {
				passwordsAsked.incrementAndGet();
			}
		}, McTypeSafe.createLinkedHashSet());
		assertEquals("bob", proxy.getZalralixUserPrincipal().get().getUserName());
		assertEquals(0, passwordsAsked.get());
	}

	@Test
	void webDialogOfALoginRuleLogsInThroughTheLoginPage() throws Exception {
		final MiSet<MiKey> rules = McTypeSafe.createLinkedHashSet();
		rules.add(McKey.key("web"));
		final List<Locale> languages = new ArrayList<>();
		final MiClientProxy4Main proxy = login(callback -> {
			if(callback instanceof McLanguageCallback) {
				// the languages follow, also where the login carries a language (the Language page lists them)
				languages.addAll(((McLanguageCallback)callback).getSupportedLocales());
				return;
			}
			final McWebDialogCallback<?> dialog = (McWebDialogCallback<?>)callback;
			final URL page = dialog.getWebDialogDefinition().getInitialLocation(false, McOpt.none());
			// the user submits the page's form, and the browser is sent on to the dialog's end
			final HttpURLConnection post = (HttpURLConnection)page.openConnection();
			post.setInstanceFollowRedirects(false);
			post.setDoOutput(true);
			post.getOutputStream().write((page.getQuery() + "&username=alice&password=secret").getBytes(StandardCharsets.UTF_8));
			final URL end = new URL(post.getHeaderField("Location"));
			assertTrue(dialog.getWebDialogDefinition().hasCompleted(end, false));
			dialog.setCompletionURL(McOpt.opt(end), McOpt.none());
		}, rules);
		assertEquals("alice", proxy.getZalralixUserPrincipal().get().getUserName());
		assertTrue(!languages.isEmpty());
	}

	/** Logs in over the socket coupling, each login question answered by the given answer. */
	private interface Answer {
		void accept(Callback callback) throws Exception;
	}

	private MiClientProxy4Main login(final Answer answer, final MiSet<MiKey> rules) throws Exception {
		final int port = this.server.getSocketPort();
		final MiClientProxy4Main proxy = new McLocalMainProxyFactory().getClientProxyFactory().createClientProxy(
				new McServerConnectionInfo(McKey.key("socket"), McKey.key("127.0.0.1"), port, DEMO), new McHandshakeResponse(McHandshake.forSocketConnection(port),
						Collections.emptyList()), null);
		proxy.setLoginCallbackHandler(new MiCallbackHandler() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) throws Exception {
				final Callback[] callbacks = ((McLoginCallback)callback).getCallbacks();
				for(final Callback cb : callbacks) {
					answer.accept(cb);
				}
				return McOpt.opt((T)callbacks);
			}
		});
		proxy.connect();
		proxy.login(new McZalralixSystemPrincipal(DEMO, Locale.ENGLISH), rules);
		return proxy;
	}

	@Test
	void webClientSessionIsGrantedUnderItsRuleAndAgainWhenTheRuleIsApplied() throws Exception {
		final MiClientProxy4Main bob = connect("bob", "builder", new AtomicInteger());
		// the web client's session is granted under its own rule, and again when the rule is applied again, in the subject code runs as
		final Subject subject = bob.getClientContext().get().getSubject();
		final MiKey rule = bob.getClientContext().get().getLoginRuleFromPrincipal(McJaasUtil.getOptPrincipal(subject, McZalralixWebClientUserPrincipal.class).get()).get();
		bob.applyLoginRules(McTypeSafe.createHashSet(rule));
		final McZalralixWebClientUserPrincipal session = McJaasUtil.getOptPrincipal(subject, McZalralixWebClientUserPrincipal.class).get();
		assertEquals(rule, bob.getClientContext().get().getLoginRuleFromPrincipal(session).get());
	}

	@Test
	void lostConnectionIsMadeAgainAndTheUserLoggedInWithTheReconnectCredentials() throws Exception {
		final AtomicInteger asked = new AtomicInteger();
		this.client = connect("alice", "secret", asked);
		this.window = this.client.getClientProxy4Model().unwrap().getWindowProxy4Model().unwrap();
		this.workspace = this.window.getWorkspaceProxy4Model().unwrap();
		this.factory = this.workspace.getPaneProxy4Model().unwrap().getRequestFactory();
		this.client.connect().close();
		final MiPaneValue card = read(node(CUSTOMER, fields("customerNo", "name"), null, this.workspace.getFactory().createMountConnection(),
				MeCommandCategory.CARD_DATA, null));
		assertEquals("Nordic Tools", current(card).getVal(McKey.key("name")).stringValue());
		// so is a request outside the panes (the menu's configuration update)
		this.client.connect().close();
		this.client.updateClientConfigurationData();
		assertEquals(1, asked.get());
	}

	/** A session the stand-in no longer knows (a restart): after a wrong password the dialog asks again for that session's user, with the error. */
	@Test
	void loginAgainAfterAWrongPasswordAsksForTheLostSessionsUser() throws Exception {
		final List<String> asked = new ArrayList<>();
		final MiClientProxy4Main proxy = login(callback -> {
			if(callback instanceof TextOutputCallback) {
				asked.add(((TextOutputCallback)callback).getMessageType() == TextOutputCallback.ERROR ? "error" : "note");
			} else if(callback instanceof McZalralixPasswordVerifyCallback) {
				// the user the dialog locks (reconnect credentials), if any
				final McZalralixPrincipal principal = ((McZalralixPasswordVerifyCallback)callback).getPrincipal().get();
				asked.add(principal instanceof McZalralixUserPrincipal && ((McZalralixUserPrincipal)principal).getCredentials().get() instanceof MiReconnectCredentials
						? ((McZalralixUserPrincipal)principal).getLoginName() : "-");
				// bob's token from before the restart (as a client started with --token answers), a wrong password, the right one
				final MiUserCredentials credentials = asked.size() == 1 ? new McReconnectCredentials(new McZalralixUserInformation("bob", "Sales",
						McStringDataValue.createUnlimited("sales"), McOpt.none()), new byte[24])
						: new McPasswordVerifyCredentials("bob", asked.size() < 5 ? "wrong" : "builder");
				((McZalralixPasswordVerifyCallback)callback).setPrincipal(new McZalralixUserPrincipal(McOpt.opt(credentials), DEMO, Locale.ENGLISH));
			}
		}, McTypeSafe.createLinkedHashSet());
		assertEquals(List.of("-", "note", "bob", "error", "bob"), asked);
		assertEquals("bob", proxy.getZalralixUserPrincipal().get().getUserName());
	}

	/** As the language page and the role change find the reconnect credentials of the user and reconnect with another role. */
	@Test
	void roleChangeReconnectsWithTheReconnectCredentialsOfTheUser() throws Exception {
		final MiClientProxy4Main proxy = connect("alice", "secret", new AtomicInteger());
		final McZalralixUserPrincipal user = proxy.getZalralixUserPrincipal().get();
		final MiOpt<MiReconnectCredentials> current = McOpt.safeDowncast(user.getCredentials(), MiReconnectCredentials.class);
		assertEquals("Sales", current.get().getUserInformation().getRoleName());
		user.setCredentials(proxy.executeRequest(new McReconnectRequest(new McZalralixUserInformation("alice", "Admin",
				McStringDataValue.createUnlimited("admin"), McOpt.none()))));
		assertEquals("Admin", user.getUserRole());
	}

	/** A password change the server refuses (a wrong old password) is no lost login: the user does not log in again, nor does it go again. */
	@Test
	void refusedPasswordChangeLogsInNoSecondTime() throws Exception {
		final MiClientProxy4Main proxy = connect("alice", "secret", new AtomicInteger());
		final McZalralixUserPrincipal user = proxy.getZalralixUserPrincipal().get();
		assertThrows(FailedLoginException.class, () -> proxy.executeRequest(new McReconnectRequest(user.getCredentials().get(), "wrong", "new")));
		assertSame(user, proxy.getZalralixUserPrincipal().get());
	}

	/** A system message added on the server and a change of the notifications reach a logged-in client's mailbox during its next request, once. */
	@Test
	void whatTheServerAnnouncesReachesTheMailboxDuringTheNextRequestOnce(@TempDir final Path folder) throws Exception {
		try(McServerStandIn withData = new McServerStandIn(0, folder)) {
			final int port = withData.getSocketPort();
			final MiClientProxy4Main alice = connect(new McServerConnectionInfo(McKey.key("socket"), McKey.key("127.0.0.1"), port, DEMO),
					McHandshake.forSocketConnection(port), "alice", "secret", new AtomicInteger());
			final MiOpt<MiClientContext> context = alice.getClientContext();
			final List<MiMessage> messages = new ArrayList<>();
			McClientContextManager.runInContext(context, (PrivilegedAction<Void>)() -> {
				McMailbox.getCurrent().get().addListener((box, message) -> {
					messages.add(message);
					return McMailbox.Action.DELETE;
				});
				return null;
			});
			Files.writeString(folder.resolve("messages.properties"), "update=NEW|Update|The server is updated at 18:00.\n");
			Files.writeString(folder.resolve("notifications.csv"), McStandInApplication.text("data/notifications.csv").replace("the address", "the order"));
			final PrivilegedExceptionAction<McEnvironment> request = () -> alice.executeRequest(new McEnvironmentRequest());
			McClientContextManager.runInContext(context, request);
			assertEquals(List.of(McKey.key("update")), ((McSystemMessagesChanged)messages.get(0)).getNewMessageIDs());
			assertTrue(messages.get(1) instanceof McUserNotificationsChanged);
			McClientContextManager.runInContext(context, request);
			assertEquals(2, messages.size());
		}
	}

	@Test
	void cardUpdateIsStoredAndReadBack() throws Exception {
		open();
		final MiPaneValue card = read(node(CUSTOMER, fields("customerNo", "name"), null, this.workspace.getFactory().createMountConnection(),
				MeCommandCategory.CARD_DATA, null), this.factory.createCardUpdateRequest(CUSTOMER, new McIdentifier(), record("name", "Nordic Tools A/S"),
						key("customerNo", 1)));
		assertEquals("Nordic Tools A/S", current(card).getVal(McKey.key("name")).stringValue());
		assertEquals(3, card.getTotalRowCount().get().intValue());
		// the client submits a changed record only when its pane value allows the update
		assertTrue(card.isActionEnabled(MeStandardPaneAction.UPDATE).getElse(false));
	}

	@Test
	void newCustomerIsMadeInTheCardItsPanesWithItShowNoRecordMeanwhile() throws Exception {
		open();
		// the card "with" the customer list below the workspace's root pane, as the client sends them
		final MiWorkspaceRequestTreeNode root = node(McContainerPaneName.create("", "", MePaneType.CARD), fields(), null,
				this.workspace.getFactory().createMountConnection(), MeCommandCategory.CARD_DATA, null);
		final MiWorkspaceRequestTreeNode list = node(McContainerPaneName.create("customers", "customer", MePaneType.FILTER), fields("customerNo", "name"), null,
				this.workspace.getFactory().createMountConnection(), MeCommandCategory.TABLE_DATA, null);
		root.addRequestTreeNode(list);
		final MiWorkspaceRequestTreeNode card = node(CUSTOMER, fields("customerNo", "name"), null, this.workspace.getFactory().createWithConnection(),
				MeCommandCategory.CARD_DATA, null);
		list.addRequestTreeNode(card);
		// the Chat tab: the same card pane "with" it; in a new record of its own the client would submit it (empty) as the user types in the card
		card.addRequestTreeNode(node(CUSTOMER, fields("customerNo"), null, this.workspace.getFactory().createWithConnection(), MeCommandCategory.CARD_DATA,
				null));
		final MiWorkspaceDataResponse data = round(root, this.factory.createInitializeCardBeforeCreateRequest(CUSTOMER, new McIdentifier())).get(0);
		assertEquals(MePaneState.EXIST, paneValue(data, 0).getPaneState());
		assertEquals(MePaneState.INIT, paneValue(data, 1).getPaneState());
		assertEquals(MePaneState.EMPTY, paneValue(data, 2).getPaneState());
	}

	@Test
	void foreignKeySearchGetsItsPaneSpecAndStartsAtTheReferencedCustomer() throws Exception {
		open();
		final MiForeignKeyDescriptor customer = customerKey();
		final MiDataProvider search = provider(CUSTOMER, fields("customerNo", "name"), MeCommandCategory.FOREIGN_KEY_QUERY, customer, record("customerNo", 2));
		final MiWrap<MiPaneRequest> paneRequest = this.factory.createForeignKeyRequest(XeComponentType.SEARCH,
				McPluginId.create("com.zalralix.client.pane.foreignkeysearch"), customer, McLayoutName.create("customers"), search);
		final MiIdentifier searchPaneId = new McIdentifier();
		final MiWrap<MiWorkspacePaneSpecRequest> specRequest = this.workspace.getFactory().createPaneSpecRequest(McKey.key("orders"), searchPaneId, paneRequest);
		final List<MiAdditionalWorkspacePaneResponse> specs = new ArrayList<>();
		send(this.window.createPaneSpecRequest(new McIdentifier(), specRequest), specs, new ArrayList<>());
		assertEquals(specRequest.unwrap().getId(), specs.get(0).getRequestId());
		assertEquals(searchPaneId, specs.get(0).getPaneSpecResponses().get(0).getWorkspacePaneId());
		assertEquals("customers", specs.get(0).getPaneSpecResponses().get(0).getPaneSpecResponse().getSpec().getResource().getName().asString());

		final MiPaneValue found = read(node(CUSTOMER, fields("customerNo", "name"), null, this.workspace.getFactory().createMountConnection(), search));
		assertEquals("Baltic Trading", current(found).getVal(McKey.key("name")).stringValue());
	}

	@Test
	void moveAndIndentCountInTheRowsThePaneShows() throws Exception {
		open();
		final MiPaneValue outdented = readOrdersOfCustomer(1,
				this.factory.createTableOutdentRowRequest(ORDERS, new McIdentifier(), key("orderNo", 102), 1, 0));
		assertEquals("0", outdented.getRecord(1).getVal(McKey.key("level")).stringValue());
		final MiPaneValue moved = readOrdersOfCustomer(1,
				this.factory.createTableMoveRowRequest(ORDERS, new McIdentifier(), key("orderNo", 101), 0, MeRequestType.MOVE_ROW_AFTER, McOpt.opt(1)));
		assertEquals(List.of("102", "101"), orderNumbers(moved));

		final MiPaneValue indented = readOrdersOfCustomer(1,
				this.factory.createTableIndentRowRequest(ORDERS, new McIdentifier(), key("orderNo", 101), 1, McOpt.opt(0)));
		assertEquals("1", indented.getRecord(1).getVal(McKey.key("level")).stringValue());
		// the parent reference the client builds its tree from
		assertEquals("102", indented.getRecord(1).getVal(McKey.key("parentNo")).stringValue());
	}

	@Test
	void rowMovesWithItsChild() throws Exception {
		open();
		// Move down of 101 (with child 102) past 103: the client moves it after 103
		final MiPaneValue moved = read(node(ORDERS, fields("orderNo", "level", "parentNo"), null, this.workspace.getFactory().createMountConnection(),
				MeCommandCategory.TABLE_DATA, null), this.factory.createTableMoveRowRequest(ORDERS, new McIdentifier(), key("orderNo", 101), 0,
						MeRequestType.MOVE_ROW_AFTER, McOpt.opt(2)));
		assertEquals(List.of("103", "101", "102", "104"), orderNumbers(moved));
	}

	@Test
	void rowCreatedAtAChildsRowIsItsSibling() throws Exception {
		open();
		// Insert order on 101's child 102 (row 1): the client sends only the typed amount
		final MiPaneValue created = readOrdersOfCustomer(1, this.factory.createNewRecordRequest(ORDERS, new McIdentifier(), record("amount", 7),
				McRestriction.create(new McDataValueMap()), McOpt.opt(1)));
		assertEquals(List.of("101", "105", "102"), orderNumbers(created));
		assertEquals("1", created.getRecord(1).getVal(McKey.key("level")).stringValue());
		assertEquals("101", created.getRecord(1).getVal(McKey.key("parentNo")).stringValue());
	}

	@Test
	void rowMovedAfterARowOfASubtreeJoinsIt() throws Exception {
		open();
		// Indent of 103 below 101's child 102: the client moves it after 102
		final MiPaneValue moved = read(node(ORDERS, fields("orderNo", "level", "parentNo"), null, this.workspace.getFactory().createMountConnection(),
				MeCommandCategory.TABLE_DATA, null), this.factory.createTableMoveRowRequest(ORDERS, new McIdentifier(), key("orderNo", 103), 2,
						MeRequestType.MOVE_ROW_AFTER, McOpt.opt(1)));
		assertEquals("1", moved.getRecord(2).getVal(McKey.key("level")).stringValue());
		assertEquals("101", moved.getRecord(2).getVal(McKey.key("parentNo")).stringValue());
	}

	@Test
	void rowAddedBelowACustomersOrdersIsCreatedThereAndDeletedAgain() throws Exception {
		open();
		final MiPaneValue init = readOrdersOfCustomer(1,
				this.factory.createInitializeTableBeforeCreateRequest(ORDERS, new McIdentifier(), key("customerNo", 1), McOpt.none()));
		assertEquals(2, init.getCurrentRow().get().intValue());
		// the client sends the new row's restriction with its create
		final MiPaneValue created = readOrdersOfCustomer(1, this.factory.createNewRecordRequest(ORDERS, new McIdentifier(), record("note", "Rush"),
				init.getRestriction(McOpt.opt(2)).get(), McOpt.opt(2)));
		assertEquals(List.of("101", "102", "105"), orderNumbers(created));
		// the table holds all its rows though the client asks for a page; the row added after them joins them as the client patches it in
		created.patchWith(readOrdersOfCustomer(1, this.factory.createInitializeTableBeforeCreateRequest(ORDERS, new McIdentifier(), key("customerNo", 1),
				McOpt.none())));
		assertEquals("106", created.getRecord(3).getVal(McKey.key("orderNo")).stringValue());
		// the row deleted again by the restriction the pane value holds for it
		assertEquals(List.of("101", "102"), orderNumbers(readOrdersOfCustomer(1,
				this.factory.createTableDeleteRequest(ORDERS, new McIdentifier(), created.getRestriction(McOpt.opt(2)).get(), 2))));
	}

	@Test
	void applicationActionIsEnabledAndClosesTheSelectedOrder() throws Exception {
		open();
		final MiPaneValue orders = read(node(ORDERS, fields("orderNo", "status"), null, this.workspace.getFactory().createMountConnection(),
				MeCommandCategory.TABLE_DATA, null), this.factory.createActionRequest(ORDERS, new McIdentifier(), key("orderNo", 103), McKey.key("close"),
						McParameters.create()));
		assertTrue(orders.isActionEnabled(McKey.key("close")).getElse(false));
		// the enumeration field comes as the enumeration's value
		assertEquals("closed", ((McPopupDataValue)orders.getRecord(2).getVal(McKey.key("status"))).getLiteralName().asString());
	}

	@Test
	void filterSearchNarrowsTheOrdersAPageAtATime() throws Exception {
		open();
		// the orders of customer 1, the last first, from the second on: a page of one, numbered from the first of the list
		final MiQuery customerOne = McQuery.builder().setExpression(McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.PREFIX,
				McKey.key("customerNo"), McStringDataValue.undefined().getType(), McStringDataValue.createUnlimited("1"), false))
				.addSortOrders(new McSortOrder(McKey.key("orderNo"), McSortOrder.MeSortType.DESCENDING)).setRowRange(new McRowRange(1, 1)).build();
		final MiPaneValue page = read(node(McContainerPaneName.create("orders", "orders", MePaneType.FILTER), fields("orderNo", "customerNo", "customerName"),
				customerOne, this.workspace.getFactory().createMountConnection(), MeCommandCategory.TABLE_DATA, null));
		assertEquals(2, page.getTotalRowCount().get().intValue());
		assertEquals(1, page.getRowOffset());
		assertEquals(1, page.getRowCount());
		assertEquals("101", page.getRecord(1).getVal(McKey.key("orderNo")).stringValue());
		assertEquals("Nordic Tools", page.getRecord(1).getVal(McKey.key("customerName")).stringValue());
		// a value picked in the Status cell: the restriction the search row makes of the enumeration's value
		final McPopupDataValue closed = McPopupDataValue.create(McKey.key("orderStatus"), McKey.key("closed"), 1);
		final MiQuery byStatus = McQuery.builder().setExpression(McRestrictionExpressionUtil.createExpressionFromRestriction(MeRestrictionOperator.EQUALS,
				McKey.key("status"), McPopupDataType.get(closed.getPopupType()), closed, false)).build();
		assertEquals(List.of("102"), orderNumbers(read(node(McContainerPaneName.create("orders", "orders", MePaneType.FILTER), fields("orderNo", "status"),
				byStatus, this.workspace.getFactory().createMountConnection(), MeCommandCategory.TABLE_DATA, null))));
	}

	@Test
	void printOfTheOrderCardHandsTheClientTheFileOfItsRecord() throws Exception {
		open();
		final MiContainerPaneName printCard = McContainerPaneName.create("orders", "orders", MePaneType.CARD);
		final List<McFileResource> files = new ArrayList<>();
		this.callbacks = new MiCallbackHandler() {
			@Override
			public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) {
				files.add(((McCallbackMethod.McFileCreatedCallback)callback).getFileResource());
				return McOpt.none();
			}
		};
		read(node(printCard, fields("orderNo", "note"), null, this.workspace.getFactory().createMountConnection(), MeCommandCategory.CARD_DATA, null),
				this.factory.createActionRequest(printCard, new McIdentifier(), key("orderNo", 104), McKey.key("Execute"), McParameters.create()));
		// the file of the record asked for
		assertTrue(new String(files.get(0).getContents(), StandardCharsets.UTF_8).contains("Wrong address"));
		// the report of the orders table, to be saved
		read(node(ORDERS, fields("orderNo", "status"), null, this.workspace.getFactory().createMountConnection(), MeCommandCategory.TABLE_DATA, null),
				this.factory.createRunReportRequest(ORDERS, new McIdentifier(), key("orderNo", 102), McKey.key("orders"), McKey.key("orderList"),
						MeReportOutputType.CSV, McParameters.create()));
		assertEquals("orderList.csv", files.get(1).getName().asString());
		assertEquals(McFileResource.MeActionType.SAVE, files.get(1).getActionType());
	}

	@Test
	void aCopiedLinkFocusesTheTableRowItNames() throws Exception {
		open();
		final MiWorkspaceLink link = (MiWorkspaceLink)new McClientLink.Builder(URI.create("zalralix://127.0.0.1:8765/DEMO?ws=orders&p.0=orderTable&p.0.key.orderNo=103"))
				.build().getWindowLink().getLink().get();
		final MiFocusStrategy focus = this.workspace.getPaneProxy4Model().unwrap().getFocusStrategyFactory()
				.createFocusOnMatchingRecord(link.getPanePath().iterator().next().getFocusKeyMap(), McOpt.none());
		final MiPaneValue orders = read(node(ORDERS, fields("orderNo", "customerNo"), null, this.workspace.getFactory().createMountConnection(),
				provider(ORDERS, fields("orderNo", "customerNo"), MeCommandCategory.TABLE_DATA, null, null), List.of(focus)));
		assertEquals("103", current(orders).getVal(McKey.key("orderNo")).stringValue());
	}

	@Test
	void theOrdersTableFollowsTheOrderChosenInFindOrders() throws Exception {
		open();
		final MiContainerPaneName filter = McContainerPaneName.create("orders", "orders", MePaneType.FILTER);
		// the table "with" the filter asks, as the client does, for the record it shows again
		final McDataValueMap shown = new McDataValueMap();
		shown.put(McKey.key("orderNo"), McIntegerDataValue.create(101));
		final MiWorkspaceRequestTreeNode tree = node(filter, fields("orderNo", "customerNo"), null, this.workspace.getFactory().createMountConnection(),
				MeCommandCategory.TABLE_DATA, null);
		tree.addRequestTreeNode(node(ORDERS, fields("orderNo", "customerNo"), null, this.workspace.getFactory().createWithConnection(),
				provider(ORDERS, fields("orderNo", "customerNo"), MeCommandCategory.TABLE_DATA, null, null),
				List.of(this.workspace.getPaneProxy4Model().unwrap().getFocusStrategyFactory().createFocusOnMatchingRecord(shown, McOpt.none()))));
		assertEquals("101", current(paneValue(round(tree).get(0), 1)).getVal(McKey.key("orderNo")).stringValue());
		final List<MiWorkspaceDataResponse> chosen = round(tree,
				this.factory.createCardTableNavigateToKeyRequest(filter, new McIdentifier(), record("orderNo", 103), null, 2, false));
		assertEquals("103", current(paneValue(chosen.get(0), 1)).getVal(McKey.key("orderNo")).stringValue());
	}

	// requests

	/** The customer card (navigated to the customer) with its orders below, after the request on the orders. */
	private MiPaneValue readOrdersOfCustomer(final int customerNo, final MiWrap<MiPaneRequest> request) throws Exception {
		final MiWorkspaceRequestTreeNode card = node(CUSTOMER, fields("customerNo", "name"), null, this.workspace.getFactory().createMountConnection(),
				MeCommandCategory.CARD_DATA, null);
		// a page of the sample's search page size, as the client asks for every pane's rows
		final MiWorkspaceRequestTreeNode orders = node(ORDERS, fields("orderNo", "customerNo", "customerName", "level", "parentNo"),
				McQuery.builder().setRowRange(new McRowRange(0, 2)).build(),
				this.workspace.getFactory().createRestrictionConnection(this.workspace.getFactory().createRestrictionDescriptor(customerKey().reverse())),
				MeCommandCategory.TABLE_DATA, null);
		card.addRequestTreeNode(orders);
		final McDataValueMap customer = new McDataValueMap();
		customer.put(McKey.key("customerNo"), McIntegerDataValue.create(customerNo));
		final List<MiWorkspaceDataResponse> data = round(card, this.factory.createCardNavigateToKeyRequest(CUSTOMER, new McIdentifier(),
				new McRecordValue(customer)), request);
		return paneValue(data.get(0), 1);
	}

	/** One round trip of a workspace data request: the pane requests, then the rows of the pane tree; the root pane's rows. */
	@SafeVarargs
	private MiPaneValue read(final MiWorkspaceRequestTreeNode tree, final MiWrap<MiPaneRequest>... requests) throws Exception {
		return paneValue(round(tree, requests).get(0), 0);
	}

	@SafeVarargs
	private List<MiWorkspaceDataResponse> round(final MiWorkspaceRequestTreeNode tree, final MiWrap<MiPaneRequest>... requests) throws Exception {
		final MiList<MiWrap<MiPaneRequest>> list = McTypeSafe.createArrayList();
		Collections.addAll(list, requests);
		final List<MiWorkspaceDataResponse> data = new ArrayList<>();
		send(this.window.createDataRequest(new McIdentifier(),
				McWrap.wrap(this.workspace.getFactory().createRequest(McKey.key("customers"), new McIdentifier(), list, tree.toTree()))), new ArrayList<>(), data);
		return data;
	}

	private void send(final MiWrap<MiWindowModelRequest> windowRequest, final List<MiAdditionalWorkspacePaneResponse> specs,
			final List<MiWorkspaceDataResponse> data) {
		final McClientModelRequest request = new McClientModelRequest();
		this.client.getClientProxy4Model().unwrap().createRequest(request, new McIdentifier(), windowRequest);
		this.client.getClientProxy4Model().unwrap().processClientRequest(request, this.callbacks != null ? this.callbacks : this.client.getLoginCallbackHandler())
				.getWindowResponses().iterator().next()
				.getData().unwrap().dispatch(new MiWindowCouplingResponse.MiDispatcher() {
					@Override
					public void dataResponse(final MiIdentifier id, final MiWorkspaceDataResponse response) {
						data.add(response);
					}

					@Override
					public void additionalPaneResponse(final MiIdentifier id, final MiAdditionalWorkspacePaneResponse response) {
						specs.add(response);
					}

					@Override
					public void specResponse(final MiWorkspaceSpecResponse response) {
					}

					@Override
					public void accessDeniedResponse(final MiWorkspaceAccessDeniedResponse response) {
					}
				});
	}

	private static MiPaneValue paneValue(final MiWorkspaceDataResponse data, final int pane) {
		return data.getPaneDataResponses().get(pane).getPaneDataResponse().getPaneDataValue().getDataPartitionResponses().iterator().next().getValue()
				.getPaneValue().get();
	}

	private static MiRecordValue current(final MiPaneValue value) {
		return value.getRecord(value.getCurrentRow().get());
	}

	private static List<String> orderNumbers(final MiPaneValue value) {
		final List<String> numbers = new ArrayList<>();
		for(int row = 0; row < value.getRowCount(); row++) {
			numbers.add(value.getRecord(row).getVal(McKey.key("orderNo")).stringValue());
		}
		return numbers;
	}

	// panes

	private MiWorkspaceRequestTreeNode node(final MiContainerPaneName pane, final MiFieldList fields, final MiQuery query,
			final MiWorkspaceProxy4Model.MiConnectionDescriptor connection, final MeCommandCategory category, final MiForeignKeyDescriptor foreignKey) {
		return node(pane, fields, query, connection, provider(pane, fields, category, foreignKey, null));
	}

	private MiWorkspaceRequestTreeNode node(final MiContainerPaneName pane, final MiFieldList fields, final MiQuery query,
			final MiWorkspaceProxy4Model.MiConnectionDescriptor connection, final MiDataProvider provider) {
		return node(pane, fields, query, connection, provider, Collections.emptyList());
	}

	private MiWorkspaceRequestTreeNode node(final MiContainerPaneName pane, final MiFieldList fields, final MiQuery query,
			final MiWorkspaceProxy4Model.MiConnectionDescriptor connection, final MiDataProvider provider, final List<MiFocusStrategy> focus) {
		final MiPaneProxy4Model.MiDataPartitions partitions = this.factory.createEmptyDataPartitionsDescriptor();
		partitions.addDataPartition(new McIdentifier(), provider, fields, McOpt.none(), true, MeDataFetchOptimizationVariant.FULL_REFRESH,
				focus, false);
		return this.workspace.getFactory().createRequestTreeNode(this.workspace.getFactory().createWorkspacePaneDescriptor(new McIdentifier(), pane,
				new McIdentifier(), this.factory.createPaneDescriptor(query, fields, false, McTypeSafe.createLinkedHashSet()), connection,
				partitions.getWrappedForWorkspace(), null), true, false);
	}

	/** The order's customer: customerNo onto the customers' customerNo, the name as customerName. */
	private MiForeignKeyDescriptor customerKey() {
		final MiForeignKeyDescriptor.MiFieldMap links = McForeignKeyDescriptor.createFieldMap();
		links.put(McKey.key("customerNo"), McKey.key("customerNo"));
		final MiForeignKeyDescriptor.MiFieldMap supplements = McForeignKeyDescriptor.createFieldMap();
		supplements.put(McKey.key("customerName"), McKey.key("name"));
		return McForeignKeyDescriptor.createDynamicForeignKeyDescriptor(McKey.key("customer"), McText.text("Customer"), ORDERS, links, supplements, CUSTOMER,
				false, McOpt.none(), McOpt.none(), Collections.emptyList());
	}

	private static MiFieldList fields(final String... names) {
		final MiFieldList fields = new McFieldList();
		for(final String name : names) {
			fields.add(new McFieldDescriptor(McKey.key(name),
					name.endsWith("No") || name.equals("level") ? McIntegerDataValue.getNull().getType() : McStringDataValue.undefined().getType()));
		}
		return fields;
	}

	private static McRecordValue record(final String field, final Object value) {
		final McDataValueMap values = new McDataValueMap();
		values.put(McKey.key(field), value(value));
		return new McRecordValue(values);
	}

	private static MiRestriction key(final String field, final int value) {
		return McRestriction.create(record(field, value).copyValues());
	}

	private static McDataValue value(final Object value) {
		return value instanceof Integer ? McIntegerDataValue.create((Integer)value) : McStringDataValue.createUnlimited((String)value);
	}

	/** A data provider of the given kind over the pane's fields; a foreign-key query searches from the record. */
	private static MiDataProvider provider(final MiContainerPaneName pane, final MiFieldList fields, final MeCommandCategory category,
			final MiForeignKeyDescriptor foreignKey, final MiRecordValue record) {
		final Class<?> type = category == MeCommandCategory.CARD_DATA ? MiDataFetchCommandDescriptor.MiCardContext.class
				: category == MeCommandCategory.TABLE_DATA ? MiDataFetchCommandDescriptor.MiTableContext.class
						: MiDataFetchCommandDescriptor.MiForeignKeyQueryContext.class;
		final Object context = Proxy.newProxyInstance(McServerStandInTest.class.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
			switch(method.getName()) {
			case "accept":
				final MiDataFetchCommandDescriptor.MiVisitor<?> visitor = (MiDataFetchCommandDescriptor.MiVisitor<?>)args[0];
				return p instanceof MiDataFetchCommandDescriptor.MiCardContext ? visitor.visit((MiDataFetchCommandDescriptor.MiCardContext)p)
						: p instanceof MiDataFetchCommandDescriptor.MiTableContext ? visitor.visit((MiDataFetchCommandDescriptor.MiTableContext)p)
								: visitor.visit((MiDataFetchCommandDescriptor.MiForeignKeyQueryContext)p);
			case "getFieldList":
				return fields;
			case "getCommandCategory":
				return category;
			case "getPaneName":
				return pane;
			case "getForeignKeyDescriptor":
				return foreignKey;
			case "getCurrentRecord":
				return McOpt.opt(record);
			default:
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			}
		});
		return (MiDataProvider)Proxy.newProxyInstance(McServerStandInTest.class.getClassLoader(), new Class<?>[] {MiDataProvider.class},
				(p, method, args) -> method.getName().equals("getInputRestriction") ? McOpt.none() : context);
	}
}
