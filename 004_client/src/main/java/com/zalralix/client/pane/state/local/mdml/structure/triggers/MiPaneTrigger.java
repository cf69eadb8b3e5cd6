/*
 * Contract for a named trigger: its condition, its ordered steps, and execute, which evaluates the
 * condition in the given context and runs the steps against the pane state, returning their shared
 * result.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiList;

public interface MiPaneTrigger {

	public MiKey getName();

	public MiEvaluable<McBooleanDataValue> getCondition();

	public MiList<MiTriggerStep> getTriggerSteps();

	public MiTriggerResult execute(MiEvaluationContext env, MiPaneStateZalralix paneState);
}
