/*
 * Resolves layout values from a properties bundle by building dotted keys from name parts and
 * falling back from the most specific key to more general ones. It then parses the found text into
 * insets, margins, sizes, a column width or an anchoring strategy. Each typed getter calls
 * getMostSpecificPropertyValue, which drives the recursive fallback in
 * getMostSpecificPropertyValueWithContext, and every single attempt goes through lookup. The
 * bundle and the two platform strings do not change after construction and class loading.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.layout.McInsets;
import com.zalralix.util.layout.McMargins;
import com.zalralix.util.layout.McSizes;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiMargins;
import com.zalralix.util.layout.MiSizes;
import com.zalralix.util.typesafe.MiMap;

import java.util.Arrays;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class McMdmlConfigurationBundle {
	private static final Logger logger = LoggerFactory.getLogger(McMdmlConfigurationBundle.class);

	/**
	 * Read once at class loading; lookup inserts these as extra key segments, so a key a.b.x is
	 * also tried as a.b.OS.x and a.b.OS.WS.x.
	 */
	private static final String OPERATING_SYSTEM = Platform.getOS();
	private static final String WINDOW_SYSTEM = Platform.getWS();

	private final ResourceBundle bundle;

	public McMdmlConfigurationBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	/**
	 * Varargs helper for writing the optionalNameParts argument of the getters; it returns the
	 * array it is given.
	 */
	public static String[] namespace(String... strings) {
		return strings;
	}

	public MiInsets getInsetsPropertyValue(String[] optionalNameParts, String mandatoryNamePart) {
		String propertyValue = getMostSpecificPropertyValue(optionalNameParts, mandatoryNamePart);
		return McInsets.parseString(propertyValue);
	}

	public MiMargins getMarginsPropertyValue(String[] optionalNameParts, String mandatoryNamePart) {
		String propertyValue = getMostSpecificPropertyValue(optionalNameParts, mandatoryNamePart);
		return McMargins.parseString(propertyValue);
	}

	public MiSizes getSizesPropertyValue(String[] optionalNameParts, String mandatoryNamePart, MiMap<MiKey, MiSizes> namedSizes) {
		String propertyValue = getMostSpecificPropertyValue(optionalNameParts, mandatoryNamePart);
		return McSizes.fromString(propertyValue, namedSizes);
	}

	/**
	 * A value that names an entry of namedColumnSizes yields that entry; any other value must be a
	 * decimal integer, otherwise Integer.parseInt throws NumberFormatException.
	 */
	public Integer getColumnSizesPropertyValue(String[] optionalNameParts, String mandatoryNamePart, MiMap<MiKey, Integer> namedColumnSizes) {
		String propertyValue = getMostSpecificPropertyValue(optionalNameParts, mandatoryNamePart);
		MiKey keyString = McKey.key(propertyValue);
		if(namedColumnSizes.containsKeyTS(keyString)) {
			return namedColumnSizes.getTS(keyString);
		}
		return Integer.parseInt(propertyValue);
	}

	public MeAnchoringStrategy getAnchoringStrategyPropertyValue(String[] optionalNameParts, String mandatoryNamePart) {
		String propertyValue = getMostSpecificPropertyValue(optionalNameParts, mandatoryNamePart);
		return MeAnchoringStrategy.fromString(propertyValue);
	}

	/**
	 * Starts the fallback with the parts serving as both the current and the original parts and
	 * with no secondary parts. The result is trimmed, so spaces around a value in the properties
	 * file are ignored; the McError from the fallback propagates when no key matches.
	 */
	public String getMostSpecificPropertyValue(String[] optionalNameParts, String mandatoryNamePart) {
		String result = getMostSpecificPropertyValueWithContext(optionalNameParts, optionalNameParts, new String[0], mandatoryNamePart);
		return result.trim();
	}

	/**
	 * Each call tries optionalNameParts, then secondaryOptionalNameParts, then recurses with the
	 * parts generalised. For parts [form, block] and property x the keys tried are form.block.x,
	 * form.general.x, general.block.x, form.x, general.block.x, general.x, general.x and form.x,
	 * after which the parts are empty and an McError is thrown.
	 */
	private String getMostSpecificPropertyValueWithContext(String[] optionalNameParts, String[] originalNameParts,
			String[] secondaryOptionalNameParts, String mandatoryNamePart) {

		MiOpt<String> value = lookup(optionalNameParts, mandatoryNamePart);
		if(value.isDefined()) {
			return value.get();
		}
		if(secondaryOptionalNameParts.length > 0) {
			MiOpt<String> secondaryValue = lookup(secondaryOptionalNameParts, mandatoryNamePart);
			if(secondaryValue.isDefined()) {
				return secondaryValue.get();
			}
		}

		// generalIndex ends at the first position holding "general", or at the array length when
		// none does.
		if(optionalNameParts.length > 0) {
			int generalIndex;
			for(generalIndex = 0; generalIndex < optionalNameParts.length; generalIndex++) {
				if(optionalNameParts[generalIndex].equals("general"))
					break;
			}
			// A leading "general" means every part of this length has been generalised: drop the
			// last part, and keep the dropped level reachable through a secondary key whose
			// earlier parts are all "general".
			if(generalIndex == 0) {
				String[] modifiedOptionalNameParts = Arrays.copyOf(originalNameParts, optionalNameParts.length - 1);
				String[] generalLastNamePart = Arrays.copyOf(originalNameParts, originalNameParts.length);
				for(int namePartIndex = 0; namePartIndex < originalNameParts.length - 1; namePartIndex++) {
					generalLastNamePart[namePartIndex] = "general";
				}
				return getMostSpecificPropertyValueWithContext(modifiedOptionalNameParts, modifiedOptionalNameParts, generalLastNamePart, mandatoryNamePart);
			} else {
				// Otherwise the part just before the first "general", or the last part if there is
				// none, is replaced in the original parts, so generalisation moves from right to
				// left.
				String[] modifiedOptionalNameParts = Arrays.copyOf(originalNameParts, originalNameParts.length);
				modifiedOptionalNameParts[generalIndex - 1] = "general";
				return getMostSpecificPropertyValueWithContext(modifiedOptionalNameParts, originalNameParts, new String[0], mandatoryNamePart);
			}
		}
		throw McError.create("Cannot find MDML configuration for property: '" + mandatoryNamePart + "'");
	}

	private MiOpt<String> lookup(String[] nameParts, String mandatoryNamePart) {
		StringBuilder propertyName = new StringBuilder(50);
		// With no name parts the key gets the "general." prefix instead.
		if(nameParts.length > 0) {
			for(String optionalNamePart : nameParts) {
				propertyName.append(optionalNamePart).append('.');
			}
		} else {
			propertyName.append("general.");
		}
		StringBuilder operatingSystemPropertyName = new StringBuilder(propertyName)
		.append(OPERATING_SYSTEM)
		.append('.');
		StringBuilder windowSystemPropertyName = new StringBuilder(operatingSystemPropertyName)
		.append(WINDOW_SYSTEM)
		.append('.');

		final String propertyNameWithMandatoryPart = propertyName.append(mandatoryNamePart).toString();
		final String operatingSystemPropertyNameWithMandatoryPart = operatingSystemPropertyName.append(mandatoryNamePart).toString();
		final String windowSystemPropertyNameWithMandatoryPart = windowSystemPropertyName.append(mandatoryNamePart).toString();

		// Checked from most to least specific, so a window-system entry overrides an
		// operating-system entry, which overrides the plain one.
		if(bundle.containsKey(windowSystemPropertyNameWithMandatoryPart)) {
			if(logger.isDebugEnabled()) {
				logger.debug("found {}", windowSystemPropertyNameWithMandatoryPart);
			}
			return McOpt.opt(bundle.getString(windowSystemPropertyNameWithMandatoryPart));
		}
		if(bundle.containsKey(operatingSystemPropertyNameWithMandatoryPart)) {
			if(logger.isDebugEnabled()) {
				logger.debug("found {}", operatingSystemPropertyNameWithMandatoryPart);
			}
			return McOpt.opt(bundle.getString(operatingSystemPropertyNameWithMandatoryPart));
		}
		if(bundle.containsKey(propertyNameWithMandatoryPart)) {
			if(logger.isDebugEnabled()) {
				logger.debug("found {}", propertyNameWithMandatoryPart);
			}
			return McOpt.opt(bundle.getString(propertyNameWithMandatoryPart));
		}
		if(logger.isDebugEnabled()) {
			logger.debug("did not find: {} or os/ws specifics", propertyNameWithMandatoryPart);
		}
		return McOpt.none();
	}

	@Override
	public String toString() {
		return "McMdmlConfigurationBundle";
	}

}
