/*
 * Contributes a section to the Eclipse system summary whose write method outputs nothing, so the
 * section adds no text.
 */
package com.zalralix.client.about;

import java.io.PrintWriter;

import org.eclipse.ui.about.ISystemSummarySection;

public class McLicenseSummary implements ISystemSummarySection {
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McLicenseSummary: ").append(super.toString());
		return sb.toString();
	}

	@Override
	public void write(PrintWriter writer) {
		// Writes nothing to the system summary
	}
}
