/*
 * Runs the header pass over a table's columns after the main layout pass. It follows only the
 * conditional branches that the main pass last resolved, and for each column or link it resolves
 * the header style in the given context. That style is applied to the header field state as cell
 * properties at index 0. Names of plain columns visited are collected in a set that callers can
 * read afterwards.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.MiComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

class McTableHeaderLayoutVisitor extends McAbstractMdmlVoidVisitor {

	private final MiEvaluationContext paneContext;
	/**
	 * Only visitTableColumn adds to this set, so links are handled but never recorded.
	 */
	private final MiSet<MiKey> visitedColumns;


	McTableHeaderLayoutVisitor(final MiEvaluationContext paneContext) {
		this.paneContext = paneContext;
		this.visitedColumns = McTypeSafe.createHashSet();
	}

	@Override
	public void visitColumns(final MiColumns columns) {
		// Iterate through columns
		visitSyntaxChildren(columns);
	}

	@Override
	public void visitTableColumn(final MiTableMember.MiTableColumn tableColumn) {
		// visit table column
		handleTableColumn(tableColumn);
		// The name is recorded after the header has been styled. A column reached twice adds its
		// name only once, because this is a set.
		this.visitedColumns.add(tableColumn.getFieldState().getName());
	}

	@Override
	public void visitTableLink(final MiTableMember.MiTableLink tableLink) {
		handleTableColumn(tableLink);
	}

	private void handleTableColumn(final MiTableMember.MiTableColumn tableColumn) {
		final MiPaneFieldState headerFieldState = tableColumn.getHeaderFieldState();
		final MiStyle headerStyle = tableColumn.resolveHeaderStyle(paneContext);
		// Header properties always go to index 0 of the header field state.
		headerFieldState.applyCellProperties(cellProperties(headerStyle), 0);
	}

	@Override
	public void visitTableConditional(final MiTableMember.MiTableConditional conditional) {
		// The branch is not evaluated again here. getBranch returns the one chosen earlier, and if
		// none is defined, no header in that conditional is touched.
		final MiOpt<MiTableMember.MiTableConditional.MiBranch> latestResolvedBranchPtr = conditional.getBranch();
		if (latestResolvedBranchPtr.isDefined()) {
			final MiTableMember.MiTableConditional.MiBranch branch = latestResolvedBranchPtr.get();
			branch.acceptVoid(this);
		}
	}

	@Override
	public void visitTableConditionalBranch(final MiTableMember.MiTableConditional.MiBranch conditionalBranch) {
		visitSyntaxChildren(conditionalBranch);
	}

	@Override
	public void visitTableScope(final MiTableMember.MiTableScope scope) {
		visitSyntaxChildren(scope);
	}

	/**
	 * The returned properties carry only the widget style. Every mandatory, disabled, static and
	 * closed flag is an empty McOpt value.
	 */
	private MiFieldState4Pane.MiCellProperties cellProperties(final MiStyle style) {
		// The complex style is built once per call and returned by every getComplexWidgetStyle
		// call on the resulting object.
		final MiComplexWidgetStyle complexWidgetStyle = McComplexWidgetStyle.create(style.getWidgetStyle());
		return new MiFieldState4Pane.MiCellProperties() {

			@Override
			public MiOpt<Boolean> isMandatoryInUpdate() {
				return McOpt.none();
			}

			@Override
			public MiOpt<Boolean> isMandatoryInCreate() {
				return McOpt.none();
			}

			@Override
			public MiOpt<Boolean> isDisabled() {
				return McOpt.none();
			}

			@Override
			public MiOpt<Boolean> isStatic() {
				return McOpt.none();
			}

			@Override
			public MiOpt<Boolean> isClosedInUpdate() {
				return McOpt.none();
			}

			@Override
			public MiOpt<Boolean> isClosedInCreate() {
				return McOpt.none();
			}

			@Override
			public MiComplexWidgetStyle getComplexWidgetStyle() {
				return complexWidgetStyle;
			}
		};
	}

	/**
	 * Returns the set itself, filled during acceptVoid. It is empty until a pass has run.
	 */
	public MiSet<MiKey> getVisitedColumns() {
		return visitedColumns;
	}


}
