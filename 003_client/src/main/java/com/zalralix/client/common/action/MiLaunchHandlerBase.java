/*
 * Supplies handlers and titles for OK and cancel, whether OK closes, a state-ready signal,
 * completion callbacks and an optional context id.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.util.MiOpt;

public interface MiLaunchHandlerBase
{
	void onOK();

	void onCancel();

	MiTitleExpression cancelActionTitleExpression();

	boolean closeOnOk();

	MiTitleExpression okActionTitleExpression();

	void onStateReady();

	void addOnCompleteCallback( Runnable callback );

	MiOpt<String> getContextId();
}
