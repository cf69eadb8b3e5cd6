/*
 * Runs the Swing client's server calls against an in-process McServerStandIn. The class setup
 * posts application=yes to the client start file over HTTP and loads the returned properties into
 * the shared MEnvironment, which each test passes to new MAppCall objects. The tests cover login
 * and logout, listing and running reports through the SOAP report service, analyzer logins with
 * tokens issued by a socket coupling login, dialog panels filled from dialog specs, and search.
 * The server and the environment are static and shared by all tests, and each test logs in an
 * MAppCall of its own.
 */
package com.zalralix.api.appcall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.MDialogKey;
import com.zalralix.api.axis.MWebServiceCall;
import com.zalralix.api.axis.MWebServiceCallReceiver;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.dialogdata.datavalue.MDataValue;
import com.zalralix.api.env.MLoginData;
import com.zalralix.api.preferences.MPreferencesFactory;
import com.zalralix.api.report.MReportWebService;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.security.McZalralixWebUserPrincipal;
import com.zalralix.api.tagparser.dialogspec.MDSPaneSpec;
import com.zalralix.api.tagparser.dialogspec.MEnumFieldTypeTagValue;
import com.zalralix.api.tagparser.dialogspec.MEnumTypeList;
import com.zalralix.api.tagparser.dialogspec.MFieldTypeTagValue;
import com.zalralix.client.MEnvironment;
import com.zalralix.client.MJMain;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.main.proxy.local.McLocalMainProxyFactory;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.standin.McServerStandIn;
import com.zalralix.standin.McStandInSwingServer;
import com.zalralix.util.MAnalyzerLoginCredentials;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MNormalLoginCredentials;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.ws.mswsr.CriteriaType;
import com.zalralix.ws.mswsr.DatasourceType;
import com.zalralix.ws.mswsr.EntrydeftypeType;
import com.zalralix.ws.mswsr.EntryType;
import com.zalralix.ws.mswsr.EntrygroupType;
import com.zalralix.ws.mswsr.FieldentryType;
import com.zalralix.ws.mswsr.GetlistresponseType;
import com.zalralix.ws.mswsr.OutputformatType;
import com.zalralix.ws.mswsr.ReportType;
import com.zalralix.ws.mswsr.RowselectiondataType;
import com.zalralix.ws.mswsr.RunresponseType;
import com.zalralix.ws.mswsr.ValueType;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Swing client's server calls against the server stand-in. */
class MAppCallStandInTest {

	private static McServerStandIn server;
	private static MEnvironment environment;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the server pick free ports; the tests read them back with getHttpPort and
		// getSocketPort.
		server = new McServerStandIn(0, null);
		// what the client's start does: post application=yes to the start file, read the properties
		final URLConnection start = new URL("http://127.0.0.1:" + server.getHttpPort() + McStandInSwingServer.PATH + "/client_start.mml").openConnection();
		// setDoOutput makes the connection send a request body, so the request goes out as a POST.
		start.setDoOutput(true);
		try(OutputStream out = start.getOutputStream()) {
			// The output stream is closed before the input stream is opened, so the whole body is
			// sent before the properties are read.
			out.write("application=yes".getBytes(StandardCharsets.US_ASCII));
		}
		final Properties props = new Properties();
		try(InputStream in = start.getInputStream()) {
			props.load(in);
		}
		environment = new MEnvironment(props, null, null, null);
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	private static String read(final InputStream in) throws Exception {
		try(in) {
			// ISO-8859-1 maps each byte to one char, so any response body decodes without loss.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void loginOpensASessionThatLogoutEnds() throws Exception {
		final MAppCall call = new MAppCall(environment, null, null);
		// A wrong password fails with the invalid-password code carried in errCode of the thrown
		// LoginFailedException.
		assertEquals(MLoginData.VU_InvalidPassword,
				assertThrows(MLoginData.LoginFailedException.class, () -> call.login(new MNormalLoginCredentials("alice", "wrong"))).errCode);

		final MLoginData data = call.login(new MNormalLoginCredentials("alice", "secret"));
		assertEquals("alice", data.userName);
		// The settings answer starts with a "Data:" line followed by key=value lines.
		final String settings = read(call.getServerCall().callGetClientUserSettings(environment, null, false, data.userName, "preferences"));
		assertTrue(settings.startsWith("Data:\n") && settings.contains("\nDateFormat=dd-MM-yyyy\n"), settings);

		final MAppCall other = new MAppCall(environment, null, null);
		// A second MAppCall that never logged in can ping with the first one's client id, so the
		// session follows the id and not the MAppCall object.
		assertTrue(read(other.getServerCall().callSendPing(environment, null, false, data.getClientId())).startsWith("Data:"));
		call.logout();
		// After logout, the MAppCall that logged out refuses further calls with
		// NotLoggedInException.
		assertThrows(NotLoggedInException.class, () -> call.getServerCall().callSendPing(environment, null, false, data.getClientId()));
		// the server ended the session too: its client id is refused
		assertThrows(MExternalError.class, () -> other.getServerCall().callSendPing(environment, null, false, data.getClientId()));
	}

	@Test
	void reportTemplatesListTheCustomersReportAndARunGivesTheRowsOfItsCriterion() throws Exception {
		final MAppCall call = new MAppCall(environment, null, null);
		call.login(new MNormalLoginCredentials("bob", "builder"));
		// Default preferences are set on the call before the report service is built from it.
		call.setPreferences(MPreferencesFactory.createDefault(null, null));
		// Receiver callbacks run on the service's own thread, so results are handed over through a
		// blocking queue; exceptions and errors land in the queue as well and then fail the
		// instance check.
		final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
		final MWebServiceCallReceiver receiver = new MWebServiceCallReceiver() {
			public void handleResult(final Object result) { results.add(result); }
			public void handleException(final String message, final Exception e) { results.add(e); }
			public void handleOutOfMemoryError(final String message, final OutOfMemoryError e) { results.add(e); }
		};
		// the report window's calls: SOAP through the app call, on the service's own thread
		final MReportWebService reports = new MReportWebService(call, new MWebServiceCall.ExceptionHandler() {
			public void createStubFailed(final Exception e) { results.add(e); }
		});
		try {
			reports.getReportTemplates(receiver);
			// poll returns null after 30 seconds without a result, which also fails
			// assertInstanceOf.
			final ReportType customers = assertInstanceOf(GetlistresponseType.class, results.poll(30, TimeUnit.SECONDS)).getReporttemplates()
					.getReportgroupelement()[0].getReport();
			assertEquals("A__::UA::CUSTOMERS", customers.getTemplateid());
			// The criterion selects customer numbers between 2 and 10, both given as string
			// values.
			final CriteriaType from2 = new CriteriaType("between", new ValueType[] {new ValueType("2", "string"), new ValueType("10", "string")});
			reports.runReport(customers, new OutputformatType("text/plain"), null, new RowselectiondataType(new EntrygroupType[] {new EntrygroupType(
					new EntryType[] {new EntryType(new FieldentryType("customerNo", new CriteriaType[] {from2}), null, EntrydeftypeType.field)})}, false),
					null, null, null, DatasourceType.recalculate, false, receiver);
			final String body = new String(assertInstanceOf(RunresponseType.class, results.poll(30, TimeUnit.SECONDS)).getOutput().getFiledef()[0].getFiledata(),
					StandardCharsets.UTF_8);
			// The body is decoded as UTF-8 and must list two customers inside the range and leave
			// out one outside it.
			assertTrue(body.contains("Baltic Trading") && body.contains("Alpine Supplies") && !body.contains("Nordic"), body);
		} finally {
			// Logging out the report service in finally ends its session even when an assertion
			// fails.
			reports.logout();
		}
	}

	@Test
	void couplingLoginGivesAWebUserWhoseTokenLogsTheAnalyzerInAsThatUserOnly() throws Exception {
		final int port = server.getSocketPort();
		final MiKey database = McKey.key("DEMO");
		// The proxy connects over a socket on the server's socket port to the DEMO database, with
		// a handshake response carrying no further entries.
		final MiClientProxy4Main proxy = new McLocalMainProxyFactory().getClientProxyFactory().createClientProxy(
				new McServerConnectionInfo(McKey.key("socket"), McKey.key("127.0.0.1"), port, database),
				new McHandshakeResponse(McHandshake.forSocketConnection(port), Collections.emptyList()), null);
		proxy.setLoginCallbackHandler(new MiCallbackHandler() {
			// the server's question at login (its languages) answered as asked
			@SuppressWarnings("unchecked")
			@Override
			public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) {
				// The login callback is answered with its own callbacks unchanged, which accepts
				// whatever the server offers.
				return McOpt.opt((T)((McLoginCallback)callback).getCallbacks());
			}
		});
		proxy.connect();
		try {
			final MiSet<MiKey> rules = McTypeSafe.createLinkedHashSet();
			rules.add(McKey.key("zalralix"));
			proxy.login(new McZalralixUserPrincipal(McOpt.opt(new McPasswordVerifyCredentials("alice", "secret")), database, Locale.ENGLISH), rules);
			// The principals granted under the login rule must include a web user principal, whose
			// token is used below; get() fails the test if there is none.
			final MiSet<Principal> granted = proxy.getClientContext().get().getPrincipalsFromLoginRule(McKey.key("zalralix"));
			final McZalralixWebUserPrincipal webUser = (McZalralixWebUserPrincipal)granted.stream().filter(McZalralixWebUserPrincipal.class::isInstance).findFirst().get();
			final MAppCall call = new MAppCall(environment, null, null);
			// The token belongs to the user it was issued for, so any other user name presented
			// with it is denied access.
			assertEquals(MLoginData.VU_AccessDenied, assertThrows(MLoginData.LoginFailedException.class,
					() -> call.login(new MAnalyzerLoginCredentials("bob", new byte[0], webUser.getUserToken()))).errCode);
			assertEquals("alice", call.login(new MAnalyzerLoginCredentials("alice", new byte[0], webUser.getUserToken())).userName);
			// a token without a certificate
			assertEquals("alice", new MAppCall(environment, null, null).login(new MAnalyzerLoginCredentials("alice", null, webUser.getUserToken())).userName);
		} finally {
			// Disconnecting in finally closes the socket connection even when an assertion fails.
			proxy.disconnect(true);
		}
	}

	private static MEnumTypeList enumerations(final MAppCall call) throws Exception {
		// Global data comes back as text; the enumeration types follow its "EnumerationTypes"
		// line.
		final String global = read(call.getServerCall().callGetGlobalData(environment, null, false, call.getLoginData().userName, call.getLoginData().returnCode, null));
		// 17 is the length of "EnumerationTypes\n", 16 letters plus the newline, so parsing starts
		// on the line after the heading.
		return MEnumTypeList.parseInitialEnumTypeList(new StringReader(global.substring(global.indexOf("EnumerationTypes\n") + 17)));
	}

	/**
	 * Walks the component tree depth first and adds matches in the order they appear, so tests can
	 * index them by position; the list passed in is filled and returned.
	 */
	private static <T> List<T> components(final java.awt.Container container, final Class<T> type, final List<T> found) {
		for(final java.awt.Component c : container.getComponents()) {
			if(type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if(c instanceof java.awt.Container) {
				components((java.awt.Container)c, type, found);
			}
		}
		return found;
	}

	@Test
	void dialogWindowShowsTheRecordOfItsLinkAndACardTableDialogItsRows() throws Exception {
		final MAppCall call = new MAppCall(environment, null, null);
		call.login(new MNormalLoginCredentials("alice", "secret"));
		final MEnumTypeList enums = enumerations(call);
		final MJMain.MJDialogPanel customers = new MJMain.MJDialogPanel(call, enums, "customers", call.getDialogSpec("card", "customers", enums));
		// The dialog key opens the record with customer number 2, whose first three text fields
		// hold its number, name and city.
		customers.open(new MDialogKey().put("customerNo", "2"));
		final List<JTextField> fields = components(customers, JTextField.class, new ArrayList<>());
		assertEquals(List.of("2", "Baltic Trading", "Riga"), List.of(fields.get(0).getText(), fields.get(1).getText(), fields.get(2).getText()));
		// the last record has no next one: the card stays on it and says why
		final List<JButton> navigation = components(customers, JButton.class, new ArrayList<>());
		// Buttons are picked by their position in the component order, so a change of layout moves
		// these indexes.
		navigation.get(3).doClick();
		navigation.get(2).doClick();
		// The field read here is the same JTextField found before the clicks, so the panel updates
		// its fields in place.
		assertEquals("Alpine Supplies", fields.get(1).getText());
		assertTrue(components(customers, JLabel.class, new ArrayList<>()).stream().anyMatch(l -> "Navigation failed".equals(l.getText())));

		final MJMain.MJDialogPanel orders = new MJMain.MJDialogPanel(call, enums, "orders", call.getDialogSpec("card", "orders", enums));
		// Opening with a null key shows the first order, 101.
		orders.open(null);
		assertEquals("101", components(orders, JTextField.class, new ArrayList<>()).get(0).getText());
		final JTable rows = components(orders, JTable.class, new ArrayList<>()).get(0);
		// The first table of the orders card holds four rows, and column 2 of the last row holds
		// its status text.
		assertEquals(4, rows.getRowCount());
		assertEquals("cancelled", rows.getValueAt(3, 2));
	}

	@Test
	void searchIsAnsweredFromTheTableAndReadsInTheClientsParser() throws Exception {
		final MAppCall call = new MAppCall(environment, null, null);
		call.login(new MNormalLoginCredentials("alice", "secret"));
		final MEnumTypeList enums = enumerations(call);
		final MDSPaneSpec pane = call.getDialogSpec("card", "orders", enums).getPaneSpec(0);
		final List<List<String>> rows = new ArrayList<>();
		// The query gives the table, the field and the value separated by tabs.
		call.search("orders\tstatus\tOPEN", 5, 1, new MAppCall.SearchResultCallback() {
			public void setNoOfRowsFound(final int noOfRows) {}
			public void addRow() { rows.add(new ArrayList<>()); }
			// Each value is rendered with getGUIString and appended to the row opened by the last
			// addRow, so addRow must come before a row's values.
			public void addValue(final int column, final MDataValue value) { rows.get(rows.size() - 1).add(value.getGUIString(null)); }
			public void endOfRow() {}
			// Column count and types come from the orders pane spec, so the values are read with
			// the client's own field types.
			public int getColumnCount() { return pane.getFieldOrVariableCount(); }
			public MFieldTypeTagValue getColumnType(final int column) { return pane.getFieldOrVariable(column).getType(); }
			public Set<MEnumFieldTypeTagValue> getEnumFieldTypes() { return Collections.emptySet(); }
		});
		// the open orders 101 and 103, from the second on
		assertEquals(List.of(List.of("103", "2", "open", "", "", "0", "Baltic Trading")), rows);
	}
}
