/*
 * Represents an invisible padding block placed before or after an element. It takes no width, has
 * a fixed height of 21 or 0, and creates no pane field. Its style is resolved once at construction
 * in the outermost context and again on each updateBlock.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.local.McBlockSizes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.MiElementAttributes;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.util.MiOpt;
import com.zalralix.util.layout.McSizes;
import com.zalralix.util.layout.MiSizes;

public class McPaddingBlock extends McBlock implements MiBlock {
	private final MiSizes fixedHeightOfElement;

	public McPaddingBlock(final boolean leading, final MiElementAttributes elementAttrs, final MiMdmlStyleNode parentStyleNode,
			final boolean isZeroHeight) {
		// The leading flag picks LEAD_PADDING or TRAIL_PADDING as the block type.
		super(McBlockAttributes.createPadding(leading ? MeBlock.LEAD_PADDING : MeBlock.TRAIL_PADDING, elementAttrs, parentStyleNode));
		// Resolving here means a style exists even if updateBlock is never called.
		this.getAttrs().resolveStyle(McEvaluationContext.outermostContext());
		if (isZeroHeight) {
			// With a zero-height padding, the block adds no vertical space at all.
			this.fixedHeightOfElement = McSizes.create(0, 0, 0);
		} else {
			// Min, preferred and max are all 21, so the padding neither grows nor shrinks
			// vertically.
			this.fixedHeightOfElement = McSizes.create(21, 21, 21);
		}
	}

	/*****************************
	 * Object methods
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McPaddingBlock: ").append(super.toString());
		return sb.toString();
	}

	@Override
	protected McBlockSizes calculateBlockWidthsWithoutInsets(final MiOpt<MeSizeHint> sizeHint) {
		return new McBlockSizes(0, 0, 0);
	}

	@Override
	protected MiBlock updateBlock(final MiPaneStateZalralix.MiFieldBuilder paneState, final MiEvaluationContext env) {
		// Only the style is refreshed; no pane field or layout entry is created.
		this.resolveStyle(env);
		return this;
	}

	@Override
	public MiSizes calculateHeightWithoutInsets() {
		return this.fixedHeightOfElement;
	}
}
