/*
 * Supplies the shared MDML configuration. The initializer handed to McLazyReference finds
 * mdmlconfiguration.properties in the configuration area, loads it as a PropertyResourceBundle and
 * wraps it in McMdmlConfiguration. getInstance returns the value of that reference, and a missing
 * file or a read failure is reported as an McError.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.eclipse.core.file.McConfigurationFileUtil;
import com.zalralix.util.McLazyReference;
import com.zalralix.util.MiLazyReference;
import com.zalralix.util.MiReference;
import com.zalralix.util.errorhandling.McError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.util.Iterator;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public final class McMdmlConfigurator {
	public static final String MDML_CONFIGURATION_FILENAME = "mdmlconfiguration.properties";

	private McMdmlConfigurator() {
	}

	private static final MiLazyReference<MiMdmlConfiguration> INSTANCE =
		McLazyReference.create(new MiReference.MiInitializer<McMdmlConfiguration>() {
			@Override
			public McMdmlConfiguration initialize() {
				// Only the first URI returned is used; the File constructor requires it to be a
				// file URI.
				final Iterator<URI> fileIterator = McConfigurationFileUtil.get().getUriToConfigurationFile(MDML_CONFIGURATION_FILENAME).iterator();
				if(fileIterator.hasNext()) {
					final URI mdmlConfigurationFileLocation = fileIterator.next();
					final File mdmlConfigurationFile = new File(mdmlConfigurationFileLocation);

					ResourceBundle mdmlConfigurationBundle = readMdmlConfigurationBundle(mdmlConfigurationFile);
					return new McMdmlConfiguration(mdmlConfigurationBundle);
				}
				throw McError.create("MDML configuration file '" + MDML_CONFIGURATION_FILENAME + "' not found in configuration area");
			}

			private ResourceBundle readMdmlConfigurationBundle(File mdmlConfigurationFile) {
				try {
					// The finally closes the reader whether or not parsing succeeds; any
					// IOException from opening, parsing or closing is rethrown wrapped in McError.
					final Reader configurationFileReader = new BufferedReader(new FileReader(mdmlConfigurationFile));
					try {
						return new PropertyResourceBundle(configurationFileReader);
					} finally {
						configurationFileReader.close();
					}
				} catch(IOException e) {
					throw McError.create("Error reading MDML configuration file", e);
				}
			}
		});

	public static MiMdmlConfiguration getInstance() {
		return INSTANCE.get();
	}

}
