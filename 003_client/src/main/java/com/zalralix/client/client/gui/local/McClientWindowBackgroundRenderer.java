/*
 * Paints a two-colour gradient as a composite's background image. The colours and direction come
 * first from the current theme's branding and can then be overridden by contributions to an
 * extension point. The constructor settles these once per instance. After that, each
 * refreshBackgroundImage call rebuilds a one-pixel strip at the composite's current size and swaps
 * it in. The composite ends up owning its background image, which is freed on replacement or
 * disposal.
 */
package com.zalralix.client.client.gui.local;

import com.zalralix.client.common.extensionpoint.McExtensionPointUtils;
import com.zalralix.lib.themes.McThemeManager;
import com.zalralix.lib.themes.MiTheme;
import com.zalralix.ui.resources.McResourceManager;
import com.zalralix.util.MiOpt;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * Takes care of progressive gradient background rendering on composites
 * This uses the extension point com.zalralix.client.window.gradientBackground
 */
class McClientWindowBackgroundRenderer {

	// configuration parameters
	private static final String BACKGROUND_EXTENSION_POINT_ID = "com.zalralix.client.window.gradientBackground"; //$NON-NLS-1$
	private static final String BACKGROUND_ELEMENT = "background"; //$NON-NLS-1$
	private static final String GRADIENT_ELEMENT = "gradient"; //$NON-NLS-1$
	private static final String COLOR_1_ATTRIBUTE = "color1"; //$NON-NLS-1$
	private static final String COLOR_2_ATTRIBUTE = "color2"; //$NON-NLS-1$
	private static final String VERTICAL_GRADIENT_DIRECTION_ATTRIBUTE = "vertical_direction"; //$NON-NLS-1$

	// cache properties for the image we are creating
	private Color color1;
	private Color color2;
	private boolean verticalGradientDirection;

	/**
	 * Starts from the branding theme's gradient start and end colours and its vertical flag. Each
	 * value is then replaced only by an attribute that parses successfully, so a contribution that
	 * sets only color2 leaves the theme's color1 and direction in place.
	 */
	McClientWindowBackgroundRenderer() {
		// set default values
		final MiTheme.MiBrandingTheme brandingTheme = McThemeManager.getInstance().getCurrentTheme().getBranding();
		this.color1 = McResourceManager.getInstance().getColor(brandingTheme.getBackgroundGradientStart());
		this.color2 = McResourceManager.getInstance().getColor(brandingTheme.getBackgroundGradientEnd());
		this.verticalGradientDirection = brandingTheme.isVertical();
		final IExtensionRegistry extenstionRegistry = Platform.getExtensionRegistry();
		// Every "gradient" child of every "background" element is applied in registry order. With
		// two contributions that both set color1, the one read last wins for that attribute.
		for (final IConfigurationElement configurationElement : extenstionRegistry.getConfigurationElementsFor(BACKGROUND_EXTENSION_POINT_ID)) {
			final String elementName = configurationElement.getName();
			if (BACKGROUND_ELEMENT.equals(elementName)) {
				for (final IConfigurationElement innerConfigurationElement : configurationElement.getChildren()) {
					final String innerElementName = innerConfigurationElement.getName();
					if (GRADIENT_ELEMENT.equals(innerElementName)) {
						final MiOpt<RGB> rgb1 = McExtensionPointUtils.parseRgbAttribute(innerConfigurationElement, COLOR_1_ATTRIBUTE);
						if (rgb1.isDefined()) {
							this.color1 = McResourceManager.getInstance().getColor(rgb1.get());
						}
						final MiOpt<RGB> rgb2 = McExtensionPointUtils.parseRgbAttribute(innerConfigurationElement, COLOR_2_ATTRIBUTE);
						if (rgb2.isDefined()) {
							this.color2 = McResourceManager.getInstance().getColor(rgb2.get());
						}
						final MiOpt<Boolean> verticalgrad = McExtensionPointUtils.parseBooleanAttribute(innerConfigurationElement,
								VERTICAL_GRADIENT_DIRECTION_ATTRIBUTE);
						if (verticalgrad.isDefined()) {
							this.verticalGradientDirection = verticalgrad.get();
						}
					}
				}
			}
		}
	}

	void refreshBackgroundImage(Composite composite) {
		final Rectangle clientArea = composite.getClientArea();
		// An empty client area, as seen while minimized or before layout, leaves the current image
		// untouched.
		if (clientArea.width > 0 && clientArea.height > 0) {
			final Image oldBackgroundImage = composite.getBackgroundImage();
			// Only a one-pixel strip is drawn, and SWT tiles a background image across the
			// control. A vertical gradient over an 800x600 client area gives a 1x600 image
			// repeated across the width; a horizontal one gives 800x1 repeated downward.
			final int width = verticalGradientDirection ? 1 : clientArea.width;
			final int height = verticalGradientDirection ? clientArea.height : 1;
			final Image newBackgroundImage = new Image(composite.getDisplay(), width, height);
			// An existing background image is taken to mean the listener is already attached. It
			// is therefore added only on the first refresh, so repeated resizes do not stack
			// listeners. The listener frees whichever image is current when the composite goes
			// away.
			if (oldBackgroundImage == null) {
				composite.addDisposeListener(e -> {
					final Image lastBackgroundImage = composite.getBackgroundImage();
					if (lastBackgroundImage != null && !lastBackgroundImage.isDisposed())
						lastBackgroundImage.dispose();
				});
			}
			final GC gc = new GC(newBackgroundImage);
			gc.setForeground(color1);
			gc.setBackground(color2);
			gc.fillGradientRectangle(clientArea.x, clientArea.y, width, height, verticalGradientDirection);
			// change image
			composite.setBackgroundImage(newBackgroundImage);
			composite.update();
			// clean up
			gc.dispose();
			// The previous image is disposed only after the new one is installed, so the composite
			// never holds a disposed image.
			if (oldBackgroundImage != null)
				oldBackgroundImage.dispose();
		}
	}

}
