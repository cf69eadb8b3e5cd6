/*
 * Collects the URIs of an existing configuration file from up to two places, first the platform
 * configuration area and then the install folder's configuration folder, through one shared
 * instance.
 */
package com.zalralix.eclipse.core.file;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.File;
import java.net.URI;

/**
 * Finds configuration files: first in the configuration area, then in the install folder's
 * "configuration" folder.
 */
public final class McConfigurationFileUtil {

	private static final McConfigurationFileUtil INSTANCE = new McConfigurationFileUtil();

	private McConfigurationFileUtil() {
	}

	public static McConfigurationFileUtil get() {
		return INSTANCE;
	}

	public MiList<URI> getUriToConfigurationFile(final String fileName) {
		final MiList<URI> uris = McTypeSafe.createArrayList();
		addIfExists(uris, McPlatformUtil.getConfigurationLocation(), fileName);
		final MiOpt<File> install = McPlatformUtil.getInstallLocation();
		if (install.isDefined()) {
			final File candidate = new File(new File(install.get(), "configuration"), fileName);
			// The same URI is not listed twice, which would happen if the configuration area were
			// the install folder's configuration folder.
			if (candidate.isFile() && !uris.contains(candidate.toURI())) {
				uris.add(candidate.toURI());
			}
		}
		return uris;
	}

	private static void addIfExists(final MiList<URI> uris, final MiOpt<File> folder, final String fileName) {
		if (folder.isDefined()) {
			final File candidate = new File(folder.get(), fileName);
			// Only an existing regular file counts; a missing file or a folder with that name adds
			// nothing.
			if (candidate.isFile()) {
				uris.add(candidate.toURI());
			}
		}
	}
}
