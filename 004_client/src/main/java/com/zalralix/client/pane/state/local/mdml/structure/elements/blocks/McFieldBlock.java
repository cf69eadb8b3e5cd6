/*
 * Plain field block. updateBlock creates one pane field from the attributes, records it on the
 * block and lays it out under the default alternative key. It then resolves the style and applies
 * cell properties evaluated with field functions bound for that field, and frames the field.
 * Widths come from the field type, the attributes' size and the style's size hint, so the field
 * must exist before sizing.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.McFieldFunctionsUtil;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.local.McBlockSizes;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.MiOpt;

public class McFieldBlock extends McBlock implements MiBlock {

	protected McFieldBlock(MiBlockAttributes blockAttributes) {
		super(blockAttributes);
	}

	public static McFieldBlock create(MiBlockAttributes blockAttributes) {
		return new McFieldBlock(blockAttributes);
	}

	@Override
	protected McBlockSizes calculateBlockWidthsWithoutInsets(MiOpt<MeSizeHint> sizeHintFromResolvedStyle) {
		// getField().get() requires updateBlock to have set the field.
		return calculateFieldBlockWidthsWithoutInsets(getField().get().getType(), getAttrs().getSize(),
				sizeHintFromResolvedStyle);
	}

	@Override
	protected MiBlock updateBlock(MiPaneStateZalralix.MiFieldBuilder paneState, MiEvaluationContext env) {
		MiPaneFieldState paneField = paneState.createPaneField(getAttrs());
		setField(paneField);
		paneState.updateLayout(paneState.getDefaultAlternativeKey(), paneField, getAttrs());

		MiStyle resolvedStyle = resolveStyle(env);
		MiComplexWidgetStyle complexWidgetStyle = McComplexWidgetStyle.create(resolvedStyle);

		// Binds the field functions for this block's field and field name on top of env, so
		// cell-property expressions can refer to that field. McComboBlock overrides this method
		// and resolves without this binding.
		MiEvaluationContext contextWithFieldFunctions = env.bindFunctions(McFieldFunctionsUtil.fieldFunctions(getField(), getAttrs()
				.getFieldName()));
		final MiFieldState4Pane.MiCellProperties cellProperties = getAttrs().resolveCellProperties(complexWidgetStyle, contextWithFieldFunctions);
		paneField.applyCellProperties(cellProperties, 0);
		paneField.resolveFramed();

		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("FieldBlock:");
		// Requires the field to be set, as in calculateBlockWidthsWithoutInsets.
		sb.append("field=").append(getField().get().getModelName());
		for(MiBlockLayout blockLayout: getBlockLayout()) {
			sb.append(" (insets=").append(blockLayout).append(')');
		}
		return sb.toString();
	}
}
