/*
 * Registers a URI scheme on Linux desktops by writing a hidden desktop entry under the XDG data
 * folder, then running xdg-mime to make that entry the scheme's default. Failures to write the
 * file or run the command are logged, not thrown. An interrupt during the wait is passed on by
 * restoring the thread's flag.
 */
package com.zalralix.os.linux;

import com.zalralix.os.MiOSTool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers URI handlers through a desktop entry in the user's applications folder
 * (freedesktop.org) and makes it the default handler with xdg-mime.
 */
public class McLinuxTool implements MiOSTool {

	private static final Logger logger = LoggerFactory.getLogger(McLinuxTool.class);

	@Override
	public void registerUriHandler(final String scheme, final String command, final String iconPath) {
		// Without a command there is nothing to launch, so the scheme stays unregistered.
		if (command == null) {
			logger.warn("No launcher known, URI scheme {} not registered", scheme);
			return;
		}
		// E.g. scheme "app" gives "app-handler.desktop"; writing the same file again replaces an
		// earlier registration.
		final String desktopFileName = scheme + "-handler.desktop";
		final File applications = new File(getDataHome(), "applications");
		final File desktopFile = new File(applications, desktopFileName);
		try {
			Files.createDirectories(applications.toPath());
			Files.write(desktopFile.toPath(), desktopEntry(scheme, command, iconPath).getBytes(StandardCharsets.UTF_8));
			// Merges error output into standard output; that output is not read.
			final Process process = new ProcessBuilder("xdg-mime", "default", desktopFileName, "x-scheme-handler/" + scheme)
					.redirectErrorStream(true).start();
			// Waits at most ten seconds and destroys an xdg-mime process that has not finished;
			// its exit code is not checked.
			if (!process.waitFor(10, TimeUnit.SECONDS)) {
				process.destroy();
			}
		} catch (final IOException e) {
			logger.warn("Could not register URI scheme " + scheme, e);
		} catch (final InterruptedException e) {
			// Restores the interrupt flag so callers can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}

	static String desktopEntry(final String scheme, final String command, final String iconPath) {
		final StringBuilder entry = new StringBuilder();
		entry.append("[Desktop Entry]\n");
		entry.append("Type=Application\n");
		entry.append("Name=").append(scheme).append(" link handler\n");
		// Quotes the command so a path with spaces stays one word, and %u passes the clicked URI.
		entry.append("Exec=\"").append(command).append("\" %u\n");
		if (iconPath != null) {
			entry.append("Icon=").append(iconPath).append('\n');
		}
		entry.append("NoDisplay=true\n");
		entry.append("MimeType=x-scheme-handler/").append(scheme).append(";\n");
		return entry.toString();
	}

	private static File getDataHome() {
		final String dataHome = System.getenv("XDG_DATA_HOME");
		// Uses XDG_DATA_HOME when it is set and not empty, otherwise ~/.local/share, the
		// freedesktop.org default.
		if (dataHome != null && !dataHome.isEmpty()) {
			return new File(dataHome);
		}
		return new File(System.getProperty("user.home"), ".local/share");
	}
}
