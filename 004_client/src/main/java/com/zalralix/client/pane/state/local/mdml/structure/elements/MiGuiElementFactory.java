/*
 * Abstract factory for the layout objects of a pane: property forms, tables, browsers, empty
 * elements, containers, form elements and groups. Containers and groups take already built child
 * layouts, so callers build the tree from the leaves up. The same grid data, made of tab stop
 * lists, column widths and vertical positions, is passed through containers, form elements and
 * groups.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiBasicElementLayout;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui.MiCardElementLayout;
import com.zalralix.client.pane.state.local.MiPaneStateLayoutGroup;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.MiText;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.MiList;

public interface MiGuiElementFactory {

	/**
	 * The parameterless creators here and createEmptyElement return basic layouts, while the
	 * grid-based creators below return card layouts that can be nested.
	 */
	MiBasicElementLayout createPropertyForm();

	MiBasicElementLayout createPropertyTable();

	MiBasicElementLayout createTable(MiPaneStateZalralix paneState);

	MiBasicElementLayout createBrowser(MiPaneStateZalralix paneState);

	/**
	 * The tab stop lists, column widths and positions describe one grid and are passed through together.
	 * Changing one of them without the others can make them disagree.
	 */
	MiCardElementLayout createContainer(MeLayoutDirection layoutDirection, MiList<Integer> exposedTabStops, MiList<Integer> exposedTabStopConnections, double[][] columnWidths, double[] verticalPositions, MiSizes height,
			int maxWidth, MeAnchoringStrategy anchoringStrategy, MiInsets parentContainerEffectiveInsets, MiInsets insets, MiList<MiCardElementLayout> childElements, int column, int span, boolean firstColumnIsPadding,
			boolean lastColumnIsPadding);

	/**
	 * The blocks arrive in the order the element added them; column and span come before height
	 * here, unlike in createGroup.
	 */
	MiCardElementLayout createFormElement(MiList<MiBlock> blocks, MiList<Integer> exposedTabStops, MiList<Integer> exposedTabStopConnections, double[][] columnWidths, double[] verticalRowPositions, int column, int span, MiSizes height,
			int maxWidth, MiInsets parentContainerEffectiveInsets, MiInsets insets, boolean firstColumnIsPadding, boolean lastColumnIsPadding);

	MiBasicElementLayout createEmptyElement();

	/**
	 * Group position is given by startPosition and span after the insets, an order that differs
	 * from createFormElement; swapped int arguments would still compile, so arguments must be
	 * matched by name.
	 */
	MiCardElementLayout createGroup(MiPaneStateLayoutGroup layoutGroup,MiList<Integer> exposedTabStops, MiList<Integer> exposedTabStopConnections, double[][] columnWidths, double[] verticalRowPositions, MiList<MiCardElementLayout> childElements,
			 MiInsets parentContainerEffectiveInsets, MiInsets insets, int startPosition, int span, MiSizes height, int maxWidth, MeAnchoringStrategy anchoringStrategy, MiText title, MeLayoutDirection layoutDirection);
}
