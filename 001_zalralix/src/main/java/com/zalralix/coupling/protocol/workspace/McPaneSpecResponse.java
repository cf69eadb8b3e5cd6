/*
 * Pairs a pane's container specification with its dialog layouts, stored by layout name. A layout
 * with the same name as an earlier one replaces it, so the last one given wins.
 */
package com.zalralix.coupling.protocol.workspace;

import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.pane.response.MiPaneSpecResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class McPaneSpecResponse implements MiPaneSpecResponse {

	private static final long serialVersionUID = 1L;

	private final MiContainerSpec spec;
	private final LinkedHashMap<MiLayoutName, MiDialogLayout> layouts = new LinkedHashMap<>();

	public McPaneSpecResponse(final MiContainerSpec spec, final Iterable<MiDialogLayout> layouts) {
		this.spec = spec;
		for(final MiDialogLayout layout : layouts) {
			this.layouts.put(layout.getLayoutName(), layout);
		}
	}

	@Override
	public MiContainerSpec getSpec() {
		return this.spec;
	}

	/** The named layout (no name: the container's own, named as the container); an empty one when the pane has none of that name. */
	@Override
	public MiDialogLayout getLayout(final MiLayoutName layoutName) {
		// For example, an undefined name on a pane whose container is named "Orders" looks up the
		// layout named "Orders". When the spec is null, the undefined name itself is used as the
		// key.
		final MiDialogLayout layout = this.layouts.get(layoutName.isDefined() || this.spec == null ? layoutName
				: McLayoutName.create(this.spec.getXContainer().getName()));
		return layout != null ? layout : McDialogLayout.empty();
	}

	@Override
	public Iterable<Map.Entry<MiLayoutName, MiDialogLayout>> getLayouts() {
		// A new list of the entries, in the order the layouts were first put in.
		return new ArrayList<>(this.layouts.entrySet());
	}
}
