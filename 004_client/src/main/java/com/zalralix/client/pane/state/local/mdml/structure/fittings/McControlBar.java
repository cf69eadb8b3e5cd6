/*
 * Builds a control bar node from its parsed XML form. The node is a horizontal branch whose
 * presentation children are McSelection nodes, one for each member and in document order. Each
 * selection gets this bar's style node as its parent style. Any member that is not a selection
 * stops construction with a not-yet-implemented error, so a bar with mixed members is never
 * returned.
 */
package com.zalralix.client.pane.state.local.mdml.structure.fittings;

import com.zalralix.client.pane.state.local.mdml.structure.McAbstractVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McContainerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.util.errorhandling.McError;

import java.util.List;

import jaxb.mdml.structure.XControlBar;
import jaxb.mdml.structure.XSelection;

public final class McControlBar extends McAbstractVisibleNode.McBranch<MiSelection, MiSelection, MiSelection> implements MiControlBar {

	public McControlBar(XControlBar xControlBar, MiLayoutContext<?> layoutContext, McMdmlStyleNode parentStyleNode) {
		super(new McContainerAttributes.McBuilder().build(), MeLayoutDirection.HORIZONTAL,
			McMdmlStyleNode.create(xControlBar.getStyle(), xControlBar.getStyleElement(), parentStyleNode));

		// The list from the XML binding is raw, so each member is checked by type before it is
		// cast.
		@SuppressWarnings("rawtypes")
		final List children = xControlBar.getControlBarMembers();

		// An empty member list produces a bar with no children.
		for (final Object child : children) {
			if (child instanceof XSelection) {
				final XSelection xSelection = (XSelection)child;

				final MiSelection selection = new McSelection(xSelection, layoutContext, getMyStyleNode());
				this.addPresentationChild(selection);
			} else {
				throw McError.createNotYetImplemented();
			}
		}
	}

	/**
	 * Double dispatch: the visitor's visitControlBar overload receives this bar.
	 */
	@Override
	public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
		return visitor.visitControlBar(this);
	}

	@Override
	public void acceptVoid(MiMdmlVoidVisitor visitor) {
		visitor.visitControlBar(this);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McControlBar: ").append(super.toString());
		return sb.toString();
	}

}
