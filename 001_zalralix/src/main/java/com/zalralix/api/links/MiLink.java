package com.zalralix.api.links;

import com.zalralix.util.eclipse.MiPluginId;

import java.io.Serializable;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Something the client can open; adapts to the kind of link it is.
 */
public interface MiLink extends IAdaptable, Serializable {

	/** The plugin that shows the link's target, undefined for the default one. */
	MiPluginId getPluginId();
}
