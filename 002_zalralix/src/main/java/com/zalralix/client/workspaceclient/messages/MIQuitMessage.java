package com.zalralix.client.workspaceclient.messages;

/** Quit, after asking the user about unsaved reports; the result says whether the client quits. */
public interface MIQuitMessage<T> extends MIMessage<T, MIQuitResult> {
}
