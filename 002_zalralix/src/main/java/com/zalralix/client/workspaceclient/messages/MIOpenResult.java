package com.zalralix.client.workspaceclient.messages;

/** The answer to an Open message. */
public interface MIOpenResult extends MIResult {
}
