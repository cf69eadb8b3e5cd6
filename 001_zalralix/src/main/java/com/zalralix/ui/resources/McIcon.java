/*
 * Wraps an optional image descriptor as an icon: a null descriptor makes the icon undefined. get()
 * turns the descriptor into an image cached by the resource manager of the default display.
 * getImageDescriptor() gives JFace's missing-image descriptor instead of null, so that method
 * never returns null.
 */
package com.zalralix.ui.resources;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class McIcon implements MiIcon {

	private final ImageDescriptor descriptor;

	/**
	 * The undefined icon.
	 */
	public McIcon() {
		this(null);
	}

	public McIcon(final ImageDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	/**
	 * The shared image of the descriptor on the default display; null for no descriptor.
	 */
	public static Image getImage(final ImageDescriptor descriptor) {
		return McResourceManager.getInstance().getImage(descriptor);
	}

	@Override
	public boolean isDefined() {
		return this.descriptor != null;
	}

	@Override
	public Image get() {
		return getImage(this.descriptor);
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return this.descriptor != null ? this.descriptor : ImageDescriptor.getMissingImageDescriptor();
	}

	@Override
	public String toString() {
		return "McIcon[" + this.descriptor + "]";
	}
}
