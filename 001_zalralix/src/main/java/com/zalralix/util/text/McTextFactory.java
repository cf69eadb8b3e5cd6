/*
 * Resolves keys to MiText on each call. term reads the client locale at call time and walks the
 * candidate locales from most specific down to the root. It loads each candidate's UTF-8 property
 * file once and caches the result, including absence. The first file holding the key wins; with
 * arguments its pattern is formatted by MessageFormat. A key found nowhere gives "!key!" and a
 * warning.
 */
package com.zalralix.util.text;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.configuration.McSystemProperty;
import com.zalralix.util.messages.McLocaleManager;
import com.zalralix.util.text.internal.MiPropertyText;

/**
 * Texts read from property files (UTF-8) named like a resource bundle: "a.b.src" is read from
 * "a/b/src.properties" and, per language, "a/b/src_da.properties". A key is looked up from the
 * client's most specific locale to the default file.
 */
public final class McTextFactory {

	private static final Logger logger = LoggerFactory.getLogger(McTextFactory.class);

	/**
	 * Used only for its naming and candidate rules. The candidate list ends at the root locale and
	 * never falls back to the JVM default.
	 */
	private static final ResourceBundle.Control CONTROL = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

	private McTextFactory() {
	}

	/**
	 * The owner's class loader reads the files of the package named like "com.example.messages.src".
	 */
	public static MiTextFactory.MiLocalize property(final MiPropertyText owner, final String messagePackage) {
		// Each call makes a new instance with its own cache.
		return new McPropertyLocalize(owner.getClass().getClassLoader(), messagePackage);
	}

	private static final class McPropertyLocalize implements MiTextFactory.MiLocalize {

		private final ClassLoader classLoader;
		private final String baseName;
		/**
		 * An empty Optional records a missing or unreadable file, so it is not tried again.
		 * computeIfAbsent on the concurrent map loads each locale at most once across threads.
		 */
		private final Map<Locale, Optional<Properties>> files = new ConcurrentHashMap<>();

		McPropertyLocalize(final ClassLoader classLoader, final String baseName) {
			this.classLoader = classLoader;
			this.baseName = baseName;
		}

		@Override
		public MiText term(final String key, final Object... arguments) {
			final Locale locale = McLocaleManager.getClientLocale();
			// For da_DK the candidates are da_DK, da and then the root locale, whose file has no
			// suffix.
			final List<Locale> candidates = CONTROL.getCandidateLocales(this.baseName, locale);
			for (final Locale candidate : candidates) {
				final Optional<Properties> file = this.files.computeIfAbsent(candidate, this::load);
				if (file.isPresent() && file.get().containsKey(key)) {
					final String pattern = file.get().getProperty(key);
					// Without arguments the pattern is returned as stored, so quotes and braces
					// stay literal. With arguments, MessageFormat rules apply, where a single
					// quote escapes.
					final String text = arguments.length == 0 ? pattern : new MessageFormat(pattern, locale).format(arguments);
					// The property is read on every hit, so marking can change at run time; a hit
					// in the da file reads "[da] text", and one in the root file reads "[] text".
					return McText.text(isMarkedByLocale() ? "[" + candidate + "] " + text : text);
				}
			}
			if (logger.isWarnEnabled()) {
				logger.warn("No text for key '{}' in {} ({})", key, this.baseName, locale);
			}
			return McText.text("!" + key + "!");
		}

		private Optional<Properties> load(final Locale locale) {
			// e.g. base "a.b.src" with locale da gives "a/b/src_da.properties".
			final String resourceName = CONTROL.toResourceName(CONTROL.toBundleName(this.baseName, locale), "properties");
			try (InputStream stream = this.classLoader.getResourceAsStream(resourceName)) {
				if (stream == null) {
					return Optional.empty();
				}
				final Properties properties = new Properties();
				// A UTF-8 reader is used, where Properties.load(InputStream) would read
				// ISO-8859-1.
				try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
					properties.load(reader);
				}
				return Optional.of(properties);
			} catch (final IOException e) {
				// A read failure is cached as absent, the same as a missing file.
				logger.error("Could not read " + resourceName, e);
				return Optional.empty();
			}
		}

		private static boolean isMarkedByLocale() {
			return McSystemProperty.getBoolean(McSystemProperty.MARK_TEXT_BY_LOCALE).getElse(Boolean.FALSE).booleanValue();
		}
	}
}
