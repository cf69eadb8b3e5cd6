package com.zalralix.client.workspaceclient.messages;

/** Whether a report has unsaved changes; the result is ok when none has. */
public interface MINeedsSaveMessage<T> extends MIMessage<T, MINeedsSaveResult> {
}
