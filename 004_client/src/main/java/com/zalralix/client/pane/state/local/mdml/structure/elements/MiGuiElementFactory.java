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

/**
 * Builds the layout objects for forms, tables, containers and groups from the computed grid data.
 */
public interface MiGuiElementFactory {

	MiBasicElementLayout createPropertyForm();

	MiBasicElementLayout createPropertyTable();

	MiBasicElementLayout createTable(MiPaneStateZalralix paneState);

	MiBasicElementLayout createBrowser(MiPaneStateZalralix paneState);

	/**
	 * The index lists, weight arrays and counts describe one grid and are passed through together.
	 * Changing one of them without the others can make them disagree.
	 */
	MiCardElementLayout createContainer(MeLayoutDirection layoutDirection, MiList<Integer> columIndices, MiList<Integer> rowIndices, double[][] cellWeights, double[] groupWeights, MiSizes groupSizes,
			int groupSpacing, MeAnchoringStrategy groupAnchoringStrategy, MiInsets groupInsets, MiInsets groupMargins, MiList<MiCardElementLayout> layoutElements, int columnCount, int rowCount, boolean autoComponents,
			boolean isScrollable);

	/**
	 * blocks comes from a single form element, such as the label and field blocks added in
	 * doCreateElement.
	 */
	MiCardElementLayout createFormElement(MiList<MiBlock> blocks, MiList<Integer> colIndices, MiList<Integer> rowIndices, double[][] cellWeights, double[] columnWeights, int columnCount, int rowCount, MiSizes columnStrut,
			int colGap, MiInsets margins, MiInsets cellLabelMargins, boolean autoGenerateComponents, boolean alignLabels);

	MiBasicElementLayout createEmptyElement();

	MiCardElementLayout createGroup(MiPaneStateLayoutGroup layoutGroup,MiList<Integer> columnIndices, MiList<Integer> rowIndices, double[][] cellWeights, double[] groupWeights, MiList<MiCardElementLayout> layoutElements,
			 MiInsets gridInsets, MiInsets margins, int columnCount, int rowCount, MiSizes columnStrut, int colGap, MeAnchoringStrategy groupAnchoringStrategy, MiText titleModel, MeLayoutDirection layoutDirection);
}
