/*
 * Declares the node kinds of a table definition: scopes, conditionals, columns (with links as a
 * column subtype) and totals. All are rooted in MiPresentable, so each is both a table member and
 * a presentation node. Columns and totals set up their pane state through createColumn or
 * createTotal. They then answer resolve calls that evaluate styles, cell properties and flags
 * against an evaluation context.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.client.common.table.MiLayoutTotal;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.MiPresentationNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiSyntaxNode;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiMap;

public interface MiTableMember extends MiSyntaxNode {

	public interface MiTableScope extends MiPresentable, MiScope.MiPresentationScope<MiTableMember, MiPresentable> {}

	public interface MiTableLink extends MiTableColumn {}

	public interface MiTableColumn extends MiPresentable, MiVisibleNodeWithAlternatives {

		public void createColumn(final MiPaneStateZalralix paneState, final MiEvaluationContext context);

		public MiPaneFieldState getFieldState();

		public MiPaneFieldState getHeaderFieldState();

		public MiStyle resolveHeaderStyle(final MiEvaluationContext context);

		public MiKey getFieldStateName();

		public MiKey getFieldModelName();

		public MiFieldState4Pane.MiCellProperties resolveCellProperties(final MiComplexWidgetStyle style, MiEvaluationContext context);

		/**
		 * Returns two optional Boolean values as a pair, so either side can be absent
		 * independently of the other.
		 */
		public MiPair<MiOpt<Boolean>, MiOpt<Boolean>> resolveMandatoryness(final MiEvaluationContext context);

		public boolean resolveMetadata(final MiEvaluationContext context);

		public boolean resolveSortable(final MiEvaluationContext context);

		public boolean resolveFilterable(final MiEvaluationContext context);

		public MiOpt<McSortOrder.MeSortType> getSortType();

		public MiKey getSortOrderName();
	}

	public interface MiTableConditional extends MiTableMember, MiConditional<MiTableConditional.MiBranch> {

		/**
		 * The branch is presentable and a presentation branch, so it reaches MiScope through
		 * MiSyntaxBranch and can be laid out like a table scope.
		 */
		public interface MiBranch extends MiPresentable, MiConditional.MiPresentationBranch<MiTableMember, MiPresentable> {}
	}

	public interface MiTableTotal extends MiPresentable, MiVisibleNode {

		public void createTotal(final MiPaneStateZalralix paneState);

		public MiLayoutTotal getTotal();

		/**
		 * Returns cell properties keyed by MiKey for the given pane fields, evaluated in the given
		 * context.
		 */
		public MiMap<MiKey, MiFieldState4Pane.MiCellProperties> resolveFieldsTotalCellProperties(final MiRichIterable<MiPaneFieldState> fields, final MiEvaluationContext context);

		/**
		 * Redeclared here so that a total's title expression is part of this interface's own
		 * contract.
		 */
		@Override
		public MiTitleExpression getTitleExpression();

	}

	public interface MiPresentable extends MiTableMember, MiPresentationNode {}

}
