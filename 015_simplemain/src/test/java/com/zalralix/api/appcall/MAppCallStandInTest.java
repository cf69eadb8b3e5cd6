package com.zalralix.api.appcall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalralix.api.MDialogKey;
import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.dialogdata.MDDFromServer;
import com.zalralix.api.dialogdata.datavalue.MDataValue;
import com.zalralix.api.env.MLoginData;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.security.McZalralixWebUserPrincipal;
import com.zalralix.api.tagparser.dialogspec.MDSDialog;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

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
		server = new McServerStandIn(0, null);
		// what the client's start does: post application=yes to the start file, read the properties
		final URLConnection start = new URL("http://127.0.0.1:" + server.getHttpPort() + McStandInSwingServer.PATH + "/client_start.mml").openConnection();
		start.setDoOutput(true);
		try(OutputStream out = start.getOutputStream()) {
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
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	@Test
	void loginOpensASessionThatLogoutEnds() throws Exception {
		final MAppCall call = new MAppCall(environment, null, null);
		assertEquals(MLoginData.VU_InvalidPassword,
				assertThrows(MLoginData.LoginFailedException.class, () -> call.login(new MNormalLoginCredentials("alice", "wrong"))).errCode);

		final MLoginData data = call.login(new MNormalLoginCredentials("alice", "secret"));
		assertEquals("alice", data.userName);
		final String settings = read(call.getServerCall().callGetClientUserSettings(environment, null, false, data.userName, "preferences"));
		assertTrue(settings.startsWith("Data:\n") && settings.contains("\nDateFormat=dd-MM-yyyy\n"), settings);

		final MAppCall other = new MAppCall(environment, null, null);
		assertTrue(read(other.getServerCall().callSendPing(environment, null, false, data.getClientId())).startsWith("Data:"));
		call.logout();
		assertThrows(NotLoggedInException.class, () -> call.getServerCall().callSendPing(environment, null, false, data.getClientId()));
		// the server ended the session too: its client id is refused
		assertThrows(MExternalError.class, () -> other.getServerCall().callSendPing(environment, null, false, data.getClientId()));
	}

	@Test
	void analyzerLogsInOnlyWithATokenHandedOutForItsUser() throws Exception {
		final byte[] token = server.getSwingServer().issueUserToken("alice");
		final MAppCall call = new MAppCall(environment, null, null);
		assertEquals(MLoginData.VU_AccessDenied, assertThrows(MLoginData.LoginFailedException.class,
				() -> call.login(new MAnalyzerLoginCredentials("bob", new byte[0], token))).errCode);
		final MLoginData data = call.login(new MAnalyzerLoginCredentials("alice", new byte[0], token));
		assertEquals("alice", data.userName);
		assertTrue(data.getClientTicket() != null && !data.getClientTicket().isEmpty());
		final String global = read(call.getServerCall().callGetGlobalData(environment, null, false, data.userName, data.returnCode, null));
		assertTrue(global.startsWith("Data:\nMenu\tSales\nDialog\tcustomers\tCustomers\tcard\n"), global);
		final MEnumTypeList enums = MEnumTypeList.parseInitialEnumTypeList(new StringReader(global.substring(global.indexOf("EnumerationTypes\n") + 17)));
		// the dialog spec made from the orders container reads in the client's parser, its status field of the enumeration type
		final MDSDialog orders = call.getDialogSpec("card", "orders", enums);
		assertEquals("Order", orders.getTitle());
		assertEquals(enums.getEnumType("orderStatus"), orders.getEnumFieldTypes().iterator().next());
		// the report web service: an HTTP request with a SOAP envelope in, an HTTP response out
		final String list = read(call.executeROE("POST /mswsr HTTP/1.0\r\n\r\n<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body>"
				+ "<m:getlistrequest xmlns:m=\"http://zalralix.com/ws/mswsr\"><options><reporttemplates>true</reporttemplates></options></m:getlistrequest></e:Body></e:Envelope>"));
		assertTrue(list.startsWith("HTTP/1.0 200 OK\r\n") && list.contains("<reporttemplates><reportgroupelement><report><templateid>A__::UA::CUSTOMERS</templateid>"), list);
	}

	private static String report(final MAppCall call, final String request) throws Exception {
		return read(call.executeROE("POST /mswsr HTTP/1.0\r\n\r\n<e:Envelope xmlns:e=\"http://schemas.xmlsoap.org/soap/envelope/\"><e:Body>" + request + "</e:Body></e:Envelope>"));
	}

	@Test
	void reportRunsOnTheTableWithTheColumnsAndCriteriaAsked() throws Exception {
		final MAppCall call = new MAppCall(environment, null, null);
		call.login(new MNormalLoginCredentials("bob", "builder"));
		final String ns = " xmlns:m=\"http://zalralix.com/ws/mswsr\"";
		final String info = report(call, "<m:getinforequest" + ns + "><report><templateid>A__::UA::CUSTOMERS</templateid></report></m:getinforequest>");
		assertTrue(info.contains("<qualifiedfieldid>city</qualifiedfieldid><title>City</title>") && info.contains("<functionid>between</functionid>"), info);

		final String run = report(call, "<m:runrequest" + ns + "><report><templateid>A__::UA::CUSTOMERS</templateid></report><options><getinfo>false</getinfo></options>"
				+ "<columnselectiondata hasSortOrderSelection=\"false\"><field><qualifiedfieldid>customerNo</qualifiedfieldid><subtotal>false</subtotal></field>"
				+ "<field><qualifiedfieldid>name</qualifiedfieldid><subtotal>false</subtotal></field></columnselectiondata><rowselectiondata hasRowRangeSelection=\"false\">"
				+ "<entrygroup><entry><entrystatic><qualifiedfieldid>customerNo</qualifiedfieldid><criteria><functionid>between</functionid><value><dve>2</dve></value>"
				+ "<value><dve>10</dve></value></criteria></entrystatic></entry></entrygroup></rowselectiondata></m:runrequest>");
		final int data = run.indexOf("<filedata>") + 10;
		final String body = new String(Base64.getDecoder().decode(run.substring(data, run.indexOf('<', data))), StandardCharsets.UTF_8);
		assertTrue(body.startsWith("Customer\n\nCustomer  Name\n{link:dialog:customers?customerNo=2|2}") && body.contains("Alpine Supplies")
				&& !body.contains("Nordic") && !body.contains("Riga") && body.endsWith("Page 1 of 1\n"), body);

		assertTrue(report(call, "<m:runrequest" + ns + "><report><templateid>A__::UA::NOTHING</templateid></report></m:runrequest>").startsWith("HTTP/1.0 500 "));
	}

	@Test
	void couplingLoginGivesAWebUserWhoseTokenLogsTheAnalyzerIn() throws Exception {
		final int port = server.getSocketPort();
		final MiKey database = McKey.key("DEMO");
		final MiClientProxy4Main proxy = new McLocalMainProxyFactory().getClientProxyFactory().createClientProxy(
				new McServerConnectionInfo(McKey.key("socket"), McKey.key("127.0.0.1"), port, database),
				new McHandshakeResponse(McHandshake.forSocketConnection(port), Collections.emptyList()), null);
		proxy.setLoginCallbackHandler(new MiCallbackHandler() {
			// the server's question at login (its languages) answered as asked
			@SuppressWarnings("unchecked")
			@Override
			public <T> MiOpt<T> handleCallback(final MiCallbackMethod<T> callback) {
				return McOpt.opt((T)((McLoginCallback)callback).getCallbacks());
			}
		});
		proxy.connect();
		try {
			final MiSet<MiKey> rules = McTypeSafe.createLinkedHashSet();
			rules.add(McKey.key("zalralix"));
			proxy.login(new McZalralixUserPrincipal(McOpt.opt(new McPasswordVerifyCredentials("alice", "secret")), database, Locale.ENGLISH), rules);
			final MiSet<Principal> granted = proxy.getClientContext().get().getPrincipalsFromLoginRule(McKey.key("zalralix"));
			final McZalralixWebUserPrincipal webUser = (McZalralixWebUserPrincipal)granted.stream().filter(McZalralixWebUserPrincipal.class::isInstance).findFirst().get();
			assertEquals("alice", new MAppCall(environment, null, null).login(new MAnalyzerLoginCredentials("alice", new byte[0], webUser.getUserToken())).userName);
		} finally {
			proxy.disconnect(true);
		}
	}

	@Test
	void reportSavedAsIsListedForItsUserWithItsCriteriaAndAnExportImportsAsANewReport() throws Exception {
		final MAppCall call = new MAppCall(environment, null, null);
		call.login(new MNormalLoginCredentials("alice", "secret"));
		final String ns = " xmlns:m=\"http://zalralix.com/ws/mswsr\"";
		final String criteria = "<rowselectiondata hasRowRangeSelection=\"false\"><entrygroup><entry><entrystatic><qualifiedfieldid>city</qualifiedfieldid>"
				+ "<criteria><functionid>contains</functionid><value><dve>Riga</dve></value></criteria></entrystatic></entry></entrygroup></rowselectiondata>";
		assertTrue(report(call, "<m:saverequest" + ns + "><report><templateid>A__::UA::CUSTOMERS</templateid></report>" + criteria + "</m:saverequest>")
				.startsWith("HTTP/1.0 500 "));
		final String save = report(call, "<m:saverequest" + ns + "><report><templateid>A__::UA::CUSTOMERS</templateid></report><options><saveas>true</saveas>"
				+ "<reporttitle>Riga customers</reporttitle><saveasfolder>Baltic</saveasfolder></options>" + criteria + "</m:saverequest>");
		final String id = save.substring(save.indexOf("<reportid>") + 10, save.indexOf("</reportid>"));
		final String list = report(call, "<m:getlistrequest" + ns + "><options><reports>true</reports></options></m:getlistrequest>");
		assertTrue(list.contains("<reports><reportgroupelement><reportgroupelement><report><reportid>" + id + "</reportid></report><id>" + id
				+ "</id><elementtype>report</elementtype><title>Riga customers</title></reportgroupelement><id>Baltic</id><elementtype>folder</elementtype>"), list);
		final String info = report(call, "<m:getinforequest" + ns + "><report><reportid>" + id + "</reportid></report></m:getinforequest>");
		assertTrue(info.contains("<dve>Riga</dve>") && info.contains("<readonly>false</readonly>"), info);

		final MAppCall other = new MAppCall(environment, null, null);
		other.login(new MNormalLoginCredentials("bob", "builder"));
		assertTrue(report(other, "<m:getlistrequest" + ns + "><options><reports>true</reports></options></m:getlistrequest>").contains("<reports></reports>"));
		final String export = report(call, "<m:exportrequest" + ns + "><report><reportid>" + id + "</reportid></report></m:exportrequest>");
		final String file = export.substring(export.indexOf("<filedata>") + 10, export.indexOf("</filedata>"));
		final String imported = report(other, "<m:importrequest" + ns + "><reporttitle>Riga</reporttitle><xrofile><filedata>" + file + "</filedata></xrofile></m:importrequest>");
		final String copy = imported.substring(imported.indexOf("<reportid>") + 10, imported.indexOf("</reportid>"));
		assertTrue(report(other, "<m:getinforequest" + ns + "><report><reportid>" + copy + "</reportid></report></m:getinforequest>").contains("<dve>Riga</dve>"));
	}

	private static MEnumTypeList enumerations(final MAppCall call) throws Exception {
		final String global = read(call.getServerCall().callGetGlobalData(environment, null, false, call.getLoginData().userName, call.getLoginData().returnCode, null));
		return MEnumTypeList.parseInitialEnumTypeList(new StringReader(global.substring(global.indexOf("EnumerationTypes\n") + 17)));
	}

	@Test
	void dialogDataOfARecordReadsInTheClientsParserAndTheRecordBecomesAFavourite() throws Exception {
		final MAppCall call = new MAppCall(environment, null, null);
		call.login(new MNormalLoginCredentials("bob", "builder"));
		final MEnumTypeList enums = enumerations(call);
		final MDSDialog orders = call.getDialogSpec("card", "orders", enums);
		final MDDFromServer.MCardTableReply.MGetUpperOpenReply open = assertInstanceOf(MDDFromServer.MCardTableReply.MGetUpperOpenReply.class,
				call.execute(orders, enums, "GetOpen\torders\t102"));
		assertEquals("102", open.getRecord().getValue(0).getAppCallString());
		assertEquals("closed", open.getRecord().getValue(2).getGUIString(null));
		assertEquals(4, open.getRecords().size());
		assertInstanceOf(MDDFromServer.MNavigationFailedErrorException.class,
				assertInstanceOf(MDDFromServer.MErrorReply.class, call.execute(orders, enums, "GetNext\torders\t104")).getException());
		call.execute(orders, enums, "GetOpen\torders\t101");
		final MDSDialog customers = call.getDialogSpec("card", "customers", enums);
		assertEquals("Alpine Supplies", assertInstanceOf(MDDFromServer.MCardReply.MGetLastReply.class, call.execute(customers, enums, "GetLast\tcustomers"))
				.getRecord().getValue(1).getAppCallString());
		final String favourites = read(call.getServerCall().callFavorites(environment, null, false, "", "orders", null, null, null, false));
		assertTrue(favourites.contains("<KeyValues><KeyValue><FieldValue value=\"101\"/></KeyValue><KeyValue><FieldValue value=\"102\"/></KeyValue></KeyValues>"),
				favourites);
	}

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
		customers.open(new MDialogKey().put("customerNo", "2"));
		final List<JTextField> fields = components(customers, JTextField.class, new ArrayList<>());
		assertEquals(List.of("2", "Baltic Trading", "Riga"), List.of(fields.get(0).getText(), fields.get(1).getText(), fields.get(2).getText()));
		// the last record has no next one: the card stays on it and says why
		final List<JButton> navigation = components(customers, JButton.class, new ArrayList<>());
		navigation.get(3).doClick();
		navigation.get(2).doClick();
		assertEquals("Alpine Supplies", fields.get(1).getText());
		assertTrue(components(customers, JLabel.class, new ArrayList<>()).stream().anyMatch(l -> "Navigation failed".equals(l.getText())));

		final MJMain.MJDialogPanel orders = new MJMain.MJDialogPanel(call, enums, "orders", call.getDialogSpec("card", "orders", enums));
		orders.open(null);
		assertEquals("101", components(orders, JTextField.class, new ArrayList<>()).get(0).getText());
		final JTable rows = components(orders, JTable.class, new ArrayList<>()).get(0);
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
		call.search("orders\tstatus\tOPEN", 5, 1, new MAppCall.SearchResultCallback() {
			public void setNoOfRowsFound(final int noOfRows) {}
			public void addRow() { rows.add(new ArrayList<>()); }
			public void addValue(final int column, final MDataValue value) { rows.get(rows.size() - 1).add(value.getGUIString(null)); }
			public void endOfRow() {}
			public int getColumnCount() { return pane.getFieldOrVariableCount(); }
			public MFieldTypeTagValue getColumnType(final int column) { return pane.getFieldOrVariable(column).getType(); }
			public Set<MEnumFieldTypeTagValue> getEnumFieldTypes() { return Collections.emptySet(); }
		});
		// the open orders 101 and 103, from the second on
		assertEquals(List.of(List.of("103", "2", "open", "", "0", "Baltic Trading")), rows);
	}
}
