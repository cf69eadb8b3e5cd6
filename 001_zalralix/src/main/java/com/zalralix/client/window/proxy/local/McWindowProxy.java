/*
 * Builds the window-level requests the client sends and routes the window's spec responses to its
 * workspace proxies. Each call to getWorkspaceProxy4Model creates a workspace proxy through the
 * factory and records it. registerResponse later walks the recorded proxies, so a proxy receives
 * only responses dispatched after it was created. Every request wraps exactly one workspace
 * request in a new window model request. Spec requests carry no workspace id, while data and pane
 * spec requests carry the root pane id as that id.
 */
package com.zalralix.client.window.proxy.local;

import com.zalralix.api.cache.MiResourceCache;
import com.zalralix.api.workspace.request.MiWorkspacePaneSpecRequest;
import com.zalralix.api.workspace.request.MiWorkspaceRequest;
import com.zalralix.api.workspace.response.MiAdditionalWorkspacePaneResponse;
import com.zalralix.api.workspace.response.MiWorkspaceAccessDeniedResponse;
import com.zalralix.api.workspace.response.MiWorkspaceDataResponse;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.client.window.proxy.MiWindowProxy4Client;
import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Model;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxy4Window;
import com.zalralix.client.workspace.proxy.MiWorkspaceProxyFactory;
import com.zalralix.coupling.protocol.window.request.McWindowModelRequest;
import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.util.McOpt;
import com.zalralix.util.McWrap;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiWrap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One window's proxy: builds its workspace requests; the pane specifications the server sends for the window reach the
 * proxies of its workspaces (each pane proxy takes the containers it shows).
 */
public final class McWindowProxy implements MiWindowProxy4Client, MiWindowProxy4Model {

	private final MiWorkspaceProxyFactory workspaceProxyFactory;
	/**
	 * Copy-on-write list: the loops in registerResponse iterate over a snapshot. A workspace proxy
	 * created while a response is being dispatched therefore does not disturb the loop, and it
	 * does not receive that response.
	 */
	private final List<MiWorkspaceProxy4Window> workspaceProxies = new CopyOnWriteArrayList<>();

	public McWindowProxy(final MiWorkspaceProxyFactory workspaceProxyFactory) {
		this.workspaceProxyFactory = workspaceProxyFactory;
	}

	@Override
	public MiWrap<MiWindowProxy4Model> getWindowProxy4Model() {
		return McWrap.wrap(this);
	}

	/** A new workspace proxy for each workspace the window opens. */
	@Override
	public MiWrap<MiWorkspaceProxy4Model> getWorkspaceProxy4Model() {
		final MiWorkspaceProxy4Window proxy = this.workspaceProxyFactory.createWorkspaceProxy();
		this.workspaceProxies.add(proxy);
		return proxy.getWorkspaceProxy4Model();
	}

	@Override
	public MiWrap<MiWindowModelRequest> createSpecRequest(final Iterable<MiKey> workspaceNames, final MiOpt<MiIdentifier> replaceWorkspaceId) {
		// No workspace id is given here. The spec request itself names the workspaces to open and,
		// optionally, the open workspace to replace.
		return request(McOpt.none(), new McWorkspaceSpecRequest(workspaceNames, replaceWorkspaceId));
	}

	@Override
	public MiWrap<MiWindowModelRequest> createDataRequest(final MiIdentifier rootPaneId, final MiWrap<MiWorkspaceRequest> workspaceRequest) {
		// The wrapped workspace request is unwrapped, and the root pane id becomes the key under
		// which it is added.
		return request(McOpt.opt(rootPaneId), workspaceRequest.unwrap());
	}

	@Override
	public MiWrap<MiWindowModelRequest> createPaneSpecRequest(final MiIdentifier rootPaneId, final MiWrap<MiWorkspacePaneSpecRequest> request) {
		return request(McOpt.opt(rootPaneId), request.unwrap());
	}

	/**
	 * Puts a single workspace request, keyed by the optional workspace id, into a new window model
	 * request and wraps it.
	 */
	private static MiWrap<MiWindowModelRequest> request(final MiOpt<MiIdentifier> workspaceId, final MiWorkspaceRequest workspaceRequest) {
		final McWindowModelRequest request = new McWindowModelRequest();
		request.addWorkspaceRequest(workspaceId, workspaceRequest);
		return McWrap.wrap(request);
	}

	@Override
	public void registerResponse(final MiWrap<MiWindowCouplingResponse> response, final MiResourceCache resourceCache) {
		response.unwrap().dispatch(new MiWindowCouplingResponse.MiDispatcher() {
			@Override
			public void specResponse(final MiWorkspaceSpecResponse spec) {
				// Each recorded workspace proxy receives the whole spec response together with the
				// same resource cache.
				for(final MiWorkspaceProxy4Window proxy : McWindowProxy.this.workspaceProxies) {
					proxy.registerResponse(spec, resourceCache);
				}
			}

			@Override
			public void additionalPaneResponse(final MiIdentifier workspaceId, final MiAdditionalWorkspacePaneResponse panes) {
				// The workspace id does not select a proxy: every recorded proxy receives the
				// additional pane specs.
				for(final MiWorkspaceProxy4Window proxy : McWindowProxy.this.workspaceProxies) {
					proxy.registerResponse(panes, resourceCache);
				}
			}

			@Override
			public void dataResponse(final MiIdentifier workspaceId, final MiWorkspaceDataResponse data) {
				// data goes to the models
			}

			@Override
			public void accessDeniedResponse(final MiWorkspaceAccessDeniedResponse denied) {
				// handled by the window model
			}
		});
	}
}
