/*
 * Collects debug output in one shared instance. Each write goes to an in-memory tail, to a log
 * file in the user's home opened in append mode, optionally to the System.out captured at start,
 * and to a log window once showWindow has opened one. Writes and the window hand-over share the
 * instance lock, so the window starts with the tail so far and then gets exactly the later writes.
 */
package com.zalralix.client;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The client's debug log: keeps the last part of what was written, writes everything to a file
 * in the user's home folder, and optionally to System.out; a window can show it.
 */
public final class MDebugLogOutputStream extends OutputStream {
	private static final int KEPT_CHARS = 512 * 1024;
	private static final MDebugLogOutputStream INSTANCE = new MDebugLogOutputStream();

	private final StringBuilder log = new StringBuilder();
	/**
	 * Captured when the instance is made, so a later System.setOut does not change where echoed
	 * output goes.
	 */
	private final PrintStream systemOut = System.out;
	private final String fileName = new File(System.getProperty("user.home"), "jaconomy-debug.log").getPath();
	private OutputStream file;
	private boolean writeToSystemOut;
	private JTextArea window;

	private MDebugLogOutputStream() {
	}

	public static MDebugLogOutputStream get() {
		return INSTANCE;
	}

	public synchronized void setWriteToSystemOut(final boolean writeToSystemOut) {
		this.writeToSystemOut = writeToSystemOut;
	}

	public String getFileName() {
		return this.fileName;
	}

	public synchronized String getLog() {
		return this.log.toString();
	}

	@Override
	public void write(final int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public synchronized void write(final byte[] b, final int off, final int len) throws IOException {
		// Each byte becomes one char, so multi-byte text shows as separate characters in the tail
		// and the window, while the file gets the raw bytes.
		final String s = new String(b, off, len, StandardCharsets.ISO_8859_1);
		this.log.append(s);
		if (this.log.length() > KEPT_CHARS) {
			// Trimming to half the limit keeps the delete from running on every write: at 524,289
			// chars, 262,145 are deleted, leaving 262,144.
			this.log.delete(0, this.log.length() - KEPT_CHARS / 2);
		}
		if (this.writeToSystemOut) {
			this.systemOut.write(b, off, len);
		}
		try {
			if (this.file == null) {
				// Opened on the first write, in append mode.
				this.file = new FileOutputStream(this.fileName, true);
			}
			this.file.write(b, off, len);
		} catch (final IOException e) {
			// After a failure the file is swapped for a null stream, so later writes skip the file
			// silently and never retry it.
			this.file = OutputStream.nullOutputStream();
		}
		final JTextArea w = this.window;
		if (w != null) {
			// The text is appended on the event thread; w is read once for this write.
			SwingUtilities.invokeLater(() -> w.append(s));
		}
	}

	@Override
	public synchronized void flush() throws IOException {
		if (this.file != null) {
			this.file.flush();
		}
	}

	/** Shows the log in a window that follows what is written. */
	public void showWindow() {
		SwingUtilities.invokeLater(() -> {
			final JTextArea area;
			// Reading the tail and installing the area under the lock means no write falls between
			// them: each write is either in the snapshot or appended later.
			synchronized (this) {
				area = new JTextArea(getLog(), 30, 100);
				this.window = area;
			}
			area.setEditable(false);
			final JFrame f = new JFrame("Debug log");
			f.getContentPane().add(new JScrollPane(area), BorderLayout.CENTER);
			f.pack();
			f.setVisible(true);
		});
	}
}
