/*
 * Branch node type whose syntax, presentation and visible children are all selections.
 */
package com.zalralix.client.pane.state.local.mdml.structure.fittings;

import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;

public interface MiControlBar extends MiVisibleNode.MiBranch<MiSelection, MiSelection, MiSelection> {}
