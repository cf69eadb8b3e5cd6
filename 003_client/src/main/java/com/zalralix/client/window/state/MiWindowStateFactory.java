/*
 * Builds the client-facing window state from a window model wrapped with framework data, plus the
 * client's callback.
 */
package com.zalralix.client.window.state;

import com.zalralix.client.common.framework.MiFrameworkData;
import com.zalralix.client.window.model.MiWindowModel4State;
import com.zalralix.util.MiWrapFW;

public interface MiWindowStateFactory {
	MiWindowState4Client createWindowState(MiWrapFW<MiWindowModel4State, MiFrameworkData> windowModel, MiWindowState4Client.MiCallback callback);
}
