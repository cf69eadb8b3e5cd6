// The server stand-in: login and a card update through the client's proxies and socket coupling.
package com.zalralix.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalralix.api.callbacks.MiCallbackHandler;
import com.zalralix.api.callbacks.MiCallbackMethod;
import com.zalralix.api.connection.McServerConnectionInfo;
import com.zalralix.api.credentials.McLoginCallback;
import com.zalralix.api.credentials.McPasswordVerifyCredentials;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.field.McFieldDescriptor;
import com.zalralix.api.field.McFieldList;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.restrictions.McRestriction;
import com.zalralix.api.security.McZalralixPrincipalCallback;
import com.zalralix.api.security.McZalralixSystemPrincipal;
import com.zalralix.api.security.McZalralixUserPrincipal;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.MiWorkspaceRequestTreeNode;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.client.client.proxy.MiClientProxy4Main;
import com.zalralix.client.main.proxy.local.McLocalMainProxyFactory;
import com.zalralix.client.pane.proxy.MiPaneProxy4Model;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace.MiPaneRequest;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.coupling.handshake.McHandshake;
import com.zalralix.coupling.handshake.McHandshakeResponse;
import com.zalralix.coupling.protocol.client.request.McClientModelRequest;
import com.zalralix.coupling.protocol.client.response.MiClientCouplingResponse;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.callback.Callback;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class McServerStandInTest {

	private static final MiKey DEMO = McKey.key("DEMO");

	private McServerStandIn server;

	@BeforeEach
	void start() throws Exception {
		this.server = new McServerStandIn(0, null);
	}

	@AfterEach
	void stop() throws Exception {
		this.server.close();
	}

	private MiClientProxy4Main connect(final String user, final String password, final AtomicInteger asked) throws Exception {
		final int port = this.server.getSocketPort();
		final MiClientProxy4Main proxy = new McLocalMainProxyFactory().getClientProxyFactory().createClientProxy(
				new McServerConnectionInfo(McKey.key("socket"), McKey.key("127.0.0.1"), port, DEMO),
				new McHandshakeResponse(McHandshake.forSocketConnection(port), Collections.emptyList()), null);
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

	@Test
	void loginAsksForTheUserAndRefusesAWrongPassword() throws Exception {
		final MiClientProxy4Main proxy = connect("Alice", "secret", new AtomicInteger());
		assertEquals("alice", proxy.getZalralixUserPrincipal().get().getUserName());
		assertEquals("Sales", proxy.getZalralixUserPrincipal().get().getUserRole());
		assertEquals("Demo Company", proxy.getClientContext().get().getEnvironment().getEnvironment("company.name").getValue(String.class));

		final AtomicInteger asked = new AtomicInteger();
		assertThrows(RuntimeException.class, () -> connect("alice", "wrong", asked));
		assertEquals(3, asked.get());
	}

	@Test
	void cardUpdateIsStoredAndReadBack() throws Exception {
		final MiClientProxy4Main client = connect("alice", "secret", new AtomicInteger());
		final MiWindowProxy4Model window = client.getClientProxy4Model().unwrap().getWindowProxy4Model().unwrap();
		final MiWorkspaceProxy4Model workspace = window.getWorkspaceProxy4Model().unwrap();
		final MiPaneProxy4Model pane = workspace.getPaneProxy4Model().unwrap();
		final MiContainerPaneName card = McContainerPaneName.create("customers", "customer", MePaneType.CARD);
		final MiFieldList fields = new McFieldList();
		fields.add(new McFieldDescriptor(McKey.key("customerNo"), McIntegerDataValue.getNull().getType()));
		fields.add(new McFieldDescriptor(McKey.key("name"), McStringDataValue.undefined().getType()));

		final MiPaneProxy4Model.MiDataPartitions partitions = pane.getRequestFactory().createEmptyDataPartitionsDescriptor();
		final MiIdentifier partitionId = new McIdentifier();
		partitions.addDataPartition(partitionId, cardProvider(card, fields), fields, McOpt.none(), true, MeDataFetchOptimizationVariant.FULL_REFRESH,
				Collections.emptyList(), false);
		final McDataValueMap key = new McDataValueMap();
		key.put(McKey.key("customerNo"), McIntegerDataValue.create(1));
		final MiIdentifier paneId = new McIdentifier();
		final MiWorkspaceRequestTreeNode node = workspace.getFactory().createRequestTreeNode(workspace.getFactory().createWorkspacePaneDescriptor(
				new McIdentifier(), card, paneId, pane.getRequestFactory().createPaneDescriptor(null, fields, false, McTypeSafe.createLinkedHashSet()),
				workspace.getFactory().createMountConnection(), partitions.getWrappedForWorkspace(), null), true, false);
		final McDataValueMap changed = new McDataValueMap();
		changed.put(McKey.key("name"), McStringDataValue.createUnlimited("Nordic Tools A/S"));
		final MiList<MiWrap<MiPaneRequest>> requests = McTypeSafe.createArrayList();
		requests.add(pane.getRequestFactory().createCardUpdateRequest(card, new McIdentifier(), new McRecordValue(changed), McRestriction.create(key)));
		final MiIdentifier workspaceId = new McIdentifier();
		final McClientModelRequest request = new McClientModelRequest();
		final MiIdentifier windowId = new McIdentifier();
		client.getClientProxy4Model().unwrap().createRequest(request, windowId, window.createDataRequest(workspaceId,
				McWrap.wrap(workspace.getFactory().createRequest(McKey.key("customers"), paneId, requests, node.toTree()))));

		final MiClientCouplingResponse response = client.getClientProxy4Model().unwrap().processClientRequest(request, client.getLoginCallbackHandler());
		final MiWindowCouplingResponse windowResponse = response.getWindowResponses().iterator().next().getData().unwrap();
		final MiPaneValue[] read = new MiPaneValue[1];
		windowResponse.dispatch(new MiWindowCouplingResponse.MiDispatcher() {
			@Override
			public void dataResponse(final MiIdentifier id, final MiWorkspaceDataResponse data) {
				read[0] = data.getPaneDataResponses().get(0).getPaneDataResponse().getPaneDataValue().getDataPartitionResponses().iterator().next().getValue()
						.getPaneValue().get();
			}

			@Override
			public void specResponse(final com.zalralix.api.workspace.response.MiWorkspaceSpecResponse r) {
			}

			@Override
			public void additionalPaneResponse(final MiIdentifier id, final com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse r) {
			}

			@Override
			public void accessDeniedResponse(final com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse r) {
			}
		});
		final MiPaneValue value = read[0];
		assertEquals("Nordic Tools A/S", value.getRecord(value.getCurrentRow().get()).getVal(McKey.key("name")).stringValue());
		assertEquals(3, value.getTotalRowCount().get().intValue());
	}

	/** A card's data provider: reads the card's fields. */
	private static MiDataProvider cardProvider(final MiContainerPaneName card, final MiFieldList fields) {
		final MiDataFetchCommandDescriptor.MiCardContext context = (MiDataFetchCommandDescriptor.MiCardContext)Proxy.newProxyInstance(
				McServerStandInTest.class.getClassLoader(), new Class<?>[] {MiDataFetchCommandDescriptor.MiCardContext.class}, (p, method, args) -> {
					switch(method.getName()) {
					case "accept":
						return ((MiDataFetchCommandDescriptor.MiVisitor<?>)args[0]).visit((MiDataFetchCommandDescriptor.MiCardContext)p);
					case "getFieldList":
						return fields;
					case "getCommandCategory":
						return MiDataFetchCommandDescriptor.MeCommandCategory.CARD_DATA;
					case "getPaneName":
						return card;
					default:
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		return (MiDataProvider)Proxy.newProxyInstance(McServerStandInTest.class.getClassLoader(), new Class<?>[] {MiDataProvider.class},
				(p, method, args) -> method.getName().equals("getInputRestriction") ? McOpt.none() : context);
	}

}
