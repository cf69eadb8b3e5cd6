/*
 * Default MiLaunchHandlerBase with empty state-ready, OK and cancel callbacks and closeOnOk false.
 * Static factories wrap a handler's onOK or onCancel in an action titled by that handler's own
 * title expressions.
 */
package com.zalralix.client.common.handlers;

import com.zalralix.client.common.action.McRunnableAction;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.common.action.MiLaunchHandlerBase;

public abstract class McAbstractLaunchHandler implements MiLaunchHandlerBase {
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McAbstractLaunchHandler: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public void onStateReady() {
	}

	@Override
	public boolean closeOnOk() {
		return false;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onOK() {
	}

	/**
	 * The runnable calls onOK on the given handler each time the action runs; the title expression
	 * is read once, when the action is built.
	 */
	public static MiAction createOKAction(final MiLaunchHandlerBase launchHandler) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				launchHandler.onOK();
			}
		};
		return new McRunnableAction(launchHandler.okActionTitleExpression(), runnable);
	}

	public static MiAction createCancelAction(final MiLaunchHandlerBase launchHandler) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				launchHandler.onCancel();
			}
		};
		return new McRunnableAction(launchHandler.cancelActionTitleExpression(), runnable);
	}
}
