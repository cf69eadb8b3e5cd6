/*
 * Supplies the client's product name and version, read from a properties file in the client
 * bundle. Loading the class runs a static block that registers a callback for the debug version
 * dump and records the version once for the debug summary dump, so both dumps get their data only
 * after this class has loaded.
 */
package com.zalralix.client.main.local;

import com.zalralix.api.messages.McApiText;
import com.zalralix.client.McClientPluginInfo;
import com.zalralix.client.MiClientPluginInfo;
import com.zalralix.equinox.McBundleFileUtil;
import com.zalralix.util.McText;
import com.zalralix.util.MiText;
import com.zalralix.util.debug.McDebugSummaryDump;
import com.zalralix.util.debug.McDebugVersionInformationDump;
import com.zalralix.util.messages.McUtilText;
import com.zalralix.util.platform.McProductVersionInformation;

import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class McClientResources {

	private static final Logger logger = LoggerFactory.getLogger(McClientResources.class);

	static {
		// Provide version information to the debug version dump
		McDebugVersionInformationDump.setDebugEnvironmentDump(new McDebugVersionInformationDump.MiDebugVersionInformationDump() {

			@Override
			public String getVersionInformation(final String indentation, final String indentationDelta) {
				// Ignores the indentation arguments and re-reads the properties file on each call.
				final McProductVersionInformation productVersionInformation = getProductVersionInformation(McText.empty());
				return productVersionInformation.getVersionNumber();
			}
		});
		// Client version to debug summary dump
		final McProductVersionInformation productInformation = getProductVersionInformation(McText.empty());
		if (productInformation != null) {
			McDebugSummaryDump.setClientVersion(productInformation.getVersionNumber());
		}
	}

	public static McProductVersionInformation getProductVersionInformation(final MiText nameExtension) {
		final IPath versionPath = new Path("resources/client/version.properties");
		String versionNumber;
		try {
			final MiClientPluginInfo pluginInfo = McClientPluginInfo.getInstance();
			final PropertyResourceBundle bundle = McBundleFileUtil.getPropertyResourceBundle(pluginInfo.getBundle(), versionPath);
			// A missing bundle, file or key throws and is handled by the catch below.
			versionNumber = bundle.getObject("build.TPU.version.number").toString();
		} catch (final Exception e) {
			if (McClientResources.logger.isErrorEnabled()) {
				McClientResources.logger.error("Cannot read version resource", e);
			}
			// On failure the version becomes the not-applicable abbreviation, so callers still
			// receive an object.
			versionNumber = McUtilText.notApplicableAbbreviation().asString();
		}
		// The extension is appended to the client title; the static block passes empty text,
		// giving the plain title.
		final MiText extendedProductName = McApiText.zalralixClientTitle().concat(nameExtension);
		return new McProductVersionInformation(extendedProductName.asString(), versionNumber);
	}
}
