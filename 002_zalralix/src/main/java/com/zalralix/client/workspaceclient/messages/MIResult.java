package com.zalralix.client.workspaceclient.messages;

/** The answer the client gives to a message of the workspace client. */
public interface MIResult {
	boolean isOk();
}
