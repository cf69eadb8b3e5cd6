/*
 * Builds a client state for the main layer from a wrapped client model.
 */
package com.zalralix.client.client.state;

import com.zalralix.client.client.model.MiClientModel4State;
import com.zalralix.util.MiWrap;

public interface MiClientStateFactory {
	MiClientState4Main createClientState(MiWrap<MiClientModel4State> clientModel);
}
