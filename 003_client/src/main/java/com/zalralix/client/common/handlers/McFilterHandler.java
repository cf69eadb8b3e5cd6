/*
 * Command handler whose execute returns null and has no other effect. FILTER_ID is the public
 * command identifier string, and enablement and handling keep the AbstractHandler defaults.
 */
package com.zalralix.client.common.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * Handler that does nothing when executed.
 */
public class McFilterHandler extends AbstractHandler {
	public static final String FILTER_ID = "com.zalralix.client.command.executefilter";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		return null;
	}

}
