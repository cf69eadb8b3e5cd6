/*
 * Bundles what the client needs to open a workspace: its name, sources, layout and include
 * layouts, the specifications of its panes keyed by container name, and the id of a workspace it
 * replaces, if any. getPaneSpecResponse finds a pane's specification by its container's name
 * alone, so panes in the same container share one specification. The map of pane specifications is
 * copied at construction.
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.api.dialog.MiIncludeLayouts;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.MiWorkspaceLayout;
import com.zalralix.api.workspace.MiWorkspaceSpec;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A workspace's sources and the specifications of its panes, by container name.
 */
public final class McWorkspaceSpecResponse implements MiWorkspaceSpecResponse {

	private static final long serialVersionUID = 1L;

	private final MiKey workspaceName;
	private final MiWorkspaceSpec spec;
	private final MiWorkspaceLayout layout;
	private final MiIncludeLayouts.MiNameMap includeLayouts;
	/**
	 * Keyed by container name, in the iteration order of the map given to the constructor.
	 */
	private final LinkedHashMap<MiKey, MiPaneSpecResponse> paneSpecs = new LinkedHashMap<>();
	private final MiIdentifier replaceWorkspaceId;

	public McWorkspaceSpecResponse(final MiKey workspaceName, final MiWorkspaceSpec spec, final MiWorkspaceLayout layout, final MiIncludeLayouts.MiNameMap includeLayouts,
			final Map<MiKey, MiPaneSpecResponse> paneSpecsByContainer, final MiOpt<MiIdentifier> replaceWorkspaceId) {
		this.workspaceName = workspaceName;
		this.spec = spec;
		this.layout = layout;
		this.includeLayouts = includeLayouts;
		this.paneSpecs.putAll(paneSpecsByContainer);
		// Stored as null when no id is given; getReplaceWorkspaceId wraps it back into an
		// optional.
		this.replaceWorkspaceId = replaceWorkspaceId.getElse(null);
	}

	@Override
	public MiKey getWorkspaceName() {
		return this.workspaceName;
	}

	@Override
	public MiWorkspaceSpec getWorkspaceSpec() {
		return this.spec;
	}

	@Override
	public MiWorkspaceLayout getWorkspaceLayout() {
		return this.layout;
	}

	@Override
	public MiIncludeLayouts.MiNameMap getIncludeLayoutMap() {
		return this.includeLayouts;
	}

	@Override
	public Iterable<MiPaneSpecResponse> getPaneSpecResponses() {
		// A new list of the specifications, in the order of their container names in the map.
		return new ArrayList<>(this.paneSpecs.values());
	}

	@Override
	public MiOpt<MiPaneSpecResponse> getPaneSpecResponse(final MiContainerPaneName containerPaneName) {
		// Only the container part of the name is used as the key; a container missing from the map
		// gives none, not an error.
		return McOpt.opt(this.paneSpecs.get(containerPaneName.getContainerName().getName()));
	}

	@Override
	public MiOpt<MiIdentifier> getReplaceWorkspaceId() {
		return McOpt.opt(this.replaceWorkspaceId);
	}
}
