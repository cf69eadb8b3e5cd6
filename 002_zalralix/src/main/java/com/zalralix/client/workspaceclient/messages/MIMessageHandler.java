/*
 * Callback interface for workspace messages: one handler method per message kind, each taking that
 * message type with any payload type parameter.
 */
package com.zalralix.client.workspaceclient.messages;

public interface MIMessageHandler {
	void handleOpenMessage(MIOpenMessage<?> message);
	void handleQuitMessage(MIQuitMessage<?> message);
	void handleForcedQuitMessage(MIForcedQuitMessage<?> message);
	void handleUpdatePreferencesMessage(MIUpdatePreferencesMessage<?> message);
	void handleNeedsSaveMessage(MINeedsSaveMessage<?> message);
	void handleGetNewLoginTokenMessage(MiGetNewLoginTokenMessage<?> message);
}
