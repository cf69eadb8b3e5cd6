/*
 * Public entry point for preferences, either defaults or parsed from a reader, each delegating
 * directly to MPreferencesImpl with the ini file and text source.
 */
package com.zalralix.api.preferences;

import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.client.local.MText;

import java.io.IOException;
import java.io.Reader;

public class MPreferencesFactory {
	public static MPreferences createDefault(MZalralixIni iniFile, MText mtext) {
		return MPreferencesImpl.createDefault(iniFile, mtext);
	}

	public static MPreferences parse(Reader reader, MZalralixIni iniFile, MText mtext) throws IOException {
		return MPreferencesImpl.parse(reader, iniFile, mtext);
	}
}
