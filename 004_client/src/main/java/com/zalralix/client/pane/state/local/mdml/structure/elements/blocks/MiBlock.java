package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.tuples.MiPair;

/**
 * A block of a pane layout: an optional field and an optional label, plus the layout computed for
 * it.
 */
public interface MiBlock {
	// content
	public MiOpt<MiPaneFieldState> getField();

	public MiOpt<MiPaneFieldState> getLabel();

	public MiOpt<MiBlockLayout> getBlockLayout();

	/**
	 * The three insets are the form element's insets, its effective insets and the adjusted insets
	 * this block's layout is derived from.
	 */
	public void calculateBlockLayoutProperties(MiInsets formElementInsets, MiInsets formElementEffectiveInsets, MiInsets adjustedInsets);

	// functional

	public MiBlock buildBlock(MiPaneStateZalralix.MiFieldBuilder fieldBuilder, MiEvaluationContext context);

	/**
	 * Excludes insets; callers add them separately.
	 */
	public MiSizes calculateHeightWithoutInsets();

	// general properties

	public MiInsets getRawInsets();

	public MeBlock getBlockType();

	// for layout purposes
	public void replaceStyleNode(McMdmlStyleNode style);

	// for model building purposes
	public MiStyle getStyle();

	public MiOpt<MiFieldState4Pane.MiCellProperties> getCellProperties();

	// for client state purposes
	public MiStyle resolveStyle(MiEvaluationContext context);

	public MiFieldState4Pane.MiCellProperties resolveCellProperties(MiComplexWidgetStyle complexWidgetStyle, MiEvaluationContext context);

	/**
	 * Returns two optional flags instead of one boolean, so either part can stay unset.
	 */
	public MiPair<MiOpt<Boolean>, MiOpt<Boolean>> resolveMandatoryness(MiEvaluationContext context);
}
