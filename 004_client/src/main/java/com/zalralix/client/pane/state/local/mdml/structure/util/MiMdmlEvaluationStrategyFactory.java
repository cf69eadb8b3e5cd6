/*
 * Builds a MiMdmlEvaluationStrategy from three inputs: a visitor whose results are MeLayoutChange
 * or a subtype, an evaluation context provider, and the pane state.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutChange;
import com.zalralix.expression.contexts.MiEvaluationContextProvider;

public interface MiMdmlEvaluationStrategyFactory {
	public MiMdmlEvaluationStrategy create(MiMdmlVisitor<? extends MeLayoutChange> visitor, MiEvaluationContextProvider contextProvider,
			MiPaneStateZalralix paneState);
}
