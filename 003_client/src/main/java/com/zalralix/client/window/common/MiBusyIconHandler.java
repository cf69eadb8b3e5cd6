/*
 * Callback receiving each image the busy icon manager wants shown.
 */
package com.zalralix.client.window.common;

import org.eclipse.swt.graphics.Image;

public interface MiBusyIconHandler {
	void imageChanged(Image img);
}
