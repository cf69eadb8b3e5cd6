/*
 * Copies every JVM system property into an About group. Each key is the product plus "." plus the
 * property name, and the name is the line's title.
 */
package com.zalralix.util.platform;

import java.util.Properties;
import java.util.TreeSet;

import com.zalralix.util.McText;

public final class McJavaVMAboutInformation {

	private McJavaVMAboutInformation() {
	}

	/**
	 * Adds the system properties of the Java VM, sorted by name.
	 */
	public static void addJavaVMSystemProperties(final McProductAboutInformation information) {
		final Properties properties = System.getProperties();
		// The group's insertion order keeps this sorted order when printed.
		for (final String name : new TreeSet<>(properties.stringPropertyNames())) {
			information.addKeyValueTitle(information.getProduct() + "." + name, properties.getProperty(name), McText.text(name));
		}
	}
}
