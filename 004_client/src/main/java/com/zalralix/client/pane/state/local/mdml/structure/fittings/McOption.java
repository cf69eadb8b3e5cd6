/*
 * Represents one selectable filter option read from its XML form and turns it into a
 * MiFilterOption for a given pane state. The constructor parses the restriction text once, taken
 * from either an attribute or a nested element. It uses the option's own metadata expression, or
 * else the one from the group state returned by layoutContext.peekGroupState(). Each call to
 * resolveFilterOption builds a new filter option, evaluating the metadata in the pane's evaluation
 * context. The last result is kept so that getLatestResolvedFilterOption can return it later.
 */
package com.zalralix.client.pane.state.local.mdml.structure.fittings;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.McBooleanExpressionUtil;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.table.MeTableSortOrder;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.filter.McFilterOption;
import com.zalralix.client.pane.state.local.filter.MiFilterOption;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.McSizes;
import com.zalralix.util.layout.MiSizes;

import jaxb.mdml.structure.XOption;

public class McOption extends McAbstractVisibleNode implements MiOption {

	/**
	 * May hold an undefined key. It is checked with isDefined before it is passed to the builder.
	 */
	private final MiKey sortColumn;
	private final MeTableSortOrder sortOrder;
	private final boolean isDefaultSelected;
	private final MiOpt<MiExpression<McBooleanDataValue>> expressionPtr;
	/**
	 * Stays none until resolveFilterOption has run once. After that, each call replaces it with
	 * the newest result.
	 */
	private MiOpt<MiFilterOption> latestResolvedFilterOption = McOpt.none();
	private final MiOpt<MiExpression<McBooleanDataValue>> metadataExpression;

	public McOption(XOption xOption, boolean isDefaultSelected, MiLayoutContext<?> layoutContext, McMdmlStyleNode parentStyleNode) {
		super(
			McKey.key(xOption.getName()),
			new McTitleExpression(xOption.getTitle()),
			McMdmlStyleNode.create(xOption.getStyle(), xOption.getStyleElement(), parentStyleNode));
		this.sortColumn = McKey.key(xOption.getSortColumn());
		// Maps the XML enum to the table enum by constant name, so each XML constant needs a
		// MeTableSortOrder constant with the same name, or valueOf throws. A missing order becomes
		// NONE, which leaves the builder's sort order unset.
		this.sortOrder = xOption.getSortOrder() != null ? MeTableSortOrder.valueOf(xOption.getSortOrder().name()) : MeTableSortOrder.NONE;
		this.isDefaultSelected = isDefaultSelected;
		final MiOpt<String> restrictionExpressionStringPtr = getRestrictionExpressionString(xOption);
		if (restrictionExpressionStringPtr.isDefined()) {
			final String restrictionExpressionString = restrictionExpressionStringPtr.get();
			// A restriction that cannot be parsed fails the whole option constructor, not a later
			// resolve.
			final MiExpression<McBooleanDataValue> restrictionExpression = parseRestrictionExpression(restrictionExpressionString);
			this.expressionPtr = McOpt.opt(restrictionExpression);
		} else {
			this.expressionPtr = McOpt.none();
		}
		final MiOpt<MiExpression<McBooleanDataValue>> optionMetadataExpression = McBooleanExpressionUtil.parseBooleanExpression(xOption.getMetadata());
		// The option's own metadata overrides the group's. With neither, metadataExpression is
		// none and no metadata is set on the built option.
		this.metadataExpression = optionMetadataExpression.isDefined() ? optionMetadataExpression : layoutContext.peekGroupState().getMetadataExpression();
	}

	/**
	 * The attribute is checked before the nested element, so the attribute wins when both are
	 * present.
	 */
	private MiOpt<String> getRestrictionExpressionString(XOption xOption) {
		if (xOption.getRestriction() != null) {
			return McOpt.opt(xOption.getRestriction());
		}
		if (xOption.getRestrictionElement() != null) {
			final String restrictionElementValue = xOption.getRestrictionElement().getValue();
			return McOpt.opt(restrictionElementValue);
		}
		return McOpt.none();
	}

	private MiExpression<McBooleanDataValue> parseRestrictionExpression(String restrictionExpressionString) {
		try {
			return McExpressionParser.parser(restrictionExpressionString, McBooleanDataValue.class).parse();
		} catch (final McParserException e) {
			// Wraps the checked parser exception in an McError so callers do not have to handle
			// McParserException.
			throw McError.create("Error parsing restriction", e);
		}
	}

	@Override
	public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
		return visitor.visitOption(this);
	}

	@Override
	public void acceptVoid(MiMdmlVoidVisitor visitor) {
		visitor.visitOption(this);
	}

	@Override
	public MiFilterOption resolveFilterOption(MiPaneStateZalralix paneState) {
		// The result is stored before it is returned, so getLatestResolvedFilterOption reflects
		// this call as soon as it returns.
		final MiFilterOption filterOption = doResolveFilterOption(paneState);
		this.latestResolvedFilterOption = McOpt.opt(filterOption);
		return filterOption;
	}

	private MiFilterOption doResolveFilterOption(MiPaneStateZalralix paneState) {
		// Name, title and evaluation context are always passed in. The optional parts below are
		// set only when they carry a value, leaving the builder's defaults in place otherwise.
		final McFilterOption.McBuilder builder = McFilterOption.builder(getName(), getTitleExpression(), paneState.getEvaluationContext());
		if (sortColumn.isDefined()) {
			builder.sortColumn(sortColumn);
		}
		if (sortOrder != MeTableSortOrder.NONE) {
			builder.sortOrder(sortOrder);
		}
		// Always set, unlike the optional parts, because the flag is a plain boolean with no unset
		// state.
		builder.defaultSelected(isDefaultSelected);
		if (expressionPtr.isDefined()) {
			final MiExpression<McBooleanDataValue> expression = expressionPtr.get();
			builder.restriction(expression);
		}
		if (metadataExpression.isDefined()) {
			builder.metadata(resolveMetadata(paneState.getEvaluationContext()));
		}
		return builder.build();
	}

	/**
	 * An expression that throws McEvaluatorException counts as true. A missing expression also
	 * gives true.
	 */
	private boolean resolveMetadata(MiEvaluationContext env) {
		if (metadataExpression.isDefined()) {
			try {
				return metadataExpression.get().eval(env).booleanValue();
			} catch (final McEvaluatorException e) {
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	public MiOpt<MiFilterOption> getLatestResolvedFilterOption() {
		return this.latestResolvedFilterOption;
	}

	/**
	 * An option contributes no height of its own.
	 */
	@Override
	public MiSizes getHeight() {
		return McSizes.zero();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McRestriction: ").append(getTitleExpression()).append(": ").append(expressionPtr);
		return sb.toString();
	}

}
