package com.zalralix.client.workspaceclient.messages;

/** The answer to aForcedQuit ForcedQuit message. */
public interface MIForcedQuitResult extends MIResult {
}
