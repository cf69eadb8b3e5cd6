/*
 * Keeps one process-wide table from each Eclipse workbench window to its client window GUI object,
 * reached through getSingleton. putWindowGui records a pairing and getWindowGui looks one up, so a
 * window has to be registered before any lookup can find its GUI.
 */
package com.zalralix.client.client.gui.local.rcp;

import com.zalralix.client.window.gui.MiWindowGui4Client;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import org.eclipse.ui.IWorkbenchWindow;

public final class McAdapterMap {

	private static MiMap<IWorkbenchWindow, MiWindowGui4Client> adapterMap;
	private static McAdapterMap adapterMapObject;

	private McAdapterMap() {
		adapterMap = McTypeSafe.createHashMap();
	}

	/**
	 * Builds the instance on the first call and returns that same instance afterwards; the
	 * constructor is what creates the static map, so the map exists only once this has run.
	 */
	public static McAdapterMap getSingleton() {
		if(adapterMapObject == null) {
			adapterMapObject = new McAdapterMap();
		}
		return adapterMapObject;
	}

	public MiWindowGui4Client getWindowGui(IWorkbenchWindow workbenchWindow) {
		return adapterMap.getTS(workbenchWindow);
	}

	public void putWindowGui(IWorkbenchWindow workbenchWindow, MiWindowGui4Client windowGui) {
		adapterMap.put(workbenchWindow, windowGui);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McAdapterMap: ").append(super.toString());
		return sb.toString();
	}

}
