/*
 * Keeps one manager per display in a static map and hands out SWT colors, fonts and images cached
 * by their description, so equal requests get the same object. A manager is made on the first
 * request for its display. At that point it registers a dispose hook on the display that frees
 * every cached resource and drops the map entry. The static map is guarded by its own lock, and
 * each manager's caches by the manager itself.
 */
package com.zalralix.ui.resources;

import com.zalralix.ui.attributes.McFontDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;

/**
 * Shares colors, fonts and images per display: each is created once on first use and disposed
 * with its display. Callers must not dispose what they get here.
 */
public final class McResourceManager {

	private static final Map<Display, McResourceManager> MANAGERS = new HashMap<>();

	private final Display display;
	private final Map<RGB, Color> colors = new HashMap<>();
	private final Map<McFontDescriptor, Font> fonts = new HashMap<>();
	private final Map<ImageDescriptor, Image> images = new HashMap<>();

	private McResourceManager(final Display display) {
		this.display = display;
	}

	public static McResourceManager getInstance() {
		// Uses the default display, which SWT creates on first call if none exists yet.
		return getInstance(Display.getDefault());
	}

	public static McResourceManager getInstance(final Display display) {
		synchronized (MANAGERS) {
			McResourceManager manager = MANAGERS.get(display);
			if (manager == null) {
				manager = new McResourceManager(display);
				MANAGERS.put(display, manager);
				final McResourceManager created = manager;
				// Without this hook the static map would keep the display and every cached
				// resource after the display is gone.
				display.disposeExec(created::dispose);
			}
			return manager;
		}
	}

	public synchronized Color getColor(final RGB rgb) {
		return this.colors.computeIfAbsent(rgb, key -> new Color(this.display, key));
	}

	/**
	 * Builds an RGB key, so getColor(255, 0, 0) called twice gives the same Color object.
	 */
	public Color getColor(final int red, final int green, final int blue) {
		return getColor(new RGB(red, green, blue));
	}

	/**
	 * A color of the display itself, e.g. SWT.COLOR_WHITE.
	 */
	public Color getSystemColor(final int swtColorId) {
		// System colors belong to the display and are not cached here, so dispose never frees
		// them.
		return this.display.getSystemColor(swtColorId);
	}

	public synchronized Font getFont(final McFontDescriptor descriptor) {
		return this.fonts.computeIfAbsent(descriptor, key -> new Font(this.display, key.getFontData()));
	}

	/**
	 * Null when the descriptor gives no image.
	 */
	public synchronized Image getImage(final ImageDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		// Only non-null images are cached: a descriptor that yields no image is tried again on
		// each call.
		Image image = this.images.get(descriptor);
		if (image == null) {
			image = descriptor.createImage(false, this.display);
			if (image != null) {
				this.images.put(descriptor, image);
			}
		}
		return image;
	}

	private synchronized void dispose() {
		disposeAll(this.colors);
		disposeAll(this.fonts);
		disposeAll(this.images);
		synchronized (MANAGERS) {
			MANAGERS.remove(this.display);
		}
	}

	private static void disposeAll(final Map<?, ? extends Resource> resources) {
		for (final Resource resource : resources.values()) {
			resource.dispose();
		}
		resources.clear();
	}
}
