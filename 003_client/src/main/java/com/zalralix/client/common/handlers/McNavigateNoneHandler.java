package com.zalralix.client.common.handlers;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * This handler will only be called when you press a navigation arrow (up, down, left or right) and there is
 * no valid focused pane.
 */
public class McNavigateNoneHandler extends McAbstractHandler {

	/**
	 * A no-op. Running it changes nothing and returns null.
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		return null;
	}

	/**
	 * Stays enabled at all times.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}
}
