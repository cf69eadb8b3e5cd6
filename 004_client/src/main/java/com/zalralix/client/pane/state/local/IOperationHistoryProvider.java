/*
 * Exposes an Eclipse operation history through a single getter.
 */
package com.zalralix.client.pane.state.local;

import org.eclipse.core.commands.operations.IOperationHistory;

public interface IOperationHistoryProvider {
	IOperationHistory getOperationHistory();

}
