/*
 * Copies each environment variable of the process into an About group. Each key is the product
 * plus "." plus the variable name, and the name is the title.
 */
package com.zalralix.util.platform;

import java.util.Map;
import java.util.TreeMap;

import com.zalralix.util.McText;

public final class McSystemAboutInformation {

	private McSystemAboutInformation() {
	}

	/**
	 * Adds the environment variables of the process, sorted by name.
	 */
	public static void addSystemEnvironment(final McProductAboutInformation information) {
		// Copying into a TreeMap gives the sorted order.
		for (final Map.Entry<String, String> variable : new TreeMap<>(System.getenv()).entrySet()) {
			information.addKeyValueTitle(information.getProduct() + "." + variable.getKey(), variable.getValue(), McText.text(variable.getKey()));
		}
	}
}
