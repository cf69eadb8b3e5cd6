/*
 * GUI-side view of a pane state, reached through Eclipse adapter lookup by class.
 */
package com.zalralix.client.pane.state;

import org.eclipse.core.runtime.IAdaptable;

public interface MiPaneState4Gui extends IAdaptable {

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter);
}
