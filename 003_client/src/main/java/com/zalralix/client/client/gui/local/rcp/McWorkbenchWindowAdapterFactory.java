/*
 * Lets Eclipse adapt a workbench window to the client's window GUI type by looking the window up
 * in the shared adapter map. Any other source object or requested type gives null.
 */
package com.zalralix.client.client.gui.local.rcp;

import com.zalralix.client.window.gui.MiWindowGui4Client;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IWorkbenchWindow;

public class McWorkbenchWindowAdapterFactory implements IAdapterFactory {

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McWorkbenchWindowAdapterFactory: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
		// Both checks must pass: the source must be a workbench window, and the requested type
		// must be exactly the client window GUI interface, compared with equals rather than by
		// assignability.
		if(adaptableObject instanceof IWorkbenchWindow && adapterType.equals(MiWindowGui4Client.class)) {
			McAdapterMap adapterMap = McAdapterMap.getSingleton();
			return adapterMap.getWindowGui((IWorkbenchWindow)adaptableObject);
		}
		return null;
	}

	@Override
	public Class[] getAdapterList() {
		return new Class[] { IWorkbenchWindow.class };
	}

}
