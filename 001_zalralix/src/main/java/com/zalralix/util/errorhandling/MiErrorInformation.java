package com.zalralix.util.errorhandling;

import com.zalralix.util.MiText;

/**
 * What an error dialog shows of an error: its message, and whether the stack trace belongs to it.
 */
public interface MiErrorInformation {

	MiText getDisplayMessage();

	boolean showStackTrace();
}
