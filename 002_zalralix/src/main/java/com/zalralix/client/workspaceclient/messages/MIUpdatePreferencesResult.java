package com.zalralix.client.workspaceclient.messages;

/** The answer to an UpdatePreferences message. */
public interface MIUpdatePreferencesResult extends MIResult {
}
