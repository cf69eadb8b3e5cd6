/*
 * Read-only access to a plugin id, the only framework data exposed.
 */
package com.zalralix.client.common.framework;

import com.zalralix.util.eclipse.MiPluginId;

public interface MiFrameworkData {

	MiPluginId getPluginId();

}
