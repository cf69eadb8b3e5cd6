package com.zalralix.widgets.browser.providedwidgets;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.ui.MiBrowserWidgetContent;

/**
 * The browser widgets that plug-ins provide, through extension point {@value #EXTENSION_POINT}:
 * elements "widget" with the "source" a browser pane names and the content "class".
 */
public final class McProvidedWidgetsManager {

	public static final String EXTENSION_POINT = "com.zalralix.widgets.providedwidgets";

	private static final Logger logger = LoggerFactory.getLogger(McProvidedWidgetsManager.class);

	private McProvidedWidgetsManager() {
	}

	/** A new content of the widget provided for the source; none when no plug-in provides it. */
	public static MiOpt<MiBrowserWidgetContent> getWidget(final MiKey source) {
		if (!Platform.isRunning()) {
			return McOpt.none();
		}
		for (final IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if (source.isLike(element.getAttribute("source"))) {
				try {
					return McOpt.opt((MiBrowserWidgetContent) element.createExecutableExtension("class"));
				} catch (final CoreException e) {
					logger.error("Cannot create the browser widget {}", source.asString(), e);
				}
			}
		}
		return McOpt.none();
	}
}
