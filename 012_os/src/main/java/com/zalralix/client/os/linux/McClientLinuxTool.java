/*
 * Reports the handles in use as the number of entries in the process's fd directory. It reports
 * the handle limit as the soft-limit column of the open-files line in its limits file, and gives
 * Integer.MAX_VALUE whenever no limit can be read.
 */
package com.zalralix.client.os.linux;

import com.zalralix.client.os.MiClientOSTool;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Counts the process's open file descriptors against its soft limit, both read from /proc.
 */
public class McClientLinuxTool implements MiClientOSTool {

	@Override
	public int getHandlesInUse() {
		final String[] descriptors = new File("/proc/self/fd").list();
		// File.list() returns null when the directory can't be read, and that case counts as zero
		// handles.
		return descriptors == null ? 0 : descriptors.length;
	}

	@Override
	public int getHandleLimit() {
		try {
			for (final String line : Files.readAllLines(Paths.get("/proc/self/limits"), StandardCharsets.US_ASCII)) {
				if (line.startsWith("Max open files")) {
					return parseSoftLimit(line);
				}
			}
		} catch (final IOException e) {
			// no /proc: no limit known
		}
		return Integer.MAX_VALUE;
	}

	static int parseSoftLimit(final String limitsLine) {
		// After the label the line holds the soft limit, the hard limit and the unit; for example
		// "Max open files  1024  4096  files" splits into 1024, 4096 and files, and 1024 is
		// returned.
		final String[] columns = limitsLine.substring("Max open files".length()).trim().split("\\s+");
		// "unlimited", and any first column that is not a number, including an empty rest of the
		// line, map to Integer.MAX_VALUE.
		if (columns.length == 0 || "unlimited".equals(columns[0])) {
			return Integer.MAX_VALUE;
		}
		try {
			return Integer.parseInt(columns[0]);
		} catch (final NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}
}
