/*
 * Message requesting a new login token; it adds no members beyond MIMessage.
 */
package com.zalralix.client.workspaceclient.messages;

public interface MiGetNewLoginTokenMessage<T> extends MIMessage<T, MiGetNewLoginTokenResult> {
}
