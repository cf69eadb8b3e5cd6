/*
 * Contract for the mutable result that a trigger's steps share during one run: a clearable success
 * flag, pending values, the evaluation context, an optional field to focus on error, and refresh
 * flags.
 */
package com.zalralix.client.pane.state.local.mdml.structure.triggers;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XeRefreshType;

public interface MiTriggerResult {

	public boolean isSuccessful();

	public MiEvaluationContext getEvaluationContext();

	public void addValueToUpdate(MiDataValueMap valuesToUdate);

	public MiDataValueMap getValuesToUpdate();

	public void triggerFailed();

	public void setErrorField(MiPaneFieldState errorField);

	public MiOpt<MiPaneFieldState> getErrorField();

	public MiSet<XeRefreshType> getRefreshFlags();

	public void setRefreshFlags(MiSet<XeRefreshType> flags);

}
