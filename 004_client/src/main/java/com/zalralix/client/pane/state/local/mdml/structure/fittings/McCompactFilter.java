/*
 * Builds a compact filter node from its parsed XML form. The node is a horizontal branch whose
 * single presentation child is a McColumns, and it also holds a row limit and an optional limit on
 * suggestions. The style node combines the element's own style with the parent's, and the columns
 * get this node's style as their parent. Column definitions come from a referenced description,
 * resolved through the layout context, when one is present, and otherwise from the inline columns
 * element. An if or scope condition makes construction fail with a not-yet-implemented error after
 * all fields are set.
 */
package com.zalralix.client.pane.state.local.mdml.structure.fittings;

import com.zalralix.client.pane.state.local.mdml.structure.McAbstractVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McContainerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McMdmlConfigurator;
import com.zalralix.client.pane.state.local.mdml.structure.util.McDescriptionHandler;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import jaxb.mdml.structure.XCompactFilter;
import jaxb.mdml.structure.XDescription;

public class McCompactFilter extends McAbstractVisibleNode.McBranch<MiSyntaxNode, MiPresentationNode, MiVisibleNode> implements MiCompactFilter {

	private final int maxRows;
	private final MiOpt<Integer> maxSuggestions;
	private final MiColumns columns;

	public McCompactFilter(XCompactFilter xCompactFilter, MiLayoutContext layoutContext, McMdmlStyleNode parentStyleNode) {
		// The super call must run first because it creates the style node that getMyStyleNode
		// returns in the lines below.
		super(new McContainerAttributes.McBuilder().build(), MeLayoutDirection.HORIZONTAL, McMdmlStyleNode.create(xCompactFilter.getStyle(), xCompactFilter.getStyleElement(), parentStyleNode));

		// A description takes precedence over the inline columns, so inline columns are ignored
		// whenever a description reference exists.
		if (xCompactFilter.getDescription() != null) {
			final XDescription xDescription = McDescriptionHandler.handleDescriptionRef(xCompactFilter.getDescription(), layoutContext);
			this.columns = new McColumns(xDescription, getMyStyleNode(), layoutContext);
			this.addPresentationChild(columns);
		} else {
			this.columns = new McColumns(xCompactFilter.getColumns(), getMyStyleNode(), layoutContext);
			this.addPresentationChild(columns);
		}

		// Without an explicit maxRows, the limit comes from the global MDML configurator default.
		if (xCompactFilter.getMaxRows() != null) {
			this.maxRows = xCompactFilter.getMaxRows().intValue();
		} else {
			this.maxRows = McMdmlConfigurator.getInstance().getMaximumRowsForCompactFilter();
		}

		// Absence is kept as none rather than a number, so callers can tell an unset limit apart
		// from any number that was given.
		if (xCompactFilter.getMaxSuggestions() != null) {
			this.maxSuggestions = McOpt.opt(Integer.valueOf(xCompactFilter.getMaxSuggestions().intValue()));
		} else {
			this.maxSuggestions = McOpt.none();
		}

		// Conditional compact filters are refused, so a node is only returned when neither if nor
		// scope is given.
		if (xCompactFilter.getIf() == null && xCompactFilter.getScope() == null) {
			return;
		} else {
			throw McError.createNotYetImplemented();
		}
	}

	@Override
	public int getMaxRows() {
		return maxRows;
	}

	@Override
	public MiOpt<Integer> getMaxSuggestions() {
		return maxSuggestions;
	}

	@Override
	public MiColumns getColumns() {
		return columns;
	}

	/**
	 * Double dispatch: the visitor's visitCompactFilter overload receives this node.
	 */
	@Override
	public <RETURN> RETURN accept(MiMdmlVisitor<RETURN> visitor) {
		return visitor.visitCompactFilter(this);
	}

	@Override
	public void acceptVoid(MiMdmlVoidVisitor visitor) {
		visitor.visitCompactFilter(this);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McValuePicker: ").append(super.toString());
		return sb.toString();
	}
}
