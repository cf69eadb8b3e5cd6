/*
 * Models a button as a group of icon providers. Adding or removing a listener is passed on to each
 * provider, so one listener hears about changes to any of their icons. It keeps no listener list
 * of its own.
 */
package com.zalralix.client.client.gui.local.minpanel;

import com.zalralix.client.layer.gui.MiIconProvider;
import com.zalralix.util.listener.MiSimpleObserved;
import com.zalralix.util.typesafe.MiList;

class McMinimizePanelButtonModel implements MiSimpleObserved {

	private final MiList<MiIconProvider> icons;

	public McMinimizePanelButtonModel(final MiList<MiIconProvider> icons) {
		this.icons = icons;
	}

	@Override
	public void addListener(final MiListener listener) {
		for(final MiIconProvider icon : icons) {
			icon.addListener(listener);
		}
	}

	@Override
	public void removeListener(final MiListener listener) {
		for(final MiIconProvider icon : icons) {
			icon.removeListener(listener);
		}
	}

	public void clicked() {

	}

}
