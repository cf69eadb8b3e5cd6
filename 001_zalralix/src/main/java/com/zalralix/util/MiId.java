package com.zalralix.util;

import java.io.Serializable;

/**
 * The id of a server message, shown with the message.
 */
public interface MiId extends Serializable {

	String asString();
}
