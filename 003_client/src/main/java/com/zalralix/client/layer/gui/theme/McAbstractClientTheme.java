/*
 * Builds a default visual theme for the client's SWT widgets from the workbench display. The
 * constructor creates fonts, gradient stops, sizes and divider colors once. The apply* methods
 * then push them onto labels, tab items, sash forms, composites and styled text. Every Font and
 * Color the constructor creates with new is recorded so dispose() can release it, while system
 * fonts and colors are borrowed from the display and not recorded. If the display is already
 * disposed, the constructor sets nothing, so fields stay null or zero and the apply methods pass
 * those values on.
 */
package com.zalralix.client.layer.gui.theme;

import com.zalralix.ui.theme.McGradientSpecification;
import com.zalralix.ui.theme.MiGradientSpecification;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.sashform.McSashForm;
import com.zalralix.widgets.tabs.PTabFolder;
import com.zalralix.widgets.tabs.PTabItem;
import com.zalralix.widgets.util.McDefaultWidgetTheme;
import com.zalralix.widgets.util.MiWidgetTheme;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public abstract class McAbstractClientTheme implements MiClientTheme, MiClientTheme.MiDetailedThemeSettings {

	//internal structures
	private final MiList<Resource> resourcesForDisposal = McTypeSafe.createArrayList();

	// global settings
	private Font bannerFont = null;
	/**
	 * Two colors with one percentage follow CLabel's gradient rule that the percentages array has
	 * one entry fewer than the colors array.
	 */
	private final Color[] bannerBackgrounds = new Color[2];
	/**
	 * A single stop of 100 spreads the transition from the first to the second color over the full
	 * extent.
	 */
	private final int[] bannerPercentages = new int[1];
	private boolean bannerVerticalGradient = false;
	private Color bannerForegroundColor = null;
	/**
	 * Height in pixels that applyBannerSettings forces onto the label's bounds.
	 */
	private int bannerHeight = 0;

	private final Color[] selectedTabBackgrounds = new Color[2];
	private final int[] selectedTabPercentages = new int[1];
	private boolean selectedTabVerticalGradient = false;
	private Color selectedTabForegroundColor = null;
	private Image defaultTabImage = null;
	private Font unselectedTabFont = null;
	private Font selectedTabFont = null;
	private boolean useSimpleTabs = false;
	private int dashboardDividerSize = 0;
	private Color dashboardDividerColor = null;
	private int regularDividerSize = 0;
	private Color regularDividerColor = null;
	private Color generalBackgroundColor = null;
	private Color styledTextSourceForeground;
	private Color styledTextSourceBackground;
	private int styledTextSourceFontStyle;
	private Font styledTextSourceGeneralFont;

	private MiWidgetTheme defaultWidgetTheme;

	/**
	 * Public so callers can size sashes without an instance; getHorizontalSashDefaultSize returns
	 * the same value.
	 */
	public static final int HORIZONTAL_SASH_DEFAULT_SIZE = 5;
	private static final int VERTICAL_SASH_DEFAULT_SIZE = 12;
	private static final int ACTION_SPACING_DEFAULT_SIZE = 3;
	private static final int NORMAL_PANE_BORDER_THICKNESS = 2;
	private static final int COMPACT_PANE_BORDER_THICKNESS = 0;

	public McAbstractClientTheme() {
		// Needs a running workbench, because every default below is created on its display.
		Display display = PlatformUI.getWorkbench().getDisplay();
		if (!display.isDisposed()) {
			// Only the first FontData entry is used, so the banner font copies the system font's
			// name and height.
			FontData systemFontData = display.getSystemFont().getFontData()[0];
			String systemFontName = systemFontData.getName();
			int systemFontHeight = systemFontData.getHeight();
			int systemFontStyle = systemFontData.getStyle();

			// OR-ing with SWT.BOLD keeps any existing style bits, such as italic, and adds bold.
			bannerFont = new Font(display, systemFontName, systemFontHeight, systemFontStyle | SWT.BOLD);
			resourcesForDisposal.add(bannerFont);

			bannerBackgrounds[0] = new Color(display, 220, 220, 220);
			resourcesForDisposal.add(bannerBackgrounds[0]);
			// System color owned by the display, so it is not added to the disposal list.
			bannerBackgrounds[1] = display.getSystemColor(SWT.COLOR_WHITE);
			bannerPercentages[0] = 100;
			bannerVerticalGradient = true;

			bannerForegroundColor = display.getSystemColor(SWT.COLOR_BLACK);
			bannerHeight = 25;

			selectedTabBackgrounds[0] = new Color(display, 200, 200, 200);
			resourcesForDisposal.add(selectedTabBackgrounds[0]);
			// Reuses the banner's first Color object rather than creating another, so it is
			// released once through the banner entry; disposing it affects both gradients.
			selectedTabBackgrounds[1] = bannerBackgrounds[0];
			selectedTabPercentages[0] = 100;
			selectedTabVerticalGradient = true;

			selectedTabForegroundColor = display.getSystemColor(SWT.COLOR_BLACK);
			// Both tab fonts share the display's system font, which is why neither is registered
			// for disposal.
			unselectedTabFont = display.getSystemFont();
			selectedTabFont = display.getSystemFont();
			useSimpleTabs = false;
			defaultTabImage = null;
			// Dashboard dividers reuse the vertical sash size (12), while regular dividers reuse
			// the action spacing (3).
			dashboardDividerSize = VERTICAL_SASH_DEFAULT_SIZE;
			regularDividerSize = ACTION_SPACING_DEFAULT_SIZE;
			dashboardDividerColor = new Color(display, 240, 245, 250);
			resourcesForDisposal.add(dashboardDividerColor);

			regularDividerColor = new Color(display, 235, 240, 245);
			resourcesForDisposal.add(regularDividerColor);

			styledTextSourceBackground = null;
			styledTextSourceForeground = null;
			styledTextSourceFontStyle = SWT.NONE;
			// The monospaced source font is chosen by operating system.
			if (Platform.getOS().equals(Platform.OS_MACOSX)) {
				styledTextSourceGeneralFont = new Font(display, "Monaco", 9, SWT.NONE);
			} else {
				styledTextSourceGeneralFont = new Font(display, "Courier New", 8, SWT.NONE);
			}
			resourcesForDisposal.add(styledTextSourceGeneralFont);

			generalBackgroundColor = display.getSystemColor(SWT.COLOR_WHITE);
			defaultWidgetTheme = new McDefaultWidgetTheme();
		}
	}

	// MiClientTheme

	// lifecycle
	@Override
	public void dispose() {
		// The null and isDisposed checks make a second dispose() call harmless.
		for (Resource resource : resourcesForDisposal) {
			if ((resource != null) && (!resource.isDisposed())) {
				resource.dispose();
			}
		}
	}

	@Override
	public Font getBannerFont() {
		return bannerFont;
	}

	@Override
	public MiGradientSpecification getBannerGradientSpec() {
		// Builds a new specification from the current banner arrays on each call.
		return new McGradientSpecification(bannerBackgrounds, bannerPercentages, bannerVerticalGradient);
	}

	@Override
	public CLabel applyBannerSettings(CLabel cLabel) {
		// Keeps the label's x, y and width and replaces only the height.
		Rectangle bounds = cLabel.getBounds();
		bounds.height = bannerHeight;
		cLabel.setBounds(bounds);

		MiGradientSpecification gradientSpecification = getBannerGradientSpec();
		cLabel.setBackground(gradientSpecification.getGradientColors(), gradientSpecification.getGradientPercentages(), gradientSpecification.isVerticalGradient());

		cLabel.setForeground(getBannerForegroundColor());
		cLabel.setFont(getBannerFont());
		return cLabel;
	}

	@Override
	public Color getBannerForegroundColor() {
		return bannerForegroundColor;
	}

	@Override
	public Color getSelectedTabForeground() {
		return selectedTabForegroundColor;
	}

	@Override
	public MiGradientSpecification getSelectedTabGradientSpec() {
		return new McGradientSpecification(selectedTabBackgrounds, selectedTabPercentages, selectedTabVerticalGradient);
	}

	@Override
	public Font getSelectedTabFont() {
		return selectedTabFont;
	}

	@Override
	public Font getUnSelectedTabFont() {
		return unselectedTabFont;
	}

	@Override
	public boolean useSimpleTabs() {
		return useSimpleTabs;
	}

	@Override
	public Image getDefaultTabImage() {
		return this.defaultTabImage;
	}

	public void setDefaultTabImage(Image defaultTabImg) {
		this.defaultTabImage = defaultTabImg;
	}

	@Override
	public PTabItem applyTabSettings(PTabItem tabItem) {
		// Sets null unless setDefaultTabImage was called first, since the constructor leaves the
		// default image null.
		tabItem.setImage(getDefaultTabImage());
		return tabItem;
	}

	@Override
	public Color getDashBoardDividerColor() {
		return dashboardDividerColor;
	}

	@Override
	public int getDashBoardDividerSize() {
		return dashboardDividerSize;
	}

	@Override
	public int getRegularDividerSize() {
		return regularDividerSize;
	}

	@Override
	public Color getRegularDividerSizeColor() {
		return regularDividerColor;
	}

	@Override
	public McSashForm applyHorizontalDividerSettings(McSashForm sashForm) {
		// Horizontal dividers get 5 pixels and vertical ones 12, so the two orientations differ
		// visibly.
		sashForm.setSashWidth(HORIZONTAL_SASH_DEFAULT_SIZE);
		return sashForm;
	}

	@Override
	public McSashForm applyVerticalDividerSettings(McSashForm sashForm) {
		sashForm.setSashWidth(VERTICAL_SASH_DEFAULT_SIZE);
		return sashForm;
	}

	@Override
	public Composite applyStandardColors(Composite composite) {
		composite.setBackground(generalBackgroundColor);
		return composite;
	}

	@Override
	public Composite applyFormElementBaseColors(Composite formElementComposite) {
		// All four composite-specific color methods delegate here, so they share the single
		// general background color.
		return applyStandardColors(formElementComposite);
	}

	@Override
	public Composite applyTopLevelPaneColors(Composite composite) {
		return applyStandardColors(composite);
	}

	@Override
	public Composite applyColumnCompositeColors(Composite composite) {
		return applyStandardColors(composite);
	}

	@Override
	public Composite applyRowCompositeColors(Composite composite) {
		return applyStandardColors(composite);
	}

	@Override
	public void applyActionSpacing(PTabFolder tabFolder) {
		tabFolder.setActionsSpacing(ACTION_SPACING_DEFAULT_SIZE);
	}

	@Override
	public void applyBorderLayoutManager(Composite focusBorderComposite, boolean isPaneCompacted) {
		FillLayout layoutManager = new FillLayout();
		// Goes through the getters, so a subclass overriding them changes the margin; for example,
		// compact gives a margin of 0 and normal gives 2 pixels on every side.
		int thickness = isPaneCompacted ? getCompactPaneBorderThickness() : getNormalPaneBorderThickness();
		layoutManager.marginHeight = thickness;
		layoutManager.marginWidth = thickness;
		focusBorderComposite.setLayout(layoutManager);
	}

	@Override
	public MiClientTheme.MiDetailedThemeSettings getDetailedThemeSettings() {
		// This object implements both interfaces, so the detailed settings are the theme itself.
		return this;
	}

	// MiDetailedThemeSettings
	@Override
	public void applySourceTextStyle(StyledText styledText) {
		// One range from 0 to the current text length styles the whole text present at call time;
		// null foreground or background in a StyleRange leaves the widget's own color in place.
		StyleRange[] styleRanges = new StyleRange[1];
		styleRanges[0] = new StyleRange(
				0,
				styledText.getText().length(),
				getStyledTextSourceForeground(),
				getStyledTextSourceBackground(),
				styledTextSourceFontStyle);
		styledText.setStyleRanges(styleRanges);
		// The font is set on the widget as a whole, not per range, so it covers text added later.
		styledText.setFont(styledTextSourceGeneralFont);
	}

	public Color getStyledTextSourceForeground() {
		return styledTextSourceForeground;
	}

	public void setStyledTextSourceForeground(Color styledTextSourceForeground) {
		this.styledTextSourceForeground = styledTextSourceForeground;
	}

	// Miscellaneous theme information --------------------------------------------------------------
	public Color getStyledTextSourceBackground() {
		return styledTextSourceBackground;
	}

	public void setStyledTextSourceBackground(Color styledTextSourceBackground) {
		this.styledTextSourceBackground = styledTextSourceBackground;
	}

	@Override
	public MiWidgetTheme getWidgetTheme() {
		return defaultWidgetTheme;
	}

	@Override
	public int getHorizontalSashDefaultSize() {
		// Matches the width applyHorizontalDividerSettings sets.
		return HORIZONTAL_SASH_DEFAULT_SIZE;
	}

	@Override
	public int getNormalPaneBorderThickness() {
		return NORMAL_PANE_BORDER_THICKNESS;
	}

	@Override
	public int getCompactPaneBorderThickness() {
		return COMPACT_PANE_BORDER_THICKNESS;
	}

}
