/*
 * Loads the animation schemes contributed to an Eclipse extension point into a static ordered map
 * keyed by scheme name, lets the user pick one in a combo, and stores the chosen name under
 * ANIMATION_SCHEME. The static getters read that stored name back, find the matching scheme's
 * configuration element and walk down named child elements to build wireframe or button-flash
 * specs. These specs read their attributes again on every getter call, falling back to 0 or black.
 * The map is filled by initializeAnimationSchemes, which the constructor calls, so every getter
 * returns none until it has run and the stored name matches a loaded scheme.
 */
package com.zalralix.client.common.preferences;

import static com.zalralix.client.McClientApplication.isTestMode;
import static com.zalralix.client.common.extensionpoint.McExtensionPointUtils.parseBooleanAttribute;
import static com.zalralix.client.common.extensionpoint.McExtensionPointUtils.parseIntAttribute;
import static com.zalralix.client.common.extensionpoint.McExtensionPointUtils.parseRgbAttribute;
import static com.zalralix.util.McKey.key;
import static com.zalralix.util.McOpt.none;
import static com.zalralix.util.McOpt.opt;

import com.zalralix.client.McClientApplication;
import com.zalralix.client.common.extensionpoint.McExtensionPointUtils;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.eclipse.ui.animation.MiButtonFlashAnimationSpec;
import com.zalralix.eclipse.ui.animation.MiWireframeAnimationSpec;
import com.zalralix.eclipse.ui.animation.MiWireframeAnimationSpec.MiMoveSpec;
import com.zalralix.eclipse.ui.animation.MiWireframeAnimationSpec.MiScaleTransitionSpec;
import com.zalralix.ui.style.McColor;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class McAnimationPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Public preference key under which the selected scheme's canonical name is stored and read
	 * back by getActiveScheme.
	 */
	public final static String ANIMATION_SCHEME = "animation_scheme";

	private final static String ANIMATION_SCHEMES_EXTENSION_POINT_ID = "com.zalralix.animation.schemes";

	// attribute and element names
	private final static String USE_RESTORE_BUTTON_AS_TARGET_AREA = "useRestoreButtonAsTargetArea";
	private final static String COLOR = "color";
	private final static String DELAY_BETWEEN_FLASHES = "delayBetweenFlashes";
	private final static String FLASH_DURATION = "flashDuration";
	private final static String NUMBER_OF_FLASHES = "numberOfFlashes";
	private final static String FLASH_RESTORE_BUTTON_ANIMATION = "flashRestoreButtonAnimation";
	private final static String HOLD_END = "holdEnd";
	private final static String HOLD_START = "holdStart";
	private final static String DURATION = "duration";
	private final static String FROM_SCALE = "fromScale";
	private final static String TO_SCALE = "toScale";
	private final static String END = "end";
	private final static String INITIAL_DELAY = "initialDelay";
	private final static String MOVE = "move";
	private final static String START = "start";
	private final static String REVEALED_PARTS = "revealedParts";
	private final static String NORMALIZED_PART = "normalizedPart";
	private final static String NORMALIZE_AFTER_MAXIMIZE = "normalizeAfterMaximize";
	private final static String REVEAL_MINIMIZED = "revealMinimized";
	private final static String NORMALIZE_AFTER_COMPACT = "normalizeAfterCompact";
	private final static String COMPACTING = "compacting";
	private final static String MINIMIZED_PARTS = "minimizedParts";
	private final static String MAXIMIZED_PART = "maximizedPart";
	private final static String WIREFRAME_ANIMATION = "wireframeAnimation";
	private final static String TITLE = "title";
	private final static String NAME = "name";
	private final static String TEST = "test";
	private final static String DEFAULT = "default";
	private final static String MINIMIZING = "minimizing";
	private final static String MAXIMIZING = "maximizing";

	/**
	 * Wrapper whose get() yields the JFace store used by this page; trySave persists it in
	 * performOk.
	 */
	private final McPreferenceStore preferenceStore = McClientApplication.getPreferenceStore();
	private ComboViewer animationSchemeCombo;

	/**
	 * Static, so the page instance and the static spec getters share one map. Insertion order
	 * follows the registry's order of elements, and this order decides the combo entries, the
	 * first-default lookup and the fallback selection.
	 */
	private final static MiMap<MiKey, McAnimationScheme> animationSchemes = McTypeSafe.createLinkedHashMap();

	/**
	 * The schemes are reloaded on every construction, so the map always reflects the registry at
	 * the time the page is opened.
	 */
	public McAnimationPreferencePage() {
		setPreferenceStore(preferenceStore.get());
		setDescription(McClientText.preferenceWorkspaceAnimation().asString());
		initializeAnimationSchemes();
	}

	/**
	 * Clears and refills the shared map. An element whose test attribute is true is kept only in
	 * test mode; a missing or unparseable test attribute counts as false. Two elements with the
	 * same name leave only the later one's scheme in the map, because put replaces the earlier
	 * value.
	 */
	static void initializeAnimationSchemes() {
		final IExtensionRegistry reg = Platform.getExtensionRegistry();
		final IConfigurationElement[] extensions = reg.getConfigurationElementsFor(ANIMATION_SCHEMES_EXTENSION_POINT_ID);

		animationSchemes.clear();

		for (IConfigurationElement element : extensions) {
			final MiOpt<Boolean> value = McExtensionPointUtils.parseBooleanAttribute(element, TEST);
			final boolean isTestOnly = value.isDefined() ? value.get() : false;
			if (isTestMode() || !isTestOnly) {
				animationSchemes.put(key(element.getAttribute(NAME)), new McAnimationScheme(element));
			}
		}
	}

	/**
	 * The page is a single column with no horizontal margin, so the scheme row lines up with the
	 * page edges.
	 */
	@Override
	protected Control createContents(Composite parent) {
		final Composite page = new Composite(parent, SWT.NONE);
		{
			final GridLayout layout = new GridLayout(1, false);
			layout.marginWidth = 0;
			page.setLayout(layout);
		}

		createSchemeControls(page);

		return page;
	}

	/**
	 * Builds the label and combo and picks the initial selection. It takes the stored name if it
	 * names a loaded scheme, otherwise the first scheme flagged default, otherwise the first
	 * scheme in map order. If the map is empty, nothing is selected.
	 */
	private void createSchemeControls(Composite parent) {
		final Composite schemeControls = new Composite(parent, SWT.NONE);
		{
			final GridLayout layout = new GridLayout(3, false);
			layout.marginWidth = 0;
			schemeControls.setLayout(layout);
		}

		final Label schemeLabel = new Label(schemeControls, SWT.NONE);
		schemeLabel.setText(McClientText.preferenceAnimationSchemeComboLabel().asString());

		animationSchemeCombo = new ComboViewer(schemeControls);
		// The combo holds canonical names, so the label provider turns each name back into the
		// scheme's title; a name with no loaded scheme is shown as is.
		animationSchemeCombo.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				final MiOpt<McAnimationScheme> optionalScheme = animationSchemes.getOptTS(key((String)element));
				if (optionalScheme.isDefined()) {
					return optionalScheme.get().getTitle().asString();
				} else {
					return (String)element;
				}
			}

		});
		animationSchemeCombo.setContentProvider(ArrayContentProvider.getInstance());
		// Feeding plain strings means selections and stored values are canonical names, matching
		// what getActiveScheme later looks up.
		animationSchemeCombo.setInput(getAnimationSchemeNamesAsStringArray());

		final GridData gridData = new GridData();
		gridData.widthHint = 150;
		gridData.horizontalAlignment = SWT.FILL;
		animationSchemeCombo.getCombo().setLayoutData(gridData);

		final MiKey animationSchemeFromPreferences = key(preferenceStore.get().getString(ANIMATION_SCHEME));
		// The stored name must be defined and also present in the map, so a name left over from a
		// scheme that is no longer contributed falls through to the default.
		if (animationSchemeFromPreferences.isDefined() && animationSchemes.containsKeyTS(animationSchemeFromPreferences)) {
			final String schemeName = animationSchemeFromPreferences.asCanonical();
			animationSchemeCombo.setSelection(new StructuredSelection(schemeName), true);
		} else {
			final MiKey defaultAnimationSchemeName = getDefaultAnimationSchemeName();
			if (defaultAnimationSchemeName.isDefined()) {
				final String schemeName = defaultAnimationSchemeName.asCanonical();
				animationSchemeCombo.setSelection(new StructuredSelection(schemeName), true);
			} else {
				// Only the first key is used; the break ends the loop after one selection.
				for (MiKey animationScheme : animationSchemes.keySet()) {
					final String schemeName = animationScheme.asCanonical();
					animationSchemeCombo.setSelection(new StructuredSelection(schemeName), true);
					break;
				}

			}
		}

	}

	/**
	 * One contributed scheme: its display title, its default flag and the element that the spec
	 * getters navigate.
	 */
	private static class McAnimationScheme {

		private final MiText title;
		private final boolean isDefault;
		private final IConfigurationElement configurationElement;

		public McAnimationScheme(IConfigurationElement configurationElement) {
			this.title = McText.text(configurationElement.getAttribute(TITLE));
			// Boolean.parseBoolean yields true only for "true", ignoring case, so a missing or
			// misspelled default attribute means not default.
			this.isDefault = Boolean.parseBoolean(configurationElement.getAttribute(DEFAULT));
			this.configurationElement = configurationElement;
		}

		public MiText getTitle() {
			return this.title;
		}

		public boolean isDefault() {
			return this.isDefault;
		}

		public IConfigurationElement getConfigurationElement() {
			return configurationElement;
		}

	}

	/**
	 * Canonical names in map order, used as the combo's input.
	 */
	private static String[] getAnimationSchemeNamesAsStringArray() {
		final MiList<String> names = McTypeSafe.createArrayList(animationSchemes.size());
		for (MiKey schemeName : animationSchemes.keySet()) {
			names.add(schemeName.asCanonical());
		}
		return names.toArray(new String[0]);
	}

	/**
	 * Writes the selected name only when the superclass accepts, then persists it; the result is
	 * whether the save succeeded.
	 */
	@Override
	public boolean performOk() {
		if (super.performOk()) {
			preferenceStore.get().setValue(ANIMATION_SCHEME, (String)((StructuredSelection)animationSchemeCombo.getSelection()).getFirstElement());
			return preferenceStore.trySave();
		} else {
			return false;
		}
	}

	/**
	 * Writes the selection into the store without the explicit save that performOk does.
	 */
	@Override
	protected void performApply() {
		super.performApply();
		preferenceStore.get().setValue(ANIMATION_SCHEME, (String)((StructuredSelection)animationSchemeCombo.getSelection()).getFirstElement());
	}

	@Override
	public void init(IWorkbench workbench) {}

	/**
	 * Selects and stores the first default scheme. If no scheme is flagged default, neither the
	 * combo nor the stored value changes.
	 */
	@Override
	protected void performDefaults() {
		final MiKey defaultAnimationSchemeName = getDefaultAnimationSchemeName();
		if (defaultAnimationSchemeName.isDefined()) {
			final String schemeName = defaultAnimationSchemeName.asCanonical();
			animationSchemeCombo.setSelection(new StructuredSelection(schemeName), true);
			preferenceStore.get().setValue(ANIMATION_SCHEME, schemeName);
		}
		super.performDefaults();
	}

	/**
	 * Returns the first scheme in map order whose default flag is set, or an undefined key when
	 * none is. With schemes a, b(default) and c(default), the result is b.
	 */
	static MiKey getDefaultAnimationSchemeName() {
		for (Map.Entry<MiKey, McAnimationScheme> scheme : animationSchemes.entrySetTS()) {
			if (scheme.getValue().isDefault()) {
				return scheme.getKey();
			}
		}
		return McKey.undefined();
	}

	/**
	 * Reads the active scheme's compacting element. The result is false when there is no active
	 * scheme, no compacting child, or no parseable useRestoreButtonAsTargetArea attribute.
	 */
	public static boolean isUseRestoreButtonAsTargetAreaForCompacting() {
		boolean isUseResoreButtonAsTargetArea = false;
		final MiOpt<IConfigurationElement> compactElementPtr = getConfigurationElement(getActiveScheme(), COMPACTING);
		if (compactElementPtr.isDefined()) {
			final MiOpt<Boolean> value = parseBooleanAttribute(compactElementPtr.get(), USE_RESTORE_BUTTON_AS_TARGET_AREA);
			isUseResoreButtonAsTargetArea = value.isDefined() ? value.get() : false;
		}
		return isUseResoreButtonAsTargetArea;
	}

	/**
	 * Each of these getters follows a fixed path of child names from the active scheme and wraps
	 * the final element. For example, the maximizing visible-part getter walks scheme, maximizing,
	 * maximizedPart, wireframeAnimation. A missing step anywhere propagates none to the end.
	 */
	public static MiOpt<MiWireframeAnimationSpec> getMinimizingWireframeAnimation() {
		return createWireframeSpec(getConfigurationElement(getConfigurationElement(getActiveScheme(), MINIMIZING), WIREFRAME_ANIMATION));
	}

	public static MiOpt<MiWireframeAnimationSpec> getMaximizingVisiblePartWireframeAnimation() {
		return createWireframeSpec(getConfigurationElement(getConfigurationElement(getConfigurationElement(getActiveScheme(), MAXIMIZING), MAXIMIZED_PART), WIREFRAME_ANIMATION));
	}

	public static MiOpt<MiWireframeAnimationSpec> getMaximizingHiddenPartsWireframeAnimation() {
		return createWireframeSpec(getConfigurationElement(getConfigurationElement(getConfigurationElement(getActiveScheme(), MAXIMIZING), MINIMIZED_PARTS), WIREFRAME_ANIMATION));
	}

	public static MiOpt<MiWireframeAnimationSpec> getCompactingWireframeAnimation() {
		return createWireframeSpec(getConfigurationElement(getConfigurationElement(getActiveScheme(), COMPACTING), WIREFRAME_ANIMATION));
	}

	public static MiOpt<MiWireframeAnimationSpec> getNormalizingAfterCompactingWireframeAnimation() {
		return createWireframeSpec(getConfigurationElement(getConfigurationElement(getActiveScheme(), NORMALIZE_AFTER_COMPACT), WIREFRAME_ANIMATION));
	}

	public static MiOpt<MiWireframeAnimationSpec> getRevealMinimizedWireframeAnimation() {
		return createWireframeSpec(getConfigurationElement(getConfigurationElement(getActiveScheme(), REVEAL_MINIMIZED), WIREFRAME_ANIMATION));
	}

	public static MiOpt<MiWireframeAnimationSpec> getNormalizingVisibleAfterMaximizingWireframeAnimation() {
		return createWireframeSpec(getConfigurationElement(getConfigurationElement(getConfigurationElement(getActiveScheme(), NORMALIZE_AFTER_MAXIMIZE), NORMALIZED_PART), WIREFRAME_ANIMATION));
	}

	public static MiOpt<MiWireframeAnimationSpec> getNormalizingRevealedPartAfterMaximizingWireframeAnimation() {
		return createWireframeSpec(getConfigurationElement(getConfigurationElement(getConfigurationElement(getActiveScheme(), NORMALIZE_AFTER_MAXIMIZE), REVEALED_PARTS), WIREFRAME_ANIMATION));
	}

	/**
	 * The flash getters work the same way, ending at the flashRestoreButtonAnimation child of
	 * compacting, maximizing or minimizing.
	 */
	public static MiOpt<MiButtonFlashAnimationSpec> getCompactingButtonFlashAnimation() {
		return createFlashButtonSpec(getConfigurationElement(getConfigurationElement(getActiveScheme(), COMPACTING), FLASH_RESTORE_BUTTON_ANIMATION));
	}

	public static MiOpt<MiButtonFlashAnimationSpec> getMaximizingButtonFlashAnimation() {
		return createFlashButtonSpec(getConfigurationElement(getConfigurationElement(getActiveScheme(), MAXIMIZING), FLASH_RESTORE_BUTTON_ANIMATION));
	}

	public static MiOpt<MiButtonFlashAnimationSpec> getMinimizingButtonFlashAnimation() {
		return createFlashButtonSpec(getConfigurationElement(getConfigurationElement(getActiveScheme(), MINIMIZING), FLASH_RESTORE_BUTTON_ANIMATION));
	}

	/**
	 * Reads the name from the application's store on each call instead of the page's field, so it
	 * works from static context. It returns none when the name is undefined or no loaded scheme
	 * has that name.
	 */
	private static MiOpt<IConfigurationElement> getActiveScheme() {
		final MiKey currentSchemeName = key(McClientApplication.getPreferenceStore().get().getString(ANIMATION_SCHEME));
		if (currentSchemeName.isDefined()) {
			final MiOpt<McAnimationScheme> optionalScheme = animationSchemes.getOptTS(currentSchemeName);
			if (optionalScheme.isDefined()) {
				return opt(optionalScheme.get().getConfigurationElement());
			}
		}
		return none();
	}

	/**
	 * Returns the first child with the given name. Later children with the same name are ignored,
	 * and a none parent or no match gives none.
	 */
	private static MiOpt<IConfigurationElement> getConfigurationElement(MiOpt<IConfigurationElement> parent, String elementName) {
		MiOpt<IConfigurationElement> element = none();
		if (parent.isDefined()) {
			final IConfigurationElement[] children = parent.get().getChildren(elementName);
			if (children.length > 0) {
				element = opt(children[0]);
			}
		}
		return element;
	}

	/**
	 * The wrapper keeps only the element, so each getter parses attributes afresh on every call
	 * and nothing is cached. getStart, getMove and getEnd unwrap the first start, move or end
	 * child directly, so they expect that child to exist. A missing initialDelay gives 0.
	 */
	private static MiOpt<MiWireframeAnimationSpec> createWireframeSpec(MiOpt<IConfigurationElement> wireframeElementPtr) {
		MiOpt<MiWireframeAnimationSpec> spec = none();
		if (wireframeElementPtr.isDefined()) {
			final IConfigurationElement wireframeElement = wireframeElementPtr.get();
			spec = opt(new MiWireframeAnimationSpec() {

				@Override
				public MiScaleTransitionSpec getStart() {
					return getScaleSpec(getConfigurationElement(wireframeElementPtr, START).get());
				}

				@Override
				public MiMoveSpec getMove() {
					return getMoveSpec(getConfigurationElement(wireframeElementPtr, MOVE).get());
				}

				@Override
				public int getInitialDelay() {
					final MiOpt<Integer> value = parseIntAttribute(wireframeElement, INITIAL_DELAY);
					return value.isDefined() ? value.get() : 0;
				}

				@Override
				public MiScaleTransitionSpec getEnd() {
					return getScaleSpec(getConfigurationElement(wireframeElementPtr, END).get());
				}

			});
		}
		return spec;
	}

	/**
	 * Scale transition backed by one element; a missing or unparseable toScale, fromScale or
	 * duration reads as 0.
	 */
	private static MiScaleTransitionSpec getScaleSpec(IConfigurationElement element) {
		return new MiScaleTransitionSpec() {

			@Override
			public int getToScale() {
				final MiOpt<Integer> value = parseIntAttribute(element, TO_SCALE);
				return value.isDefined() ? value.get() : 0;
			}

			@Override
			public int getFromScale() {
				final MiOpt<Integer> value = parseIntAttribute(element, FROM_SCALE);
				return value.isDefined() ? value.get() : 0;
			}

			@Override
			public int getDuration() {
				final MiOpt<Integer> value = parseIntAttribute(element, DURATION);
				return value.isDefined() ? value.get() : 0;
			}

		};
	}

	/**
	 * Move phase backed by one element; holdStart, holdEnd and duration each default to 0 when
	 * missing.
	 */
	private static MiMoveSpec getMoveSpec(IConfigurationElement element) {
		return new MiMoveSpec() {

			@Override
			public int getHoldStart() {
				final MiOpt<Integer> value = parseIntAttribute(element, HOLD_START);
				return value.isDefined() ? value.get() : 0;
			}

			@Override
			public int getHoldEnd() {
				final MiOpt<Integer> value = parseIntAttribute(element, HOLD_END);
				return value.isDefined() ? value.get() : 0;
			}

			@Override
			public int getDuration() {
				final MiOpt<Integer> value = parseIntAttribute(element, DURATION);
				return value.isDefined() ? value.get() : 0;
			}

		};
	}

	/**
	 * Flash spec whose counts and times default to 0 and whose colour defaults to black. The
	 * brightened colour is derived from getColor on each call.
	 */
	private static MiOpt<MiButtonFlashAnimationSpec> createFlashButtonSpec(MiOpt<IConfigurationElement> flashElementPtr) {
		MiOpt<MiButtonFlashAnimationSpec> buttonFlashAnimationSpec = none();
		if (flashElementPtr.isDefined()) {
			final IConfigurationElement flashElement = flashElementPtr.get();
			buttonFlashAnimationSpec = opt(new MiButtonFlashAnimationSpec() {

				@Override
				public int getNumberOfFlashes() {
					final MiOpt<Integer> value = parseIntAttribute(flashElement, NUMBER_OF_FLASHES);
					return value.isDefined() ? value.get() : 0;
				}

				@Override
				public int getInitialDelay() {
					final MiOpt<Integer> value = parseIntAttribute(flashElement, INITIAL_DELAY);
					return value.isDefined() ? value.get() : 0;
				}

				@Override
				public int getFlashDuration() {
					final MiOpt<Integer> value = parseIntAttribute(flashElement, FLASH_DURATION);
					return value.isDefined() ? value.get() : 0;
				}

				@Override
				public int getDelayBetweenFlashes() {
					final MiOpt<Integer> value = parseIntAttribute(flashElement, DELAY_BETWEEN_FLASHES);
					return value.isDefined() ? value.get() : 0;
				}

				@Override
				public RGB getColor() {
					final MiOpt<RGB> value = parseRgbAttribute(flashElement, COLOR);
					return value.isDefined() ? value.get() : new RGB(0, 0, 0);
				}

				@Override
				public RGB getBrightenedColor() {
					return createBrightenedColor(getColor());
				}

			});
		}
		return buttonFlashAnimationSpec;
	}

	/**
	 * Keeps hue and saturation and moves HSL lightness halfway toward 1. For example, 0.2 becomes
	 * 0.2 + 0.8 / 2 = 0.6, black's 0 becomes 0.5, and 1 stays 1.
	 */
	private static RGB createBrightenedColor(RGB dark) {
		final float[] hsl = McColor.rgbToHsl(dark);
		final float lightness = hsl[2];
		final float newLightness = lightness + (1 - lightness) / 2;
		return McColor.hslToRgb(hsl[0], hsl[1], newLightness);
	}

}
