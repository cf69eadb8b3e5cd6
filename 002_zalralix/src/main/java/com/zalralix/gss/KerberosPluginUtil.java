package com.zalralix.gss;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The frame of a command-line Kerberos tool: its own output is the result line on standard out;
 * everything else goes to a log file; a failure exits with a non-zero code.
 */
public class KerberosPluginUtil {
	private static final Pattern CODE = Pattern.compile("\\((\\d+)\\)");

	/** Debug output to the log is asked for. */
	public boolean debug;
	/** The real standard out, for the result and the help text. */
	public PrintStream stdout = System.out;
	private PrintStream stderr = System.err;
	private File logDir = new File(System.getProperty("java.io.tmpdir"));

	/** Sends System.out and System.err to the log file &lt;name&gt;.log in the temporary folder. */
	public void setupStreamsAndLogFiles(final String name, final Class<?> main) {
		this.stdout = System.out;
		this.stderr = System.err;
		try {
			final PrintStream log = new PrintStream(new FileOutputStream(new File(this.logDir, name + ".log")), true);
			log.println(main.getName() + " started");
			System.setOut(log);
			System.setErr(log);
		} catch (final FileNotFoundException e) {
			// no log file: the output stays where it was
		}
	}

	public void restoreStandardStreams() {
		System.out.flush();
		System.setOut(this.stdout);
		System.setErr(this.stderr);
	}

	public File getLogDir() {
		return this.logDir;
	}

	/** Writes the result on standard out. */
	public void result(final String token) {
		this.stdout.println(token);
		this.stdout.flush();
	}

	public void fail(final String msg) {
		fail(-1, msg, null);
	}

	public void fail(final String msg, final Throwable t) {
		fail(-1, msg, t);
	}

	/** Writes msg to standard error and the log, and exits with the code. */
	public void fail(final int exit, final String msg, final Throwable t) {
		this.stderr.println(msg);
		System.err.println(msg);
		if (t != null && this.debug) {
			t.printStackTrace(System.err);
		}
		restoreStandardStreams();
		System.exit(exit);
	}

	/** The text of the Kerberos error code in a message like "Client not found (6)", or null. */
	public String getKerberosErrorMessage(final String msg, final KerberosErrors.MessageCallback callback) {
		final Matcher m = CODE.matcher(msg);
		return m.find() ? KerberosErrors.getKerberosErrorMessage(Integer.parseInt(m.group(1)), callback) : null;
	}
}
