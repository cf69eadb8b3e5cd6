/*
 * Loads a properties file found in a bundle (or its fragments) into a PropertyResourceBundle, and
 * reports a missing file as FileNotFoundException naming the path.
 */
package com.zalralix.equinox;

import java.io.IOException;
import java.io.InputStream;
import java.io.FileNotFoundException;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Bundle;

public final class McBundleFileUtil {

	private McBundleFileUtil() {
	}

	/**
	 * Reads a properties file from inside the bundle (or its fragments).
	 */
	public static PropertyResourceBundle getPropertyResourceBundle(final Bundle bundle, final IPath path) throws IOException {
		// The false argument tells FileLocator not to substitute variables such as $nl$ in the
		// path, so the path is looked up as written.
		final InputStream input = FileLocator.openStream(bundle, path, false);
		if (input == null) {
			throw new FileNotFoundException(path.toString());
		}
		// The PropertyResourceBundle constructor reads the whole stream, so the stream can be
		// closed as soon as the constructor returns.
		try (InputStream in = input) {
			return new PropertyResourceBundle(in);
		}
	}
}
