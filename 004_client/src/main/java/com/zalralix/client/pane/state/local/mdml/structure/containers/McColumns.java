/*
 * Builds a horizontal table-columns container node, either around a single column from a
 * description element or from a Columns element and its members. The Columns path first resolves a
 * named reference through the layout context's macro environment and merges that element's members
 * and order-by into the given element. It then parses order-by and pushes a group state while the
 * members are created, popping it afterwards. The closed-create and closed-update expressions are
 * captured from the enclosing group state and exposed through getters; visitors reach the node
 * through visitColumns.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.expression.McBooleanExpressionUtil;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.pane.state.local.mdml.structure.McAbstractPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVisitor;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiMdmlVoidVisitor;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.MiList;

import java.util.List;

import jaxb.mdml.structure.XColumns;
import jaxb.mdml.structure.XCommonTableScopeProvider;
import jaxb.mdml.structure.XDescription;

public class McColumns extends McAbstractPresentationNode.McBranch<MiTableMember, MiTableMember.MiPresentable> implements MiColumns {

	// region: --- Private ---

	private final MiOpt<MiExpression<McBooleanDataValue>> closedCreate;
	/**
	 * Both closed fields are none for the single-description container and copied from the
	 * enclosing group state otherwise.
	 */
	private final MiOpt<MiExpression<McBooleanDataValue>> closedUpdate;

	// endregion: --- Private ---

	// region: --- Constructor ---

	public McColumns(final XDescription xDescription, final McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		// The key comes from the description's name; the single column is created with this node's
		// own style node, which inherits from the parent.
		super(
				McKey.key(xDescription.getName()),
				MeLayoutDirection.HORIZONTAL,
				McMdmlStyleNode.create(xDescription.getStyle(), xDescription.getStyleElement(), parentStyleNode));

		final MiTableMember.MiTableColumn column = McTableMember.createColumn(xDescription, this.getMyStyleNode(), layoutContext);
		this.addPresentationChild(column);
		this.closedCreate = McOpt.none();
		this.closedUpdate = McOpt.none();
	}

	/**
	 * When a reference is present, the element's member list and order-by are changed in place
	 * before its members are built.
	 */
	public McColumns(final XColumns xColumns, final McMdmlStyleNode parentStyleNode, final MiLayoutContext<?> layoutContext) {
		super(McKey.undefined(), MeLayoutDirection.HORIZONTAL,
				McMdmlStyleNode.create(xColumns.getStyle(), xColumns.getStyleElement(), parentStyleNode));

		final MiKey reference = McKey.key(xColumns.getRef());
		if(reference.isDefined()) {
			// a referenced <Columns> element: merge its members into this element
			final MiJaxbMacroEnvironment macros = layoutContext.getMacroEnvironment();
			final MiOpt<XColumns> xColumnsPtr = macros.findTableColumns(reference);
			// An unknown reference name fails construction with an error rather than yielding an
			// empty container.
			if(!xColumnsPtr.isDefined()) {
				throw McError.create("Invalid reference to a named <Columns> element. Name: " + reference);
			}
			final XColumns xColumnsIncluded = xColumnsPtr.get();
			for(final XCommonTableScopeProvider columnsIncludedMember : xColumnsIncluded.getColumnsMembers()) {
				// Membership uses contains, so a member already present is not added again; for
				// example, included [A, B] merged into own [B, C] gives [B, C, A], with new
				// members appended after the element's own.
				if(!xColumns.getColumnsMembers().contains(columnsIncludedMember)) {
					// prevent duplicates
					xColumns.getColumnsMembers().add(columnsIncludedMember);
				}
			}

			// order by comes from the included element
			xColumns.setOrderBy(xColumnsIncluded.getOrderBy());
		}

		final McMdmlStyleNode myStyleNode = this.getMyStyleNode();

		// take closed state from the enclosing group, then push a new group state
		this.closedCreate = layoutContext.peekGroupState().getClosedCreate();
		// Reads the enclosing group's state before pushGroupState below, which would otherwise
		// make this node see its own new state.
		this.closedUpdate = layoutContext.peekGroupState().getClosedUpdate();
		McOrderBy.parseColumnsOrderBy(layoutContext, xColumns.getOrderBy());
		final MiOpt<String> _const = McOpt.none();
		final MiOpt<Boolean> frame = McOpt.none();
		final MiOpt<MiExpression<McBooleanDataValue>> metadataExpression = McBooleanExpressionUtil.parseBooleanExpression(xColumns.getMetadata());
		final MiOpt<MiExpression<McBooleanDataValue>> sortableExpression = McBooleanExpressionUtil.parseBooleanExpression(xColumns.getSortable());
		final MiOpt<MiExpression<McBooleanDataValue>> filterableExpression = McBooleanExpressionUtil.parseBooleanExpression(xColumns.getFilterable());
		// The new group state has no const or frame value and carries this element's metadata,
		// sortable and filterable expressions.
		layoutContext.pushGroupState(_const, frame, metadataExpression, sortableExpression, filterableExpression);

		final List<XCommonTableScopeProvider> xColumnsMembers = xColumns.getColumnsMembers();
		McTableMember.createAndAddTableMembers(this, layoutContext, myStyleNode, xColumnsMembers);

		// Popping after the members are built restores the enclosing state for later siblings, so
		// push and pop must stay paired.
		layoutContext.popGroupState();
	}

	// endregion: --- Constructor ---

	// region: --- API ---

	@Override
	public MiList<MiTableMember.MiTableColumn> getFields() {
		return McTableMember.getFields(this);
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getClosedCreate() {
		return this.closedCreate;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getClosedUpdate() {
		return this.closedUpdate;
	}

	// endregion: --- API ---

	// region: --- Main ---

	@Override
	public <RETURN> RETURN accept(final MiMdmlVisitor<RETURN> visitor) {
		// Double dispatch: the visitor's visitColumns overload handles this node.
		return visitor.visitColumns(this);
	}

	@Override
	public void acceptVoid(final MiMdmlVoidVisitor visitor) {
		visitor.visitColumns(this);
	}

	// endregion: --- Main ---

	// region: --- Object ---

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McColumns: ").append(super.toString());
		return sb.toString();
	}

	// endregion: --- Object ---

}
