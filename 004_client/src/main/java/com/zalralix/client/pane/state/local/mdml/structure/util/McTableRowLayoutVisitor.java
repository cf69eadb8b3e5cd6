/*
 * Applies row-dependent layout to the columns of one table row, which is addressed by its index in
 * sorted order. Columns and links both go through one handler, which resolves a style, cell
 * properties and an alternative against the row context and writes them into the column's field
 * state at that index. Scopes and branches only pass the walk on to their children. A conditional
 * descends into the branch it already holds, so that branch must have been resolved before this
 * pass runs. The nested resolver is a narrower pass that only re-evaluates mandatoryness and
 * writes back only when it changed.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.field.state.MiFieldState4Pane.MiAlternativeKey;
import com.zalralix.client.field.state.MiFieldState4Pane.MiCellProperties;
import com.zalralix.client.pane.state.local.McCellProperties;
import com.zalralix.client.pane.state.local.McCellProperties.McBuilder;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutChange;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiColumns;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableColumn;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableConditional;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableConditional.MiBranch;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableLink;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableScope;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.ui.style.McComplexWidgetStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.MiPair;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McTableRowLayoutVisitor extends McAbstractMdmlVoidVisitor {

	/**
	 * Binds the row's values into the pane context once, at construction, and then updates only
	 * the create and update mandatoryness of each column for that row. Table links are ignored by
	 * this pass.
	 */
	static final class McMandatorynessResolver extends McAbstractMdmlVoidVisitor{
		private static final Logger logger = LoggerFactory.getLogger(McMandatorynessResolver.class);

		/**
		 * The pane context with the row's variables bound, so column expressions see this row's
		 * values.
		 */
		private final MiEvaluationContext rowContext;
		/**
		 * Index of the row in sorted order, used as the key both for reading and for writing cell
		 * properties.
		 */
		private final int sortedRowIndex;

		public McMandatorynessResolver(final MiEvaluationContext paneContext, final int sortedRowIndex, final MiVariableResolver rowValues) {
			this.rowContext = paneContext.bindVariables(rowValues);
			this.sortedRowIndex = sortedRowIndex;
		}

		@Override
		public void visitColumns(final MiColumns columns) {
			if(logger.isDebugEnabled()){
				logger.debug("Evaluating mandatoryness for row {}.", sortedRowIndex);
			}

			visitSyntaxChildren(columns);
		}

		@Override
		public void visitTableColumn(final MiTableColumn tableColumn) {
			handleTableColumn(tableColumn);
		}

		@Override
		public void visitTableLink(final MiTableLink tableLink) {
			//Table links are not evaluated for mandatoryness.
		}

		private void handleTableColumn(final MiTableColumn tableColumn) {

			final MiPaneFieldState fieldState = tableColumn.getFieldState();

			// The current properties are read first so that the builder can copy every property
			// except mandatoryness unchanged into the new value.
			final MiCellProperties oldCellProperties = fieldState.getCellProperties(this.sortedRowIndex);
			final MiPair<MiOpt<Boolean>, MiOpt<Boolean>> newMandatoryness = tableColumn.resolveMandatoryness(this.rowContext);

			MeLayoutChange layoutChange = compareMandatoryness(oldCellProperties, newMandatoryness);

			// With NONE the field state is left untouched, so an unchanged row causes no write at
			// all.
			if(layoutChange == MeLayoutChange.MINOR){
				McBuilder cpBuilder = new McCellProperties.McBuilder(oldCellProperties);
				cpBuilder.mandatory(newMandatoryness.getFirst(), newMandatoryness.getSecond());
				fieldState.applyCellProperties(cpBuilder.build(), this.sortedRowIndex);
			}
		}

		/**
		 * Returns NONE only when both the create and the update value equal the old ones by equals
		 * on the optionals; for example, old (true, absent) against new (true, false) gives MINOR.
		 */
		private MeLayoutChange compareMandatoryness(final MiCellProperties oldCellProperties, final MiPair<MiOpt<Boolean>, MiOpt<Boolean>> newMandatoryness) {
			if(oldCellProperties.isMandatoryInCreate().equals(newMandatoryness.getFirst()) && oldCellProperties.isMandatoryInUpdate().equals(newMandatoryness.getSecond())){
				return MeLayoutChange.NONE;
			}
			return MeLayoutChange.MINOR;
		}

		@Override
		public void visitTableConditional(final MiTableConditional conditional) {
			// Uses the branch stored on the conditional rather than evaluating it again; if none
			// is defined, nothing under the conditional is visited.
			final MiOpt<MiBranch> latestResolvedBranchPtr = conditional.getBranch();

			if(latestResolvedBranchPtr.isDefined()){
				final MiBranch branch = latestResolvedBranchPtr.get();

				branch.acceptVoid(this);
			}
		}

		@Override
		public void visitTableConditionalBranch(final MiBranch conditionalBranch) {
			visitSyntaxChildren(conditionalBranch);
		}

		@Override
		public void visitTableScope(final MiTableScope scope) {
			visitSyntaxChildren(scope);
		}

	}

	private static final Logger logger = LoggerFactory.getLogger(McTableRowLayoutVisitor.class);

	/**
	 * Stored exactly as passed in: unlike the nested resolver, no row values are bound here, so
	 * any row binding must already be in the context given.
	 */
	private final MiEvaluationContext rowContext;
	private final int sortedRowIndex;

	public McTableRowLayoutVisitor(final MiEvaluationContext paneContext, final int sortedRowIndex) {
		this.rowContext = paneContext;
		this.sortedRowIndex = sortedRowIndex;
	}

	@Override
	public void visitColumns(final MiColumns columns) {
		if(logger.isDebugEnabled()){
			logger.debug("Applying row dependent layout resolution to row {}.", this.sortedRowIndex);
		}

		visitSyntaxChildren(columns);
	}

	@Override
	public void visitTableColumn(final MiTableColumn tableColumn) {
		handleTableColumn(tableColumn);
	}

	@Override
	public void visitTableLink(final MiTableLink tableLink) {
		// A link is passed to the column handler as a table column, so it gets the same style,
		// cell property and alternative resolution.
		handleTableColumn(tableLink);
	}

	private void handleTableColumn(final MiTableColumn tableColumn) {
		final MiPaneFieldState fieldState = tableColumn.getFieldState();
		// The style is resolved first because the cell properties are resolved from it, wrapped as
		// a complex widget style.
		final MiStyle style = tableColumn.resolveStyle(this.rowContext);
		final MiCellProperties cellProperties = tableColumn.resolveCellProperties(McComplexWidgetStyle.create(style), this.rowContext);

		// Cell properties are written before the alternative, and both are written into the same
		// row slot.
		fieldState.applyCellProperties(cellProperties, this.sortedRowIndex);

		final MiAlternativeKey alternativeKey = tableColumn.resolveAlternative(this.rowContext);
		fieldState.setAlternative(this.sortedRowIndex, alternativeKey);
	}

	@Override
	public void visitTableConditional(final MiTableConditional conditional) {
		final MiOpt<MiBranch> latestResolvedBranchPtr = conditional.getBranch();

		// As in the nested resolver, an undefined branch skips the whole conditional for this row.
		if(latestResolvedBranchPtr.isDefined()){
			final MiBranch branch = latestResolvedBranchPtr.get();

			branch.acceptVoid(this);
		}
	}

	@Override
	public void visitTableConditionalBranch(final MiBranch conditionalBranch) {
		visitSyntaxChildren(conditionalBranch);
	}

	@Override
	public void visitTableScope(final MiTableScope scope) {
		visitSyntaxChildren(scope);
	}

}
