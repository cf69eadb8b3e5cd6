/*
 * Interface for the client look and feel. Its apply methods take a banner label, tab item, sash
 * form, composite or styled text, and most return a value of the type they receive. Its getters
 * expose the detailed settings, the widget theme and the default horizontal sash size.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.ui.theme.MiGradientSpecification;
import com.zalralix.widgets.sashform.McSashForm;
import com.zalralix.widgets.tabs.PTabFolder;
import com.zalralix.widgets.tabs.PTabItem;
import com.zalralix.widgets.util.MiWidgetTheme;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Controls the look of the different parts of the application (Banner, Detail etc.)
 */
public interface MiClientTheme {

	void dispose();

	CLabel applyBannerSettings(CLabel banner);

	PTabItem applyTabSettings(PTabItem item);

	McSashForm applyVerticalDividerSettings(McSashForm form);

	McSashForm applyHorizontalDividerSettings(McSashForm form);

	Composite applyStandardColors(Composite parent);

	Composite applyFormElementBaseColors(Composite parent);

	Composite applyTopLevelPaneColors(Composite pane);

	Composite applyRowCompositeColors(Composite parent);

	void applyActionSpacing(PTabFolder folder);

	Composite applyColumnCompositeColors(Composite parent);

	void applyBorderLayoutManager(Composite parent, boolean isPaneCompacted);

	void applySourceTextStyle(StyledText sourceText);

	MiClientTheme.MiDetailedThemeSettings getDetailedThemeSettings();

	MiWidgetTheme getWidgetTheme();

	int getHorizontalSashDefaultSize();

	/**
	 * Raw look values for banners, tabs, dividers and pane borders: fonts, colors, gradient
	 * specifications, a default tab image, divider sizes, and normal and compact pane border
	 * thicknesses.
	 */
	public interface MiDetailedThemeSettings {

		Font getBannerFont();

		MiGradientSpecification getBannerGradientSpec();

		Color getBannerForegroundColor();

		Color getSelectedTabForeground();

		MiGradientSpecification getSelectedTabGradientSpec();

		Font getSelectedTabFont();

		Font getUnSelectedTabFont();

		boolean useSimpleTabs();

		Image getDefaultTabImage();

		int getDashBoardDividerSize();

		int getRegularDividerSize();

		Color getDashBoardDividerColor();

		Color getRegularDividerSizeColor();

		int getNormalPaneBorderThickness();

		int getCompactPaneBorderThickness();

	}
}
