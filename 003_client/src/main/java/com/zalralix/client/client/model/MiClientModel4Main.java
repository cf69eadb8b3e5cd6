/*
 * Entry view of the client model: it hands out the wrapped state view and opens window links.
 */
package com.zalralix.client.client.model;

import com.zalralix.api.links.MiWindowLink;
import com.zalralix.util.MiWrap;

public interface MiClientModel4Main {
	public MiWrap<MiClientModel4State> getClientModel4State();

	public void openWindowLink(MiWindowLink windowLink);

}
