/*
 * Adds alternative keys to a visible node: resolveAlternative computes one from an evaluation
 * context, while getAlternative takes no context and returns an MiOpt that can be empty.
 */
package com.zalralix.client.pane.state.local.mdml.structure.containers;

import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.mdml.structure.MiVisibleNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

public interface MiVisibleNodeWithAlternatives extends MiVisibleNode {

	public MiFieldState4Pane.MiAlternativeKey resolveAlternative(MiEvaluationContext context);

	public MiOpt<MiFieldState4Pane.MiAlternativeKey> getAlternative();

}
