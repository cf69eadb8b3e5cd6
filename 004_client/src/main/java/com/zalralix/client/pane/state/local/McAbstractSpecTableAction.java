/*
 * Supplies tree-table actions with row helpers: an upward search for a row at a given indentation
 * level, and checks that decide whether the current row may be moved down, indented or outdented.
 * All three checks need a defined current row, more than one row and the default sorting, so that
 * row order matches the tree. Each then adds its own structural condition, which it asks the pane
 * state for.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

@SuppressWarnings("boxing")
abstract class McAbstractSpecTableAction<T extends McPaneStateCommonTable> extends McAbstractSpecAction<T> {

	McAbstractSpecTableAction(MiKey actionSourceName, MiActionSpec spec, MiText title, String commandId, T paneState, MiActionProperties actionProperties) {
		super(actionSourceName, spec, title, commandId, paneState, actionProperties);
	}

	/**
	 * Scans from rowBelow itself toward row 0, so rowBelow is returned if it already has the
	 * level; e.g. levels [0,1,1,2], rowBelow 3, level 1 yields row 2, while a negative rowBelow
	 * yields none.
	 */
	protected MiOpt<Integer> findRowAbove(McPaneStateCommonTable paneState, int rowBelow, int indentationLevel) {
		for (int row = rowBelow; row >= 0; row--) {
			if (paneState.getIndentationLevel(row) == indentationLevel) {
				return McOpt.opt(row);
			}
		}
		return McOpt.none();
	}

	protected boolean isMoveDownEnabledForCurrentRow(McPaneStateCommonTable paneState) {
		MiOpt<Integer> oRow = paneState.getCurrentRow();
		if (oRow.isDefined() && (paneState.getRowCount() > 1) && (paneState.isDefaultSorting()) && (paneState.getSiblingRowBelowInSubtree(oRow).isDefined())) {
			return true;
		}
		return false;
	}

	protected boolean isIndentEnabledForCurrentRow(McPaneStateCommonTable paneState) {
		MiOpt<Integer> oRow = paneState.getCurrentRow();
		// Row 0 has no row above it to become its parent, so it is rejected before the context
		// lookup.
		if (!oRow.isDefined() || oRow.get() <= 0) {
			return false;
		}
		McPaneStateCommonTable.MeTreeTableRowContext rowCtx = paneState.getContextAbove(oRow.get());
		// Indenting is allowed only when the row above is a sibling or lies in a sibling's
		// subtree, so that a new parent exists at the right level.
		if (oRow.get() > 0 && (paneState.getRowCount() > 1) && (paneState.isDefaultSorting()) && ((rowCtx ==
				McPaneStateCommonTable.MeTreeTableRowContext.ABOVE_ROW_IS_SIBLING) || (rowCtx == McPaneStateCommonTable.MeTreeTableRowContext.ABOVE_ROW_IS_IN_SUB_TREE))) {
			return true;
		}
		return false;
	}

	protected boolean isOutdentEnabledForCurrentRow(McPaneStateCommonTable paneState) {
		MiOpt<Integer> oRow = paneState.getCurrentRow();
		// Row 0 returns false here, before the parent lookup.
		if (!oRow.isDefined() || oRow.get() <= 0) {
			return false;
		}
		if (oRow.get() > 0 && (paneState.getRowCount() > 1) && (paneState.isDefaultSorting()) && paneState.getParent(oRow).isDefined()) {
			return true;
		}
		return false;
	}
}
