/*
 * Interface giving a plug-in's id and its OSGi bundle.
 */
package com.zalralix.client;

import org.osgi.framework.Bundle;

public interface MiClientPluginInfo {

	String getId();

	Bundle getBundle();
}
