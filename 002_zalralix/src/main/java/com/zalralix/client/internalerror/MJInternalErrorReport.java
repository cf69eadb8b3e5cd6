/*
 * Keeps the error's status, throwable, kind, environment, session id and version info, all given
 * to the constructor, and stamps its own time. toString renders them as text, and
 * writeToUserHomeDirectory writes that text followed by the client's debug log to a file in the
 * user data folder. The short and long descriptions are the texts meant for the user.
 */
package com.zalralix.client.internalerror;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import com.zalralix.api.MDialogAPIVersionInfo;
import com.zalralix.client.MClientGlobals;
import com.zalralix.client.MClientProperties;
import com.zalralix.client.MDialogEnvironment;
import com.zalralix.util.calendar.MJCalendarUtils;

/** What the client knows about an error: what went wrong, where, with which versions, and the debug log. */
public class MJInternalErrorReport {
	private final String status;
	private final Throwable error;
	private final String errorType;
	private final MDialogEnvironment environment;
	private final String sessionLogId;
	private final MDialogAPIVersionInfo versionInfo;
	/**
	 * The time is taken when the report object is created, not when it is written; field
	 * initializers run in order, so logFileName below can use it.
	 */
	private final String time = MJCalendarUtils.getCurrentDateTimeMillisAsISODateTimeMillis();
	/**
	 * Every non-digit character of the time is removed, so separators such as colons never reach
	 * the file name.
	 */
	private final String logFileName = "jaconomy-error-" + this.time.replaceAll("[^0-9]", "") + ".log";

	public MJInternalErrorReport(final String status, final Throwable error, final String errorType, final MDialogEnvironment environment, final String sessionLogId,
			final MDialogAPIVersionInfo versionInfo) {
		this.status = status;
		this.error = error;
		this.errorType = errorType;
		this.environment = environment;
		this.sessionLogId = sessionLogId;
		this.versionInfo = versionInfo;
	}

	/** One line: the kind of error and its message. */
	public String getShortDescription() {
		// With an error, its message is used even when null, and String.valueOf then gives "null";
		// the status is used only when there is no error. For example, errorType "Server" with
		// message "Timeout" gives "Server error: Timeout".
		return this.errorType + " error: " + (this.error != null ? String.valueOf(this.error.getMessage()) : this.status);
	}

	public String getDescription() {
		// The status follows on a second line whenever it is non-null, whichever text the short
		// description used.
		return getShortDescription() + (this.status != null ? "\n" + this.status : "");
	}

	public String getLogFileFolderPath() {
		return MClientProperties.getUserDataDir().getPath();
	}

	public String getLogFileName() {
		return this.logFileName;
	}

	/** Writes the report and the debug log to the log file in the client's folder. */
	public void writeToUserHomeDirectory() throws IOException {
		// FileWriter uses the platform default encoding and replaces any file of the same name;
		// try-with-resources closes the file even when a write throws.
		try (Writer w = new FileWriter(new File(getLogFileFolderPath(), this.logFileName))) {
			w.write(toString());
			w.write("\n--- debug log\n");
			// The debug log is read at write time, so it includes entries made after the report
			// was created.
			w.write(MClientGlobals.getDebugLog());
		}
	}

	@Override
	public String toString() {
		final StringWriter sw = new StringWriter();
		final PrintWriter out = new PrintWriter(sw);
		out.println("Time: " + this.time);
		out.println("Session: " + this.sessionLogId);
		out.println("Client: " + MClientProperties.getClientVersion() + " (" + MClientProperties.getClientRevision() + ")");
		// Version and environment parts are left out when null, so a report without them still
		// renders.
		if (this.versionInfo != null) {
			out.println("Server: " + this.versionInfo.getServerVersionString() + ", application " + this.versionInfo.getApplicationVersion() + " P"
					+ this.versionInfo.getApplicationPatchLevel());
		}
		if (this.environment != null) {
			out.println("Host: " + this.environment.getHost() + " " + this.environment.getWebServerInfo());
			out.print(this.environment.getSysInfo());
		}
		if (this.error != null) {
			// printStackTrace also prints the cause chain, after all the other lines.
			this.error.printStackTrace(out);
		}
		// Flushing makes sure everything printed is in the StringWriter before it is read.
		out.flush();
		return sw.toString();
	}
}
