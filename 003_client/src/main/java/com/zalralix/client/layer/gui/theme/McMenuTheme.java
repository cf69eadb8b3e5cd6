/*
 * Holds menu colors for the normal, hover and selected states. Each state has top and bottom
 * colors and gradient start and end colors, each in a normal and a dark variant, plus a contrast
 * flag. Values come in by id through setColor and setValue, which map ids via MeColor and MeToggle
 * onto private setters; ids that map to nothing are ignored. propertyChange turns preference
 * events into those same calls using pluginId and themeId, then notifies the registered listeners.
 * Color getters return null until their value has been set.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.ui.style.McColorUtil;
import com.zalralix.ui.theme.MiMenuTheme;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

/**
 * Provides theme setting values for customizing a menu.
 */
public class McMenuTheme implements MiMenuTheme {

	/**
	 * Listeners called after every propertyChange. addChangeListener never adds null.
	 */
	private final MiList<MiChangeListener> listeners = McTypeSafe.createArrayList();

	/**
	 * Top and bottom color per state, and their dark* counterparts. All start null.
	 */
	private RGB normalTop;
	private RGB normalBottom;
	private RGB selectedTop;
	private RGB selectedBottom;
	private RGB hoverTop;
	private RGB hoverBottom;
	private RGB darkNormalTop;
	private RGB darkNormalBottom;
	private RGB darkSelectedTop;
	private RGB darkSelectedBottom;
	private RGB darkHoverTop;
	private RGB darkHoverBottom;

	/**
	 * Gradient start and end per state, in normal and dark variants, set only through setColor.
	 */
	private RGB normalGradientStart;
	private RGB normalGradientEnd;
	private RGB hoverGradientEnd;
	private RGB hoverGradientStart;
	private RGB selectedGradientStart;
	private RGB selectedGradientEnd;

	private RGB darkHoverGradientEnd;
	private RGB darkHoverGradientStart;
	private RGB darkSelectedGradientEnd;
	private RGB darkSelectedGradientStart;
	private RGB darkNormalGradientEnd;
	private RGB darkNormalGradientStart;
	/**
	 * Backs isMoreContrast and is set by the MENU_MORE_MENU_CONTRAST toggle. Nothing in this class
	 * uses it to choose between the dark* and normal colors.
	 */
	private boolean dark = false;

	/**
	 * Read by propertyChange on each event to turn the raw event property into the id that MeColor
	 * and MeToggle recognize.
	 */
	private String pluginId;
	private String themeId;

	@Override
	public void setColor(final String id, final RGB value) {
		// An unknown id gives null and changes nothing. MeColor constants without a case below
		// also leave every field unchanged. The value is stored as given, null included.
		final MeColor color = MeColor.get(id);
		if (color != null) {
			switch (color) {
			case MENU_NORMAL_TOP:
				setNormalTop(value);
				break;
			case MENU_NORMAL_BOTTOM:
				setNormalBottom(value);
				break;
			case MENU_HOVER_TOP:
				setHoverTop(value);
				break;
			case MENU_HOVER_BOTTOM:
				setHoverBottom(value);
				break;
			case MENU_SELECTED_TOP:
				setSelectedTop(value);
				break;
			case MENU_SELECTED_BOTTOM:
				setSelectedBottom(value);
				break;
			case MENU_DARK_NORMAL_TOP:
				setDarkNormalTop(value);
				break;
			case MENU_DARK_NORMAL_BOTTOM:
				setDarkNormalBottom(value);
				break;
			case MENU_DARK_HOVER_TOP:
				setDarkHoverTop(value);
				break;
			case MENU_DARK_HOVER_BOTTOM:
				setDarkHoverBottom(value);
				break;
			case MENU_DARK_SELECTED_TOP:
				setDarkSelectedTop(value);
				break;
			case MENU_DARK_SELECTED_BOTTOM:
				setDarkSelectedBottom(value);
				break;
			case MENU_NORMAL_GRADIENT_START:
				setNormalGradientStart(value);
				break;
			case MENU_NORMAL_GRADIENT_END:
				setNormalGradientEnd(value);
				break;
			case MENU_SELECTED_GRADIENT_START:
				setSelectedGradientStart(value);
				break;
			case MENU_SELECTED_GRADIENT_END:
				setSelectedGradientEnd(value);
				break;
			case MENU_HOVER_GRADIENT_START:
				setHoverGradientStart(value);
				break;
			case MENU_HOVER_GRADIENT_END:
				setHoverGradientEnd(value);
				break;
			case MENU_DARK_NORMAL_GRADIENT_START:
				setDarkNormalGradientStart(value);
				break;
			case MENU_DARK_NORMAL_GRADIENT_END:
				setDarkNormalGradientEnd(value);
				break;
			case MENU_DARK_SELECTED_GRADIENT_START:
				setDarkSelectedGradientStart(value);
				break;
			case MENU_DARK_SELECTED_GRADIENT_END:
				setDarkSelectedGradientEnd(value);
				break;
			case MENU_DARK_HOVER_GRADIENT_START:
				setDarkHoverGradientStart(value);
				break;
			case MENU_DARK_HOVER_GRADIENT_END:
				setDarkHoverGradientEnd(value);
				break;
			}
		}
	}

	@Override
	public void setValue(final String id, final Object newValue) {
		// Only MENU_MORE_MENU_CONTRAST is handled. The value goes through toString and
		// parseBoolean, so Boolean.TRUE or "TRUE" gives true and any other text gives false. A
		// null newValue throws NullPointerException.
		final MeToggle meProperty = MeToggle.get(id);
		if (meProperty != null) {
			switch (meProperty) {
			case MENU_MORE_MENU_CONTRAST:
				setMoreContrast(Boolean.parseBoolean(newValue.toString()));
				break;
			}
		}

	}

	/**
	 * Setters stay private, so outside code can change colors only through setColor, setValue or
	 * propertyChange.
	 */
	private void setSelectedGradientStart(final RGB value) {
		this.selectedGradientStart = value;
	}

	private void setDarkHoverGradientEnd(final RGB value) {
		this.darkHoverGradientEnd = value;
	}

	private void setDarkHoverGradientStart(final RGB value) {
		this.darkHoverGradientStart = value;
	}

	private void setDarkSelectedGradientEnd(final RGB value) {
		this.darkSelectedGradientEnd = value;
	}

	private void setDarkSelectedGradientStart(final RGB value) {
		this.darkSelectedGradientStart = value;
	}

	private void setDarkNormalGradientEnd(final RGB value) {
		this.darkNormalGradientEnd = value;
	}

	private void setDarkNormalGradientStart(final RGB value) {
		this.darkNormalGradientStart = value;
	}

	private void setHoverGradientEnd(final RGB value) {
		this.hoverGradientEnd = value;
	}

	private void setHoverGradientStart(final RGB value) {
		this.hoverGradientStart = value;
	}

	private void setSelectedGradientEnd(final RGB value) {
		this.selectedGradientEnd = value;
	}

	private void setNormalTop(final RGB normalTop) {
		this.normalTop = normalTop;
	}

	private void setNormalBottom(final RGB normalBottom) {
		this.normalBottom = normalBottom;
	}

	private void setSelectedTop(final RGB selectedTop) {
		this.selectedTop = selectedTop;
	}

	private void setSelectedBottom(final RGB selectedBottom) {
		this.selectedBottom = selectedBottom;
	}

	private void setHoverTop(final RGB hoverTop) {
		this.hoverTop = hoverTop;
	}

	private void setHoverBottom(final RGB hoverBottom) {
		this.hoverBottom = hoverBottom;
	}

	public RGB getDarkNormalTop() {
		return this.darkNormalTop;
	}

	private void setDarkNormalTop(final RGB darkNormalTop) {
		this.darkNormalTop = darkNormalTop;
	}

	public RGB getDarkNormalBottom() {
		return this.darkNormalBottom;
	}

	private void setDarkNormalBottom(final RGB darkNormalBottom) {
		this.darkNormalBottom = darkNormalBottom;
	}

	public RGB getDarkSelectedTop() {
		return this.darkSelectedTop;
	}

	private void setDarkSelectedTop(final RGB darkSelectedTop) {
		this.darkSelectedTop = darkSelectedTop;
	}

	public RGB getDarkSelectedBottom() {
		return this.darkSelectedBottom;
	}

	private void setDarkSelectedBottom(final RGB darkSelectedBottom) {
		this.darkSelectedBottom = darkSelectedBottom;
	}

	public RGB getDarkHoverTop() {
		return this.darkHoverTop;
	}

	private void setDarkHoverTop(final RGB darkHoverTop) {
		this.darkHoverTop = darkHoverTop;
	}

	public RGB getDarkHoverBottom() {
		return this.darkHoverBottom;
	}

	private void setDarkHoverBottom(final RGB darkHoverBottom) {
		this.darkHoverBottom = darkHoverBottom;
	}

	public boolean isMoreContrast() {
		return this.dark;
	}

	private void setMoreContrast(final boolean hasMoreContrast) {
		this.dark = hasMoreContrast;
	}

	public RGB getNormalTop() {
		return this.normalTop;
	}

	public RGB getNormalBottom() {
		return this.normalBottom;
	}

	public RGB getSelectedTop() {
		return this.selectedTop;
	}

	public RGB getSelectedBottom() {
		return this.selectedBottom;
	}

	public RGB getHoverTop() {
		return this.hoverTop;
	}

	public RGB getHoverBottom() {
		return this.hoverBottom;
	}

	public RGB getNormalGradientStart() {
		return this.normalGradientStart;
	}

	public RGB getNormalGradientEnd() {
		return this.normalGradientEnd;
	}

	private void setNormalGradientStart(final RGB normalGradientStart) {
		this.normalGradientStart = normalGradientStart;
	}

	private void setNormalGradientEnd(final RGB normalGradientEnd) {
		this.normalGradientEnd = normalGradientEnd;
	}

	public RGB getSelectedGradientStart() {
		return this.selectedGradientStart;
	}

	public RGB getSelectedGradientEnd() {
		return this.selectedGradientEnd;
	}

	public RGB getHoverGradientEnd() {
		return this.hoverGradientEnd;
	}

	public RGB getHoverGradientStart() {
		return this.hoverGradientStart;
	}

	public RGB getDarkNormalGradientStart() {
		return this.darkNormalGradientStart;
	}

	public RGB getDarkNormalGradientEnd() {
		return this.darkNormalGradientEnd;
	}

	public RGB getDarkSelectedGradientStart() {
		return this.darkSelectedGradientStart;
	}

	public RGB getDarkSelectedGradientEnd() {
		return this.darkSelectedGradientEnd;
	}

	public RGB getDarkHoverGradientEnd() {
		return this.darkHoverGradientEnd;
	}

	public RGB getDarkHoverGradientStart() {
		return this.darkHoverGradientStart;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		// The event's property key is combined with pluginId and themeId before it is matched
		// against the toggle and color enums.
		final String property = McColorUtil.getProperty(event.getProperty(), this.pluginId, this.themeId);
		final Object newValue = event.getNewValue();

		// The two checks are independent, so a key known to both enums would update both.
		if (MeToggle.get(property) != null) {
			setValue(property, event.getNewValue());
		}

		if (MeColor.get(property) != null) {
			setColor(property, McColorUtil.asRGB(newValue));
		}

		// Listeners run after every event, even when the property matched neither enum. A call to
		// changed() therefore does not prove that a value changed.
		for (final MiChangeListener listener : this.listeners) {
			listener.changed();
		}
	}

	@Override
	public void addChangeListener(final MiChangeListener changeListener) {
		// Null listeners are dropped here, so the notification loop never meets one.
		if (changeListener != null) {
			this.listeners.add(changeListener);
		}
	}

	@Override
	public void removeChangeListener(final MiChangeListener changeListener) {
		this.listeners.removeTS(changeListener);
	}

	@Override
	public void setPluginId(final String pluginId) {
		this.pluginId = pluginId;
	}

	@Override
	public void setThemeId(final String themeId) {
		this.themeId = themeId;
	}

}
