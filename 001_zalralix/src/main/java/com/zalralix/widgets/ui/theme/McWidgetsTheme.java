/*
 * Keeps a theme's colours, ratios and strings in three concurrent maps keyed by id. An id that was
 * never set falls back to its enum constant's default colour, to 0 or to the empty string.
 * Creating an instance registers it with the style manager, so the newest instance is the one the
 * widgets read. propertyChange updates the colour whose id matches the changed property.
 */
package com.zalralix.widgets.ui.theme;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

import com.zalralix.ui.style.McColorUtil;
import com.zalralix.widgets.util.McStyleManager;

/**
 * The widgets' part of a client theme. The client makes one for its current theme; the newest one
 * is the one the widgets draw with.
 */
public class McWidgetsTheme implements MiWidgetsTheme {

	private final Map<String, RGB> colors = new ConcurrentHashMap<>();
	private final Map<String, Double> data = new ConcurrentHashMap<>();
	private final Map<String, String> strings = new ConcurrentHashMap<>();

	public McWidgetsTheme() {
		McStyleManager.getInstance().setWidgetsTheme(this);
	}

	@Override
	public void setColor(final String id, final RGB value) {
		// ConcurrentHashMap rejects null, so the value must not be null.
		this.colors.put(id, value);
	}

	@Override
	public void setData(final String id, final double value) {
		this.data.put(id, Double.valueOf(value));
	}

	@Override
	public void setString(final String id, final String value) {
		this.strings.put(id, value);
	}

	@Override
	public RGB getColor(final MeColor color) {
		return this.colors.getOrDefault(color.getId(), color.getDefault());
	}

	@Override
	public double getData(final MeRatio ratio) {
		return this.data.getOrDefault(ratio.getId(), Double.valueOf(0)).doubleValue();
	}

	@Override
	public String getString(final MeString string) {
		return this.strings.getOrDefault(string.getId(), "");
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		for (final MeColor color : MeColor.values()) {
			if (color.getId().equals(event.getProperty())) {
				// A new value that asRGB cannot turn into a colour leaves the colour unchanged.
				final RGB value = McColorUtil.asRGB(event.getNewValue());
				if (value != null) {
					setColor(color.getId(), value);
				}
			}
		}
	}
}
