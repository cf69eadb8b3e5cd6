package com.zalralix.widgets.ui.theme;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;

/** The colours, ratios and texts of a client theme that the widgets draw with. */
public interface MiWidgetsTheme {

	enum MeColor {
		GENERAL_BACKGROUND("generalBackground", new RGB(255, 255, 255)),
		BORDER("widgetBorder", new RGB(171, 173, 179)),
		FOCUSED_BORDER("widgetFocusedBorder", new RGB(51, 153, 255)),
		MANDATORY_BORDER("widgetMandatoryBorder", new RGB(230, 140, 0)),
		INVALID_BORDER("widgetInvalidBorder", new RGB(220, 0, 0)),
		CLOSED_BACKGROUND("widgetClosedBackground", new RGB(240, 240, 240)),
		SHADOW_TITLE_FOREGROUND("widgetShadowTitleForeground", new RGB(150, 150, 150)),
		LINK_FOREGROUND("widgetLinkForeground", new RGB(0, 102, 204)),
		CHART_FOREGROUND("chartForeground", new RGB(70, 130, 180));

		private final String id;
		private final RGB defaultValue;

		MeColor(final String id, final RGB defaultValue) {
			this.id = id;
			this.defaultValue = defaultValue;
		}

		public String getId() {
			return this.id;
		}

		public RGB getDefault() {
			return this.defaultValue;
		}
	}

	enum MeRatio {
		/** The share of a chart's height its labels may take. */
		CHART_LABEL_RATIO("chartLabelRatio");

		private final String id;

		MeRatio(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}
	}

	enum MeString {
		/** The font the widgets use; empty for the system font. */
		FONT_NAME("widgetFontName");

		private final String id;

		MeString(final String id) {
			this.id = id;
		}

		public String getId() {
			return this.id;
		}
	}

	void setColor(String id, RGB value);

	void setData(String id, double value);

	void setString(String id, String value);

	RGB getColor(MeColor color);

	double getData(MeRatio ratio);

	String getString(MeString string);

	/** Takes a changed theme property (a colour id) or format preference. */
	void propertyChange(PropertyChangeEvent event);
}
