// Stand-in for WindowBuilder's ResourceManager (not served by Maven Central): only the members this project calls.
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * Images read from plug-in bundles, loaded once per bundle and path and shared; callers must not
 * dispose them.
 */
public class ResourceManager extends SWTResourceManager {

	private static final Map<String, Image> pluginImages = new HashMap<>();

	/**
	 * The image at the path inside the bundle, or null when the bundle or the file is missing or
	 * not an image.
	 */
	public static Image getPluginImage(String symbolicName, String path) {
		String key = symbolicName + '|' + path;
		Image image = pluginImages.get(key);
		if (image == null || image.isDisposed()) {
			image = loadImage(symbolicName, path);
			if (image != null) {
				pluginImages.put(key, image);
			}
		}
		return image;
	}

	private static Image loadImage(String symbolicName, String path) {
		Bundle bundle = Platform.getBundle(symbolicName);
		if (bundle == null) {
			return null;
		}
		URL url = FileLocator.find(bundle, new Path(path), null);
		if (url == null) {
			return null;
		}
		try (InputStream in = url.openStream()) {
			return new Image(Display.getCurrent(), in);
		} catch (IOException | SWTException e) {
			return null;
		}
	}
}
