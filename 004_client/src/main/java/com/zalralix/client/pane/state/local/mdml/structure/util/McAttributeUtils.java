/*
 * Turns raw attribute values read from layout definitions (strings, boxed Booleans and the Xe enum
 * types) into optional or resolved client values. Most methods follow one fallback pattern:
 * convert a candidate into an MiOpt, and if it is none, try the next candidate, usually specific
 * before general before a supplied default. The private resolveOpenOpt and resolveClosedOpt
 * helpers hold the open-mode logic that the public resolveClosedOpt overloads reuse. All methods
 * are static, and the only fields are the two angle constants, so calls can happen in any order.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.parsers.mdml.McMdmlParserUtility;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.client.pane.state.local.mdml.type.McMdmlTypeConversion;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeOpen;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.ui.style.MeOrientation;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.text.internal.McPlainText;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.widgets.models.MeGuiWidgetType;

import java.util.Arrays;
import java.util.Collections;

import jaxb.mdml.structure.XeCustomWidgetSource;
import jaxb.mdml.structure.XeGuiType;
import jaxb.mdml.structure.XeOrientation;
import jaxb.mdml.structure.XeSizeType;

public class McAttributeUtils {

	// Horizontal text orientation angle
	private static final double ANGLE_OF_HORIZONTAL_TEXT_ORIENTATION = 0.0;
	// Vertical text orientation angle
	private static final double ANGLE_OF_VERTICAL_TEXT_ORIENTATION = 90.0;

	private static MiOpt<MeMdmlTypeOpen> resolveOpenOpt(String openString) {
		return McMdmlTypeConversion.findOpenValueOpt(openString);
	}

	/**
	 * Falls back to the default string only when the primary string yields no value, so a
	 * recognised primary value always wins.
	 */
	private static MiOpt<MeMdmlTypeOpen> resolveOpenOpt(String openString, String defaultOpenString) {
		MiOpt<MeMdmlTypeOpen> openVal = resolveOpenOpt(openString);
		if (openVal.isDefined()) {
			return openVal;
		}
		return resolveOpenOpt(defaultOpenString);
	}

	/**
	 * Maps an open mode to whether the field is closed in the current mode. NEVER closes it in
	 * both modes, UPDATE closes it only while creating, and CREATE closes it only while not
	 * creating; any other value gives false. For example, UPDATE gives true when inCreate is true
	 * and false otherwise. A none input stays none so callers can fall back.
	 */
	private static MiOpt<Boolean> resolveClosedOpt(MiOpt<MeMdmlTypeOpen> openVal, boolean inCreate) {
		if (openVal.isNone()) {
			return McOpt.none();
		}
		final MeMdmlTypeOpen open = openVal.get();
		final Boolean isClosed = inCreate ? (open == MeMdmlTypeOpen.NEVER || open == MeMdmlTypeOpen.UPDATE) : (open == MeMdmlTypeOpen.NEVER || open == MeMdmlTypeOpen.CREATE);
		return McOpt.opt(isClosed);
	}

	public static MiOpt<Boolean> resolveClosedOpt(String openString, boolean inCreate) {
		final MiOpt<MeMdmlTypeOpen> openVal = resolveOpenOpt(openString);
		return resolveClosedOpt(openVal, inCreate);
	}

	/**
	 * Note the parameter order: the default string comes first and the open string second, while
	 * resolveOpenOpt takes them the other way round.
	 */
	public static MiOpt<Boolean> resolveClosedOpt(String defaultOpenString, String openString, boolean inCreate) {
		MiOpt<MeMdmlTypeOpen> openVal = resolveOpenOpt(openString, defaultOpenString);
		return resolveClosedOpt(openVal, inCreate);
	}

	/**
	 * The default is used only when the open string yields no open mode; a recognised mode wins
	 * even when it resolves to false.
	 */
	public static MiOpt<Boolean> resolveClosedOpt(MiOpt<Boolean> defaultClosed, String openString, boolean inCreate) {
		final MiOpt<MeMdmlTypeOpen> openVal = resolveOpenOpt(openString);
		final MiOpt<Boolean> isClosed = resolveClosedOpt(openVal, inCreate);
		if (isClosed.isDefined()) {
			return isClosed;
		}

		return defaultClosed;
	}

	/**
	 * Both strings are converted up front. The specific result then wins over the general one, and
	 * the default is used only when neither is recognised. For example, general NEVER with
	 * specific CREATE in create mode gives false, even though the general value alone would close
	 * the field.
	 */
	public static MiOpt<Boolean> resolveClosedOpt(MiOpt<Boolean> defaultClosed, String openStringGeneral, String openStringSpecific, boolean inCreate) {
		final MiOpt<MeMdmlTypeOpen> openValGeneral = resolveOpenOpt(openStringGeneral);
		final MiOpt<MeMdmlTypeOpen> openValSpecific = resolveOpenOpt(openStringSpecific);
		final MiOpt<Boolean> isClosedGeneral = resolveClosedOpt(openValGeneral, inCreate);
		final MiOpt<Boolean> isClosedSpecific = resolveClosedOpt(openValSpecific, inCreate);
		if (isClosedSpecific.isDefined()) {
			return isClosedSpecific;
		}
		if (isClosedGeneral.isDefined()) {
			return isClosedGeneral;
		}

		return defaultClosed;
	}

	/**
	 * Null becomes none; any non-null value is kept as is.
	 */
	public static MiOpt<Boolean> resolveBooleanObjOpt(Boolean boolVal) {
		if (boolVal != null) {
			return McOpt.opt(boolVal);
		}
		return McOpt.none();
	}

	public static MiOpt<Boolean> resolveBooleanObjOpt(MiOpt<Boolean> defaultBool, Boolean bool) {
		final MiOpt<Boolean> boolVal = resolveBooleanObjOpt(bool);
		if (boolVal.isDefined()) {
			return boolVal;
		}

		return defaultBool;
	}

	/**
	 * Unlike the two-argument overloads, this one takes the specific value first, then the general
	 * one, then the default; for example, (null, FALSE, default) gives FALSE.
	 */
	public static MiOpt<Boolean> resolveBooleanObjOpt(Boolean specificBool, Boolean generalBool, MiOpt<Boolean> defaultBool) {
		final MiOpt<Boolean> boolValGeneral = resolveBooleanObjOpt(generalBool);
		final MiOpt<Boolean> boolValSpecific = resolveBooleanObjOpt(specificBool);
		if (boolValSpecific.isDefined()) {
			return boolValSpecific;
		}
		if (boolValGeneral.isDefined()) {
			return boolValGeneral;
		}

		return defaultBool;
	}

	public static MiOpt<MiExpressionAttribute<McBooleanDataValue>> resolveExpressionOpt(String strVal) {
		final MiOpt<String> str = McOpt.opt(strVal);
		return McMdmlParserUtility.parseBooleanExpression(str);
	}

	/**
	 * Both expressions are parsed before either is checked, so the general one is parsed even when
	 * the specific one is used. The default is returned only when neither parse yields a value.
	 */
	public static MiOpt<MiExpressionAttribute<McBooleanDataValue>> resolveExpressionOpt(String specificExpr, String generalExpr,
			MiOpt<MiExpressionAttribute<McBooleanDataValue>> defaultBool) {
		final MiOpt<MiExpressionAttribute<McBooleanDataValue>> strValGeneral = resolveExpressionOpt(generalExpr);
		final MiOpt<MiExpressionAttribute<McBooleanDataValue>> strValSpecific = resolveExpressionOpt(specificExpr);
		if (strValSpecific.isDefined()) {
			return strValSpecific;
		}
		if (strValGeneral.isDefined()) {
			return strValGeneral;
		}

		return defaultBool;
	}

	/**
	 * Here the fallback is another nullable Boolean rather than an MiOpt, so the result is none
	 * only when both arguments are null.
	 */
	public static MiOpt<Boolean> resolveBooleanObjOpt(Boolean bool, Boolean defaultBool) {
		final MiOpt<Boolean> boolVal = resolveBooleanObjOpt(bool);
		if (boolVal.isDefined()) {
			return boolVal;
		}

		return resolveBooleanObjOpt(defaultBool);
	}

	/**
	 * Returns the primitive default when bool is null, so the result never depends on a null.
	 */
	public static boolean resolveBoolean(Boolean bool, boolean defaultBool) {
		final MiOpt<Boolean> boolVal = resolveBooleanObjOpt(bool);
		if (boolVal.isDefined()) {
			return boolVal.get();
		}

		return defaultBool;
	}

	public static MiOpt<MeSizeHint> resolveSizeOpt(XeSizeType size) {
		return McMdmlTypeConversion.findSizeValueOpt(size);
	}

	public static MiOpt<MeSizeHint> resolveSizeOpt(XeSizeType size, XeSizeType defaultSize) {
		final MiOpt<MeSizeHint> sizeVal = resolveSizeOpt(size);
		if (sizeVal.isDefined()) {
			return sizeVal;
		}

		return resolveSizeOpt(defaultSize);
	}

	/**
	 * The fallback is an already converted hint, returned unchanged even when it is none.
	 */
	public static MiOpt<MeSizeHint> resolveSizeOpt(XeSizeType size, MiOpt<MeSizeHint> defaultSize) {
		final MiOpt<MeSizeHint> sizeVal = resolveSizeOpt(size);
		if (sizeVal.isNone()) {
			return defaultSize;
		}

		return sizeVal;
	}

	/**
	 * Checks the specific size first and converts the general one only if needed, returning the
	 * default when neither converts to a hint.
	 */
	public static MiOpt<MeSizeHint> resolveSizeOpt(XeSizeType sizeSpecific, XeSizeType sizeGeneral, MiOpt<MeSizeHint> defaultSize) {
		final MiOpt<MeSizeHint> sizeValSpecific = resolveSizeOpt(sizeSpecific);
		if (sizeValSpecific.isDefined()) {
			return sizeValSpecific;
		}

		final MiOpt<MeSizeHint> sizeValGeneral = resolveSizeOpt(sizeGeneral);
		if (sizeValGeneral.isDefined()) {
			return sizeValGeneral;
		}

		return defaultSize;
	}

	/**
	 * Picks the largest size by McSizeTypeComparator's ordering; with no arguments the list is
	 * empty and Collections.max throws NoSuchElementException.
	 */
	public static MiOpt<XeSizeType> max(XeSizeType... sizes) {
		final XeSizeType max = Collections.max(Arrays.asList(sizes), McSizeTypeComparator.INSTANCE);
		return McOpt.opt(max);
	}

	/**
	 * Distinguishes a missing title (null) from a blank one (empty); a string of spaces is not
	 * empty and becomes text.
	 */
	public static MiText resolveTitle(String title, MiText emptyDefaultTitle, MiText nullDefaultTitle) {
		if (title == null) {
			return nullDefaultTitle;
		} else if (title.isEmpty()) {
			return emptyDefaultTitle;
		} else {
			return McText.text(title);
		}
	}

	public static MiText resolveTitle(String title, MiText defaultText) {
		return resolveTitle(title, defaultText, defaultText);
	}

	/**
	 * With no defaults given, null maps to McText.undefined() and an empty string to
	 * McText.empty().
	 */
	public static MiText resolveTitle(String title) {
		return resolveTitle(title, McText.empty(), McText.undefined());
	}

	/**
	 * Mirrors resolveTitle: null gives the undefined template, an empty string gives the empty
	 * template, and anything else goes to McText.template.
	 */
	public static MiTemplate resolveTemplate(String template) {
		if (template == null) {
			return McPlainText.undefinedTemplate();
		} else if (template.isEmpty()) {
			return McPlainText.emptyTemplate();
		} else {
			return McText.template(template);
		}
	}

	/**
	 * Returns the key of the first non-null candidate, so an empty string still counts; for
	 * example, (null, "a", "b") gives key "a". If every candidate is null, or none are passed, it
	 * throws an McError.
	 */
	public static MiKey resolveName(String... prioritizedNameCandidates) {
		for (final String name : prioritizedNameCandidates) {
			if (name != null) {
				return McKey.key(name);
			}
		}
		throw McError.create("Unreachable! A valid name candidate should be supplied");
	}

	/**
	 * Uses the first defined key, checking sName1 before sName2. Only when both are undefined does
	 * it build a key from kName and the context's unique number; for example, "field" and 7 give
	 * "field#7".
	 */
	public static MiKey resolveUniqueName(MiKey sName1, MiKey sName2, String kName, MiLayoutContext layoutContext) {
		if (sName1.isDefined()) {
			return sName1;
		}
		if (sName2.isDefined()) {
			return sName2;
		}

		final String key = kName + "#" + layoutContext.getUniqueNumber();
		return McKey.key(key);
	}

	public static MiKey resolveUniqueName(MiKey sName, String kName, MiLayoutContext layoutContext) {
		// Passes McKey.undefined() as the second key, so the lookup goes straight from sName to
		// the generated key.
		return resolveUniqueName(sName, McKey.undefined(), kName, layoutContext);
	}

	/**
	 * A null type gives none. Each listed constant maps to the MeGuiValueType of the same name,
	 * and any other constant throws an McError.
	 */
	public static MiOpt<MeGuiValueType> resolveGuiType(XeGuiType type) {
		if (type == null) {
			return McOpt.none();
		}
		switch (type) {
		case BOOLEAN:
			return McOpt.opt(MeGuiValueType.BOOLEAN);
		case INTEGER:
			return McOpt.opt(MeGuiValueType.INTEGER);
		case REAL:
			return McOpt.opt(MeGuiValueType.REAL);
		case AMOUNT:
			return McOpt.opt(MeGuiValueType.AMOUNT);
		case STRING:
			return McOpt.opt(MeGuiValueType.STRING);
		case DATE:
			return McOpt.opt(MeGuiValueType.DATE);
		case TIME:
			return McOpt.opt(MeGuiValueType.TIME);
		case ENUM:
			return McOpt.opt(MeGuiValueType.ENUM);
		case STANDARD:
			return McOpt.opt(MeGuiValueType.STANDARD);
		case TIME_DURATION:
			return McOpt.opt(MeGuiValueType.TIME_DURATION);
		default:
			throw McError.create("Unknown element GUI type: " + type);
		}
	}

	/**
	 * Only the three chart sources are mapped. Any other source throws an McError, and a null
	 * source throws NullPointerException from the switch.
	 */
	public static MeGuiWidgetType resolveWidgetType(XeCustomWidgetSource source) {
		switch (source) {
		case DIAL_CHART_WIDGET:
			return MeGuiWidgetType.DIAL_CHART;
		case BAR_CHART_WIDGET:
			return MeGuiWidgetType.BAR_CHART;
		case PIE_CHART_WIDGET:
			return MeGuiWidgetType.PIE_CHART;
		default:
			throw McError.create("Unknown widget source: " + source);
		}
	}

	/**
	 * Both orientations map by name and any other constant throws an McError. A null argument
	 * throws NullPointerException from the switch.
	 */
	public static MeOrientation resolveOrientation(XeOrientation orientation) {
		switch (orientation) {
		case HORIZONTAL:
			return MeOrientation.HORIZONTAL;
		case VERTICAL:
			return MeOrientation.VERTICAL;
		default:
			throw McError.create("Unknown orientation: " + orientation);
		}
	}

	/**
	 * Accepts either an orientation name, compared ignoring case, or an angle as numeric text; for
	 * example, "vertical" gives 90.0 and "45" gives 45.0. Text that Double.valueOf cannot parse is
	 * reported as an McError. A null argument fails both name checks, and Double.valueOf then
	 * throws NullPointerException, which is not caught here.
	 */
	public static Double resolveTextOrientation(String orientation) {
		if (MeOrientation.HORIZONTAL.name().equalsIgnoreCase(orientation)) {
			return ANGLE_OF_HORIZONTAL_TEXT_ORIENTATION;
		}
		else if (MeOrientation.VERTICAL.name().equalsIgnoreCase(orientation)) {
			return ANGLE_OF_VERTICAL_TEXT_ORIENTATION;
		}
		else {
			try {
				return Double.valueOf(orientation);
			} catch (final NumberFormatException e) {
				throw McError.create("Unknown orientation: " + orientation);
			}
		}
	}
}
