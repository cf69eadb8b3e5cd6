/*
 * Loads the product window icons once, on first request, and keeps them in a static array. They
 * stay there until dispose() frees them and clears the field, after which the next request loads
 * them again.
 */
package com.zalralix.ui.resources;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The window icons of the product (its "windowImages" property, in all sizes given).
 */
public final class McShellIcons {

	private static Image[] icons;

	private McShellIcons() {
	}

	public static synchronized Image[] getIcons() {
		if (icons == null) {
			icons = loadIcons();
		}
		// Returns a copy, so callers can't change the cached array; the images in it stay shared
		// and are freed only by dispose().
		return icons.clone();
	}

	public static synchronized void dispose() {
		if (icons != null) {
			for (final Image icon : icons) {
				icon.dispose();
			}
			icons = null;
		}
	}

	private static Image[] loadIcons() {
		final List<Image> images = new ArrayList<>();
		final IProduct product = Platform.getProduct();
		// With no product, or no such property, the result is an empty array.
		final String windowImages = product == null ? null : product.getProperty("windowImages");
		if (windowImages != null) {
			// E.g. "icons/a16.png, icons/a32.png" gives two paths, each trimmed and looked up in
			// the product's defining bundle; paths not found are skipped.
			for (final String path : windowImages.split(",")) {
				final java.net.URL url = FileLocator.find(product.getDefiningBundle(), new Path(path.trim()), null);
				if (url != null) {
					final Image image = ImageDescriptor.createFromURL(url).createImage(false, Display.getDefault());
					if (image != null) {
						images.add(image);
					}
				}
			}
		}
		return images.toArray(new Image[0]);
	}
}
