package com.zalralix.api.preferences;

import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.client.local.MText;

import java.io.IOException;
import java.io.Reader;

/**
 * Static entry points that pass straight through to MPreferencesImpl, so callers see only
 * MPreferences.
 */
public class MPreferencesFactory {
	public static MPreferences createDefault(MZalralixIni iniFile, MText mutex) {
		return MPreferencesImpl.createDefault(iniFile, mutex);
	}

	public static MPreferences parse(Reader reader, MZalralixIni iniFile, MText mutex) throws IOException {
		return MPreferencesImpl.parse(reader, iniFile, mutex);
	}
}
