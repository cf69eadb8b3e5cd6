package com.zalralix.plugin;

/** What a plug-in dialog sees of the dialog it is part of. */
public interface MPluginDialog {
	/** The type of a value a plug-in dialog exchanges. */
	interface MPluginType {
		String getPrintName();
	}
}
