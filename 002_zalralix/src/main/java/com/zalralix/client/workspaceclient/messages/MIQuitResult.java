package com.zalralix.client.workspaceclient.messages;

/** The answer to aQuit Quit message. */
public interface MIQuitResult extends MIResult {
}
