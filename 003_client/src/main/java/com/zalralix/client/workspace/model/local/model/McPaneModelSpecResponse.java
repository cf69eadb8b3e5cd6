/*
 * Holds what a pane model needs from a spec response: an optional container spec and a dialog
 * layout picked by layout name. It is built either from a whole workspace spec response, looked up
 * by container pane name, or directly from a single pane spec response. The workspace-based
 * factory raises an error when the workspace response has no entry for that pane. EMPTY pairs no
 * spec with an empty layout.
 */
package com.zalralix.client.workspace.model.local.model;

import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.pane.response.MiPaneSpecResponse;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.response.MiWorkspaceSpecResponse;
import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

public final class McPaneModelSpecResponse implements MiPaneModel4Workspace.MiSpecResponse {
	private final MiOpt<MiContainerSpec> spec;
	private final MiDialogLayout layout;

	private McPaneModelSpecResponse(final MiContainerSpec spec, final MiDialogLayout layout)
	{
		this.spec = McOpt.opt(spec);
		this.layout = layout;
	}

	private McPaneModelSpecResponse(final MiPaneSpecResponse specResponse, final MiLayoutName layoutName) {
		spec = McOpt.opt(specResponse.getSpec());
		// The layout is picked from the pane spec response by layoutName at construction time and
		// kept.
		layout = specResponse.getLayout(layoutName);
	}

	/**
	 * Package-visible default passing a null spec with an empty dialog layout.
	 */
	static final McPaneModelSpecResponse EMPTY = new McPaneModelSpecResponse(null, McDialogLayout.empty());

	public static McPaneModelSpecResponse create(final MiWorkspaceSpecResponse wsSpecResponse, final MiContainerPaneName containerPaneName, final MiLayoutName layoutName) {
		final MiOpt<MiPaneSpecResponse> specResponse = wsSpecResponse.getPaneSpecResponse(containerPaneName);
		if (specResponse.isDefined()) {
			return new McPaneModelSpecResponse(specResponse.get(), layoutName);
		} else {
			// A missing pane entry is treated as an error rather than mapped to EMPTY.
			throw McError.create("Could not find spec response for pane '" + containerPaneName + "'");
		}
	}

	public static McPaneModelSpecResponse create(final MiPaneSpecResponse paneSpecResponse, final MiLayoutName layoutName) {
		// Unlike the workspace-based factory, this one performs no lookup that can fail; spec and
		// layout come straight from the given response.
		return new McPaneModelSpecResponse(paneSpecResponse.getSpec(), paneSpecResponse.getLayout(layoutName));

	}

	@Override
	public MiOpt<MiContainerSpec> getDialogSpec() {
		return spec;
	}

	@Override
	public MiDialogLayout getDialogLayout() {
		return layout;
	}

}
