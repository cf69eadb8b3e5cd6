/*
 * One trigger step, which reads and updates the shared result and returns it.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;

public interface MiTriggerStep {

	public MiTriggerResult execute(MiPaneStateZalralix paneState, MiTriggerResult result);
}
