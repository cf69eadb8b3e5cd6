/*
 * Syntax node for a layout, whose children are panes.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;

public interface MiLayout extends MiSyntaxNode.MiBranch<MiPane> {
}
