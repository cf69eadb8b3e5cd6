package com.zalralix.client.pane.state.local;

import com.zalralix.client.common.table.MiLayoutTotal;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public interface MiPaneTotals {

	void addLayoutTotal(MiLayoutTotal total);

	/**
	 * The no-argument form re-evaluates every total; the other form is scoped to one field's
	 * state.
	 */
	void reEvaluateTotals();

	void reEvaluateTotals(MiPaneFieldState fieldState);

	int getTotalsCount();

	int getTotalsTitleColumnSpan();

	/**
	 * A total cell can be looked up by the total's row or by its name, and the result is absent when no
	 * cell matches.
	 */
	MiOpt<MiTotalGuiCell> getTotalCell(int row, MiKey fieldStateName);

	MiOpt<MiTotalGuiCell> getTotalCell(MiKey totalName, MiKey fieldStateName);
}
