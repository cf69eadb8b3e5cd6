package com.zalralix.client.workspaceclient.messages;

/** The answer to aNeedsSave NeedsSave message. */
public interface MINeedsSaveResult extends MIResult {
}
