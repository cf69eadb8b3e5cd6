/*
 * Builds a block that pairs a primary field with a secondary pane field, which is a label when the
 * second attributes say so and otherwise another field. updateBlock creates both, attaches the
 * secondary to the primary as its combo-block parameter, lays out only the primary, then styles
 * and frames both.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McOpt;

public final class McComboBlock extends McFieldBlock implements MiBlock {

	private final MiBlockAttributes secondBlock;

	private McComboBlock(MiBlockAttributes labelAttributes, MiBlockAttributes fieldAttributes) {
		super(labelAttributes);
		secondBlock = fieldAttributes;
	}

	public static MiBlock create(MiBlockAttributes firstBlock, MiBlockAttributes secondBlock) {
		return new McComboBlock(firstBlock, secondBlock);
	}

	@Override
	protected MiBlock updateBlock(MiPaneStateZalralix.MiFieldBuilder paneState, MiEvaluationContext env) {
		MiBlockAttributes blockAttrs = getAttrs();
		MiPaneFieldState paneField = paneState.createPaneField(blockAttrs);
		setField(paneField);

		final MiPaneFieldState secondaryField;

		// A label secondary is created with the primary as its owner and recorded as this block's
		// label; a non-label secondary is not recorded on the block.
		if(secondBlock.isLabel()) {
			secondaryField = paneState.createPaneFieldLabel(secondBlock.getTitleExpression(), secondBlock, McOpt.opt(paneField));
			setLabel(secondaryField);
		} else {
			secondaryField = paneState.createPaneField(secondBlock);
		}

		paneField.addParameterFieldState(MeSecondaryFieldType.COMBO_BLOCK, secondaryField);

		paneState.updateLayout(paneState.getDefaultAlternativeKey(), paneField, blockAttrs);

		MiStyle resolvedStyle = resolveStyle(env);
		MiComplexWidgetStyle complexWidgetStyle = McComplexWidgetStyle.create(resolvedStyle);

		paneField.applyCellProperties(resolveCellProperties(complexWidgetStyle, env), 0);
		// The secondary takes the closed cell properties of the primary attributes, not of its own
		// attributes.
		secondaryField.applyCellProperties(blockAttrs.resolveClosedCellProperties(complexWidgetStyle, env), 0);

		paneField.resolveFramed();
		secondaryField.resolveFramed();

		return this;
	}
}
