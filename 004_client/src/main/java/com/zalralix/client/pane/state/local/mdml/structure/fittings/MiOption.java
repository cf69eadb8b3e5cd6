/*
 * Visible option node that resolves itself into a filter option for a given pane state, and
 * exposes the last resolved filter option as an optional value.
 */
package com.zalralix.client.pane.state.local.mdml.structure.fittings;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.util.MiOpt;

public interface MiOption extends MiVisibleNode {
	public MiFilterOption resolveFilterOption(MiPaneStateZalralix paneState);
	public MiOpt<MiFilterOption> getLatestResolvedFilterOption();
}
