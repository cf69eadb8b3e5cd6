package com.zalralix.client.workspaceclient.messages;

/** Quit without asking. */
public interface MIForcedQuitMessage<T> extends MIMessage<T, MIForcedQuitResult> {
}
