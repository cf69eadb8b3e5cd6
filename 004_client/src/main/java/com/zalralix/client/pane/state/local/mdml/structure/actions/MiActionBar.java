package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.client.common.action.MiLayoutActions;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

/**
 * This interface represents the object holding and resolving actions.
 * It takes a {@link MiEvaluationContext} as parameter. This is used to evaluate
 * possible expressions in the definitions.
 *
 */
public interface MiActionBar {

	/**
	 * Returns a cached {@link MiLayoutActions} object. A convenient accessor method to
	 * fetch a {@link MiOpt} containing a {@link MiLayoutActions} object. An empty
	 * {@link MiOpt} is returned if {@link #resolve(MiEvaluationContext, MiPaneStateZalralix)} hasn't yet been called.
	 *
	 * @return a possibly empty option
	 */
	MiOpt<MiLayoutActions> cache();

	/**
	 * Resolves layout actions and stores the computed result internally.
	 */
	boolean resolve(MiEvaluationContext env, MiPaneStateZalralix paneState);

}
