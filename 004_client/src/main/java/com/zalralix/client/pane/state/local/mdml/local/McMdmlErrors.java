/*
 * Reports MDML errors according to a private report kind fixed at THROW_EXCEPTION, so both methods
 * throw an McError, and one of them prefixes the message with line number and tag.
 */
package com.zalralix.client.pane.state.local.mdml.local;

import com.zalralix.util.errorhandling.McError;

public class McMdmlErrors {

	public static enum MeReportKindType {
		THROW_EXCEPTION, REPORT_TO_FILE;
	}

	private static MeReportKindType reportKind = MeReportKindType.THROW_EXCEPTION;

	public static void reportMdmlError(final String errorText, final int numberOfLine, final String tag, final boolean continueAfterError) {
		switch (McMdmlErrors.reportKind) {
		case THROW_EXCEPTION:
			throw McError.create("Error in line " + numberOfLine + " (" + tag + "): " + errorText);
		case REPORT_TO_FILE:
			throw McError.createNotYetImplemented();
		default:
			return;
		}
	}

	public static void reportMdmlError(final String errorText, final boolean continueAfterError) {
		switch (McMdmlErrors.reportKind) {
		case THROW_EXCEPTION:
			throw McError.create("Error: " + errorText);
		case REPORT_TO_FILE:
			throw McError.createNotYetImplemented();
		default:
			return;
		}
	}

}
