package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiGuiElementFactory;
import com.zalralix.client.pane.state.local.mdml.structure.util.McMeshTraverser;
import com.zalralix.layout.McRuler;
import com.zalralix.layout.MiLayoutProblem;
import com.zalralix.layout.MiRulerFactory;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;

/**
 * Implemented by every node that takes part in aligned form layout.
 */
public interface MiFormDescendant {

	/**
	 * Calculates the layout properties of this node.
	 *
	 * @param parentMargins the margins of the parent of this node
	 */
	public void calculateLayoutProperties(final MiMargins parentMargins, final McMeshTraverser meshTraverser, final MiInsets adjustedInset);

	/**
	 * Creates the ruler that the children of this node use to align themselves.
	 */
	public void createRuler(MiRulerFactory rulerFactory);

	/**
	 * Builds the aligned layout of this node.
	 */
	public MiZalralixPaneState4Gui.MiCardElementLayout buildLayout(final MiInsets parentContainerEffectiveInsets, final MiGuiElementFactory guiElementFactory, final MiLayoutProblem layoutProblem);

	public McRuler getRuler();

	public double[] getVerticalPositions();

	public int getMaxWidth();

	/**
	 * Joins form layout with visibility; MiPresentable below joins it with presentation.
	 */
	public interface MiVisible extends MiFormDescendant, MiVisibleNode {}

	public interface MiPresentable extends MiFormDescendant, MiPresentationNode {

		/**
		 * A branch whose presentation children are form descendants too, so layout can recurse
		 * into them.
		 */
		public interface MiBranch<SCHILD extends MiSyntaxNode, PCHILD extends MiFormDescendant.MiPresentable>
				extends MiFormDescendant.MiPresentable, MiPresentationNode.MiBranch<SCHILD, PCHILD> {}

	}
}
