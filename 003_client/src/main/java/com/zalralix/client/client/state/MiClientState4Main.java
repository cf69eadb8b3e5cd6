/*
 * Lets the main layer get the GUI-facing view of a client state, wrapped.
 */
package com.zalralix.client.client.state;

import com.zalralix.util.MiWrap;

public interface MiClientState4Main {

	MiWrap<MiClientState4Gui> getClientState4Gui();
}
