/*
 * Stores metadata entries as a Java properties file named metadata.properties under a location and
 * its subfolders. load reads the whole file into a sorted map. save rewrites the file by writing a
 * temporary file and moving it over the target. Without a location, load returns an empty map and
 * save does nothing.
 */
package com.zalralix.metadata;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the entries in a properties file in the location's subfolder; without a location nothing
 * is kept.
 */
public final class McMetadataFileSystemPersistenceService implements MiMetadataPersistenceService {

	private static final Logger logger = LoggerFactory.getLogger(McMetadataFileSystemPersistenceService.class);

	static final String FILE_NAME = "metadata.properties";

	private final MiOpt<File> file;

	private McMetadataFileSystemPersistenceService(final MiOpt<File> file) {
		this.file = file;
	}

	public static MiMetadataPersistenceService create(final MiOpt<File> location, final String... subfolders) {
		// Keeps the empty option, so load gives no entries and save returns at once.
		if (location.isNone()) {
			return new McMetadataFileSystemPersistenceService(location);
		}
		File folder = location.get();
		// Each subfolder nests inside the previous one, e.g. location "/home/u" with "app",
		// "client" gives "/home/u/app/client/metadata.properties".
		for (final String subfolder : subfolders) {
			folder = new File(folder, subfolder);
		}
		return new McMetadataFileSystemPersistenceService(com.zalralix.util.McOpt.opt(new File(folder, FILE_NAME)));
	}

	/**
	 * A missing or unreadable file gives no entries.
	 */
	@Override
	public Map<String, String> load() {
		final Map<String, String> entries = new TreeMap<String, String>();
		if (this.file.isDefined() && this.file.get().isFile()) {
			final Properties properties = new Properties();
			try (InputStream in = Files.newInputStream(this.file.get().toPath())) {
				properties.load(in);
			} catch (final IOException e) {
				// A read failure is only logged; whatever was loaded before the failure is still
				// copied and returned.
				logger.warn("Cannot read metadata from {}: {}", this.file.get(), e.toString());
			}
			// stringPropertyNames keeps only entries whose key and value are strings.
			for (final String name : properties.stringPropertyNames()) {
				entries.put(name, properties.getProperty(name));
			}
		}
		return entries;
	}

	@Override
	public void save(final Map<String, String> entries) {
		if (this.file.isNone()) {
			return;
		}
		final File target = this.file.get();
		final Properties properties = new Properties();
		properties.putAll(entries);
		try {
			// Creates any missing parent folders before the first save.
			Files.createDirectories(target.getParentFile().toPath());
			// Writes a sibling temporary file first, so a failed write leaves the previous file in
			// place.
			final File temporary = new File(target.getParentFile(), FILE_NAME + ".tmp");
			try (OutputStream out = Files.newOutputStream(temporary.toPath())) {
				properties.store(out, null);
			}
			// REPLACE_EXISTING lets the move overwrite the file from an earlier save.
			Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException e) {
			// Unlike load, a failed save is raised to the caller as an error.
			throw McError.create("Cannot write metadata to " + target, e);
		}
	}
}
