/*
 * Stateless singleton that turns analyzer information text into one McAnalyzerInfo per database.
 * The file variant reads the whole file as UTF-8 and hands the text to the string variant. That
 * variant groups URL entries by database in a LinkedHashMap, then copies each group into the
 * result list.
 */
package com.zalralix.api.lib.analyzer;

import com.zalralix.api.lib.analyzer.protocol.McAnalyzerInfo;
import com.zalralix.api.lib.analyzer.protocol.McUrlInfo;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads analyzer information: one line per URL, "DATABASE LANGUAGE URL" separated by blanks; empty lines and lines
 * starting with # are skipped. The result has one entry per database, in the order of first appearance.
 */
public final class McAnalyzerResultReader {

	private static final McAnalyzerResultReader INSTANCE = new McAnalyzerResultReader();

	private McAnalyzerResultReader() {
	}

	public static McAnalyzerResultReader getInstance() {
		return INSTANCE;
	}

	public MiList<McAnalyzerInfo> readResult(final File file) throws IOException {
		return readResult(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	public MiList<McAnalyzerInfo> readResult(final String text) throws IOException {
		final Map<String, List<McUrlInfo>> urls = new LinkedHashMap<>();
		// Counts every raw line, skipped ones included, so the number in an error message matches
		// the line in the text.
		int lineNumber = 0;
		for(final String rawLine : text.split("\r?\n")) {
			lineNumber++;
			final String line = rawLine.trim();
			if(line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			// The limit of 3 leaves the URL as the whole rest of the line, so it may contain
			// blanks; a line with only two words throws.
			final String[] parts = line.split("\\s+", 3);
			if(parts.length != 3) {
				throw new IOException("Invalid analyzer information in line " + lineNumber + ": " + line);
			}
			// Databases are grouped by their exact, case-sensitive text.
			urls.computeIfAbsent(parts[0], d -> new ArrayList<>()).add(new McUrlInfo(parts[1], parts[2]));
		}
		final MiList<McAnalyzerInfo> result = McTypeSafe.createArrayList();
		for(final Map.Entry<String, List<McUrlInfo>> entry : urls.entrySet()) {
			result.add(new McAnalyzerInfo(entry.getKey(), entry.getValue()));
		}
		return result;
	}
}
