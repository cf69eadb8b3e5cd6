package com.zalralix.ui.resources;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * A named icon. An undefined icon has no image: get() gives null.
 */
public interface MiIcon {

	boolean isDefined();

	/**
	 * The shared image; the resource manager owns and disposes it.
	 */
	Image get();

	ImageDescriptor getImageDescriptor();
}
