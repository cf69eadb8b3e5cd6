package com.zalralix.client.client.gui.local;

import com.zalralix.util.MiOpt;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Window service that reports minimize and restore changes of workbench parts to its listeners.
 */
public interface MiPartMinimizeService {

	/**
	 * Listener that gets notified whenever the minimize state of a view changes.
	 */
	public interface MiListener {
		/**
		 * newState is compared with IWorkbenchPage state constants such as STATE_MINIMIZED.
		 */
		public void partStateChanged(IWorkbenchPart part, int newState);
	}

	/**
	 * Add a listener to the service to get notified when a part is minimized/restored.
	 */
	public void addListener(MiListener listener);

	/**
	 * Remove a listener from the service.
	 */
	public void removeListener(MiListener listener);

	/**
	 * Lookup the control of a part.
	 */
	public MiOpt<Control> getControl(IWorkbenchPart part);
}
