package com.zalralix.api.env.macini;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Reads the server's Zalralix.ini: "[Block]" headings (ignored: keys are flat), "Key=Value"
 * settings, and comment lines starting with ';' or '#'.
 */
public final class MZalralixIniParser {
	private MZalralixIniParser() {
	}

	public static MZalralixIni parse(final Reader in) throws IOException {
		final MZalralixIni ini = MZalralixIni.create();
		final BufferedReader r = new BufferedReader(in);
		String line;
		while ((line = r.readLine()) != null) {
			final String t = line.trim();
			if (t.isEmpty() || t.startsWith(";") || t.startsWith("#") || t.startsWith("[")) {
				continue;
			}
			final int eq = t.indexOf('=');
			if (eq > 0) {
				ini.addConfigurationSetting(t.substring(0, eq).trim(), t.substring(eq + 1).trim());
			}
		}
		return ini;
	}
}
