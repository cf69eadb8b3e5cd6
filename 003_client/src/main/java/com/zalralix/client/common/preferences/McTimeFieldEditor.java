/*
 * Provides an editable combo field editor that accepts its text only when it is a time format
 * pattern of hours, minutes and optional seconds. doCheckState passes the current text to
 * validateTime, which walks the pattern from left to right and cuts off each token as it matches.
 */
package com.zalralix.client.common.preferences;

import org.eclipse.swt.widgets.Composite;

final class McTimeFieldEditor extends McEditableComboFieldEditor {

	// #############################################################
	// Constructors
	// #############################################################

	McTimeFieldEditor(final String name, final String labelText, final Composite parent) {
		super(name, labelText, -1, parent);
	}

	// #############################################################
	// McEditableComboFieldEditor overrides
	// #############################################################

	@Override
	protected boolean doCheckState() {
		return validateTime(getStringValue());
	}

	static boolean validateTime(final String timeFormatString) {
		// Accepts an hour token (hh, h, HH or H), one separator character, mm, and optionally the
		// same separator, ss and a trailing " aa". For example, "HH:mm" and "hh:mm:ss aa" pass,
		// "H:mm.ss" fails on the second separator, and "hh:mm aa" fails because the space is not
		// the separator.
		String s = timeFormatString.trim();
		// Two-letter tokens are tested before one-letter ones; otherwise "hh:mm" would be read as
		// h with separator h and then fail.
		if(s.startsWith("hh")) {
			s = s.substring(2);
		} else if(s.startsWith("h")) {
			s = s.substring(1);
		} else if(s.startsWith("HH")) {
			s = s.substring(2);
		} else if(s.startsWith("H")) {
			s = s.substring(1);
		} else {
			return false;
		}
		// A bare hour token has no separator to read.
		if(s.length() == 0) {
			return false;
		}
		final char timeSeparator = s.charAt(0);
		s = s.substring(1);
		if(!s.startsWith("mm")) {
			return false;
		}
		s = s.substring(2);
		// Hours and minutes alone are a complete pattern.
		if(s.length() == 0) {
			return true;
		}
		if(s.charAt(0) != timeSeparator) {
			return false;
		}
		s = s.substring(1);
		if(!s.startsWith("ss")) {
			return false;
		}
		s = s.substring(2);
		if(!(s.length() == 0 || s.equals(" aa"))) {
			return false;
		}
		return true;
	}
}
