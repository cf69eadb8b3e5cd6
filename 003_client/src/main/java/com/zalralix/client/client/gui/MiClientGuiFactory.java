/*
 * Factory contract that builds the GUI for the main program from a wrapped client state and a
 * client configuration.
 */
package com.zalralix.client.client.gui;

import com.zalralix.client.client.state.MiClientState4Gui;
import com.zalralix.client.main.local.McClientConfig;
import com.zalralix.util.MiWrap;

public interface MiClientGuiFactory {
	MiClientGui4Main createClientGui(MiWrap<MiClientState4Gui> clientStateInterface, McClientConfig clientConfig);
}
