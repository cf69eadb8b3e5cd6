package com.zalralix.ui.resources;

import com.zalralix.util.MiKey;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.osgi.framework.Bundle;

/**
 * Finds icons by name. A name is a file path, or the name of an image in the "icons" folder of
 * the client bundle (or of the class path), with or without its extension.
 */
public final class McResourceFactory {

	public static final String ICON_BUNDLE_ID = "com.zalralix.client";
	private static final String ICON_FOLDER = "icons/";
	private static final String[] EXTENSIONS = { "", ".png", ".gif", ".jpg", ".bmp", ".ico" };

	private static final McResourceFactory INSTANCE = new McResourceFactory();

	private McResourceFactory() {
	}

	public static McResourceFactory getInstance() {
		return INSTANCE;
	}

	public MiIcon createIcon(final MiKey name) {
		if (name == null || !name.isDefined()) {
			return new McIcon();
		}
		final URL url = find(name.asString());
		return url == null ? new McIcon() : new McIcon(ImageDescriptor.createFromURL(url));
	}

	private static URL find(final String name) {
		final File file = new File(name);
		if (file.isAbsolute() && file.isFile()) {
			try {
				return file.toURI().toURL();
			} catch (final MalformedURLException e) {
				return null;
			}
		}
		final Bundle bundle = Platform.isRunning() ? Platform.getBundle(ICON_BUNDLE_ID) : null;
		for (final String extension : EXTENSIONS) {
			final String path = ICON_FOLDER + name + extension;
			final URL url = bundle != null ? FileLocator.find(bundle, new Path(path), null)
					: McResourceFactory.class.getClassLoader().getResource(path);
			if (url != null) {
				return url;
			}
		}
		return null;
	}
}
