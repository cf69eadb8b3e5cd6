/*
 * Two calls for a starter: one builds the GUI and returns an Integer, the other activates the
 * client.
 */
package com.zalralix.client.client.gui;

public interface MiClientGui4Main {
	Integer createGui();

	void activateClient();
}
