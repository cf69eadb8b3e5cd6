package com.zalralix.api.mailbox;

import java.io.Serializable;

/**
 * A message the server pushes to a session's mailbox.
 */
public interface MiMessage extends Serializable {
}
