package com.zalralix.client.common.action;

import com.zalralix.api.expression.title.MiTitleExpression;

/**
 * An always enabled action that runs the given runnable each time it is executed.
 */
public class McRunnableAction extends McAbstractAction {

	private final Runnable runnable;

	public McRunnableAction(final MiTitleExpression titleExpression, final Runnable runnable) {
		super(titleExpression);
		this.runnable = runnable;
	}

	@Override
	public void execute() {
		this.runnable.run();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
