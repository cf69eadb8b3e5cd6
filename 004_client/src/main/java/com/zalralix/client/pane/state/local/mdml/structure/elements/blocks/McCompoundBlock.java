/*
 * Builds a block from a primary field and a label field generated for it, attached to the primary
 * as its boolean-field parameter. Both are laid out under the default alternative key, but only
 * the primary is framed. Block widths come from the primary field's width alone, so updateBlock
 * must have set the field before sizing runs.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.McTitleExpressionUtil;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.local.McBlockSizes;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.parameternames.MeSecondaryFieldType;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McCompoundBlock extends McBlock implements MiBlock {

	private final MiBlockAttributes labelAttributes;

	private McCompoundBlock(MiBlockAttributes labelAttributes, MiBlockAttributes blockAttributes) {
		super(blockAttributes);
		this.labelAttributes = labelAttributes;
	}

	public static McCompoundBlock create(MiBlockAttributes labelAttributes, MiBlockAttributes blockAttributes) {
		return new McCompoundBlock(labelAttributes, blockAttributes);
	}

	@Override
	protected McBlockSizes calculateBlockWidthsWithoutInsets(MiOpt<MeSizeHint> sizeHint) {
		assert getField().isDefined();
		final int width = getField().get().getWidth();
		return new McBlockSizes(width, width, width);
	}

	@Override
	protected MiBlock updateBlock(MiPaneStateZalralix.MiFieldBuilder paneState, MiEvaluationContext env) {
		MiBlockAttributes blockAttrs = getAttrs();
		MiPaneFieldState primaryField = paneState.createPaneField(blockAttrs);

		// Passes the attributes' title expression and a literal built from the primary field's
		// title, in that order, to getPrioritized to pick the label text.
		MiTitleExpression labelTitleExpression = McTitleExpressionUtil.getPrioritized(new MiTitleExpression[] {blockAttrs
				.getTitleExpression(), new McTitleExpression(primaryField.getTitle().asString())});
		MiPaneFieldState labelField = paneState.createPaneFieldLabel(labelTitleExpression, labelAttributes, McOpt.opt(primaryField));

		primaryField.addParameterFieldState(MeSecondaryFieldType.BOOLEAN_FIELD, labelField);
		setField(primaryField);
		setLabel(labelField);

		paneState.updateLayout(paneState.getDefaultAlternativeKey(), primaryField, blockAttrs);
		paneState.updateLayout(paneState.getDefaultAlternativeKey(), labelField, blockAttrs);

		MiStyle resolvedStyle = resolveStyle(env);
		MiComplexWidgetStyle complexWidgetStyle = McComplexWidgetStyle.create(resolvedStyle);

		primaryField.applyCellProperties(resolveCellProperties(complexWidgetStyle, env), 0);
		primaryField.resolveFramed();
		// The label gets the block attributes' closed cell properties and is not framed.
		labelField.applyCellProperties(blockAttrs.resolveClosedCellProperties(complexWidgetStyle, env), 0);

		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("CompoundBlock: \"");
		sb.append(getField().get().getModelName());
		// MiOpt is iterated here, so the insets part is appended only when a layout is defined.
		for(MiBlockLayout blockLayout: getBlockLayout()) {
			sb.append(" (insets=").append(blockLayout).append(')');
		}
		return sb.toString();
	}

}
