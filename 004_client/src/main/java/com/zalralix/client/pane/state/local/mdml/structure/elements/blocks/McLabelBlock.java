/*
 * Represents a label or separator block in an MDML pane layout. During updateBlock it creates a
 * pane label field, lays it out and applies cell properties from the resolved style. Width
 * calculation reads that field, so it gives zero sizes while the block has no field. A literal
 * title expression sizes the block from the field's own width; otherwise the width comes from the
 * element's size hint or the context's. The default title is taken from an optional title-provider
 * block's field, so that block needs its field before this label's updateBlock runs, or the
 * default title is empty.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.McTitleExpressionUtil;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.local.McBlockSizes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.McStyle;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import java.util.Iterator;

final public class McLabelBlock extends McBlock implements MiBlock {
	/**
	 * Optional block whose pane field supplies the default title and is passed to
	 * createPaneFieldLabel as the title-provider field.
	 */
	private final MiOpt<MiBlock> titleProviderBlock;
	/**
	 * Added to a separator's preferred width to get its maximum, so at 0 a separator's maximum
	 * equals its preferred width, like a plain label.
	 */
	private static final double SEPARATOR_STRETCH = 0;		// Separators should not stretch
	/**
	 * Preferred width passed to field.getWidth when neither the element nor the calling context
	 * gives a size hint.
	 */
	private static final int DEFAULT_PREFERRED_SIZE = 12;

	/**
	 * When true, the minimum width equals the computed width, so the label cannot be squeezed
	 * narrower.
	 */
	private final boolean isFixedLabelSize;

	private McLabelBlock(final MiBlockAttributes blockAttributes, final MiOpt<MiBlock> titleProviderBlock,
			final boolean isFixedLabelSize) {
		super(blockAttributes);
		this.titleProviderBlock = titleProviderBlock;
		this.isFixedLabelSize = isFixedLabelSize;
	}

	public static McLabelBlock create(final MiBlockAttributes blockAttributes, final boolean isFixedLabelSize) {
		// Without a title provider, getDefaultTitle falls back to McText.empty().
		return new McLabelBlock(blockAttributes, McOpt.<MiBlock> none(), isFixedLabelSize);
	}

	public static McLabelBlock create(final MiBlockAttributes blockAttributes, final MiBlock titleProviderBlock, final boolean isFixedLabelSize) {
		return new McLabelBlock(blockAttributes, McOpt.opt(titleProviderBlock), isFixedLabelSize);
	}

	/*****************************
	 * Calculation
	 */
	private boolean isSeparator() {
		return this.getAttrs().getBlockType().isSeparator();
	}

	/**
	 * Sizes a label with a literal title from the field's own width. For example, a width of 80
	 * that is not fixed gives min 26, preferred 80 and max 80, while a width of 20 gives min 20.
	 */
	private McBlockSizes calculateLabelWidth() {
		final Iterator<MiPaneFieldState> iterator = this.getField().iterator();
		if (iterator.hasNext()) {
			// Specific label
			final MiPaneFieldState field = iterator.next();
			final double prefWidth = field.getWidth();
			final double maxWidth;
			if (this.isSeparator()) {
				maxWidth = prefWidth + SEPARATOR_STRETCH;
			} else {
				maxWidth = prefWidth;
			}
			final double minWidth;
			if (this.isFixedLabelSize) {
				minWidth = prefWidth;
			} else {
				// Math.min keeps the minimum from exceeding the preferred width for labels
				// narrower than 26.
				minWidth = Math.min(26, prefWidth);
			}
			return new McBlockSizes(minWidth, prefWidth, maxWidth);
		} else {
			// No field yet, so the block takes no space.
			return new McBlockSizes(0, 0, 0);
		}
	}

	/**
	 * The element's own size hint takes precedence over the context hint, and the default of 12 is
	 * used only when both are absent. For example, if field.getWidth(12) returns 10, the width is
	 * raised to 26, and the minimum is 26 whether or not the label is fixed.
	 */
	private McBlockSizes calculateFieldLabelWidthsWithoutInsets(final MiOpt<MeSizeHint> contextSizeHint) {
		final Iterator<MiPaneFieldState> iterator = this.getField().iterator();
		if (iterator.hasNext()) {
			final MiPaneFieldState field = iterator.next();
			final MiOpt<MeSizeHint> elementSizeHint = this.getAttrs().getSize();
			final MiOpt<MeSizeHint> specificSizeHint = elementSizeHint.isDefined() ? elementSizeHint : contextSizeHint;
			final int preferredWidth = specificSizeHint.isDefined() ? McMdmlConfigurator.getInstance().getSizeHintSize(specificSizeHint.get())
					.getPreferred() : DEFAULT_PREFERRED_SIZE;
			final int mdmlMinimumWidth = 26;
			final int width = Math.max(mdmlMinimumWidth, field.getWidth(preferredWidth));
			// A fixed-size label's minimum equals the full width. Otherwise it may shrink to 26.
			final int minWidth = this.isFixedLabelSize ? width : mdmlMinimumWidth;
			// The maximum equals the preferred width, so these labels do not stretch.
			return new McBlockSizes(minWidth, width, width);
		} else {
			return new McBlockSizes(0, 0, 0);
		}
	}

	@Override
	protected McBlockSizes calculateBlockWidthsWithoutInsets(final MiOpt<MeSizeHint> sizeHint) {
		// Only a defined title expression with a literal value uses the field's measured width; a
		// missing or computed title is sized from the size hint.
		if (this.getAttrs().getTitleExpression().isDefined() && this.getAttrs().getTitleExpression().hasLiteralValue()) {
			return this.calculateLabelWidth();
		}
		return this.calculateFieldLabelWidthsWithoutInsets(sizeHint);
	}

	/*****************************
	 * Layout
	 */
	@Override
	public MiBlock updateBlock(final MiPaneStateZalralix.MiFieldBuilder paneState, final MiEvaluationContext env) {
		// Only defined block attributes get a pane field; the same field is stored as both the
		// block's field and its label, and the width calculations later read it.
		final MiBlockAttributes blockAttrs = this.getAttrs();
		if (blockAttrs.isDefined()) {
			final MiPaneFieldState paneField = paneState.createPaneFieldLabel(this.getTitleExpression(), blockAttrs, this.getTitleProviderField());
			this.setField(paneField);
			this.setLabel(paneField);
			// The layout is registered under the pane state's default alternative key.
			paneState.updateLayout(paneState.getDefaultAlternativeKey(), paneField, blockAttrs);

			// This uses the overriding resolveStyle, so separators get centered justification
			// before the cell properties are built from the style.
			final MiStyle resolvedStyle = this.resolveStyle(env);
			final MiComplexWidgetStyle complexWidgetStyle = McComplexWidgetStyle.create(resolvedStyle);
			paneField.applyCellProperties(blockAttrs.resolveClosedCellProperties(complexWidgetStyle, env), 0);
		} else {
			// The style is resolved even when no label field is created
			blockAttrs.resolveStyle(env);
		}
		return this;
	}

	@Override
	public MiStyle resolveStyle(final MiEvaluationContext env) {
		final MiStyle resolvedStyle = super.resolveStyle(env);
		// Centering applies only when the resolved style sets no justification, so an explicit
		// justification on a separator is kept.
		if (this.isSeparator() && resolvedStyle.getWidgetStyle().getJustify().isNone()) {
			return McStyle.McBuilder.of(resolvedStyle).setJustify(MeTextJustification.CENTER).build();
		}
		return resolvedStyle;
	}

	/*****************************
	 * Private methods
	 */

	private MiOpt<MiPaneFieldState> getTitleProviderField() {
		// Empty when there is no provider block or the provider block has no field yet.
		if (this.titleProviderBlock.isDefined()) {
			return this.titleProviderBlock.get().getField();
		}
		return McOpt.<MiPaneFieldState> none();
	}

	private final MiTitleExpression getTitleExpression() {
		// McTitleExpressionUtil.getPrioritized chooses between the attribute's title expression
		// and a literal expression built from the default title.
		return McTitleExpressionUtil.getPrioritized(
				this.getAttrs().getTitleExpression(),
				new McTitleExpression(this.getDefaultTitle().asString())
				);
	}

	private MiText getDefaultTitle() {
		if (this.titleProviderBlock.isDefined()) {
			final MiBlock titleProvider = this.titleProviderBlock.get();
			// The provider's field is set by its own updateBlock, so before that call this falls
			// through to the empty title.
			if (titleProvider.getField().isDefined()) {
				final MiPaneFieldState paneField = titleProvider.getField().get();
				return paneField.getTitle();
			}
		}
		return McText.empty();
	}

	/*****************************
	 * Object methods
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("LabelBlock: ");
		// getTitleExpression is recomputed here, so the printed title can change once the provider
		// block gets its field.
		sb.append("title=").append(this.getTitleExpression());
		for (final MiBlockLayout blockLayout : this.getBlockLayout()) {
			sb.append(" (insets=").append(blockLayout).append(')');
		}
		return sb.toString();
	}

}
