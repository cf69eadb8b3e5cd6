/*
 * Turns parsed form-markup element objects into the attribute set the form layout reads for each
 * element. Each element kind has its own constructor, which reads the element's name, its
 * mandatory and closed-for-create/update expressions, a format derived from its appearance, its
 * size, its visibility and its flags. The constructor then maps the format to a concrete element
 * type, or throws if that kind does not support the format. Most kinds first delegate to one
 * shared private constructor for the common fixed-element base and then assign their own name and
 * type. When an element leaves the closed or frame settings unset, they fall back to the layout
 * context's current group state, so that context must already sit on the enclosing group. The
 * element definition is looked up globally by element type unless it has been overridden, and a
 * separate factory builds a fallback attribute set for a bare primary field.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.pane.state.local.mdml.local.McMdmlDefaultValues;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.McFormElementDefinitions;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiFormElementDefinition;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAttributeUtils;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeFormat;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeOpen;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.ui.attributes.MeSizeHint;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import jaxb.mdml.structure.XBaseTableField;
import jaxb.mdml.structure.XBooleanBase;
import jaxb.mdml.structure.XBooleanGroup;
import jaxb.mdml.structure.XCalendar;
import jaxb.mdml.structure.XCombo;
import jaxb.mdml.structure.XComboInterval;
import jaxb.mdml.structure.XCustomElement;
import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XFixedElement;
import jaxb.mdml.structure.XFormField;
import jaxb.mdml.structure.XFormLink;
import jaxb.mdml.structure.XFullBoolean;
import jaxb.mdml.structure.XFullName;
import jaxb.mdml.structure.XGridLine;
import jaxb.mdml.structure.XInterval;
import jaxb.mdml.structure.XLabel;
import jaxb.mdml.structure.XPair;
import jaxb.mdml.structure.XPairHeader;
import jaxb.mdml.structure.XPeriodYear;
import jaxb.mdml.structure.XPeriodYearInterval;
import jaxb.mdml.structure.XPeriodYearRange;
import jaxb.mdml.structure.XRange;
import jaxb.mdml.structure.XReference;
import jaxb.mdml.structure.XTableLink;
import jaxb.mdml.structure.XUnitField;
import jaxb.mdml.structure.XUnitFieldInterval;
import jaxb.mdml.structure.XZipCity;
import jaxb.mdml.structure.XeElementAppearance;
import jaxb.mdml.structure.XeVisibilityType;
import jaxb.mdml.structure.XiLink;

/**
 * Implements the element-attribute interface with one constructor per markup element kind, each
 * wrapped one-to-one by a public static create overload. The elementType and name fields are not
 * final because the delegating constructors assign them after the this(...) call, which Java does
 * not allow for final fields.
 */
public final class McElementAttributes implements MiElementAttributes {@SuppressWarnings("unchecked")

	private static final MiOpt<MiExpression<McBooleanDataValue>> FALSE_EXPR = McElementAttributes.getBooleanExpression("false");
	/**
	 * Constant expressions parsed once when the class loads, through the same parser path used for
	 * markup text. Links and descriptions reuse them as their fixed "never mandatory" and "always
	 * closed" values.
	 */
	private static final MiOpt<MiExpression<McBooleanDataValue>> TRUE_EXPR = McElementAttributes.getBooleanExpression("true");

	// *** private immutable variables ***
	private MeFormElements elementType;
	/**
	 * Derived from the element's appearance, except in constructors that fix it directly. It is
	 * fixed before the switch that chooses elementType, so every constructor must set it first.
	 */
	private final MeMdmlTypeFormat elementFormat;
	/**
	 * Empty when the markup gives no mandatory text or gives an empty string; otherwise it holds
	 * the parsed boolean expression.
	 */
	private final MiOpt<MiExpression<McBooleanDataValue>> mandatory;
	/**
	 * The element's own open setting when one is present, otherwise the enclosing group's
	 * closed-for-create expression taken from the layout context.
	 */
	private final MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate;
	private final MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate;
	private final MiOpt<MeSizeHint> size;
	/**
	 * Every constructor in this class sets this to an undefined key.
	 */
	private final MiKey rulerName;
	private final MiOpt<Boolean> isUnaligned;
	/**
	 * Derived from the markup visibility where the element kind has one; kinds without visibility
	 * get a defined FALSE rather than an empty value.
	 */
	private final MiOpt<Boolean> isRequired;
	private final MiOpt<Boolean> isHidden;
	private final MiOpt<Boolean> isAutoSubmit;
	/**
	 * Frame flag, resolved from the group state and the element where the kind supports frames;
	 * left empty for links, table fields and custom elements.
	 */
	private final MiOpt<Boolean> isFrame;

	// *** private mutable variables ***
	private MiKey name; // we allow resetting this
	/**
	 * Undefined for every kind except references, whose constructor sets it from the markup
	 * foreign key.
	 */
	private MiKey foreignKey;
	private final MiLayoutContext layoutContext;
	/**
	 * Empty for kinds without a type attribute; getGuiType maps an empty value to STANDARD.
	 */
	private final MiOpt<MeGuiValueType> guiType;
	/**
	 * The only field changed after construction, through overrideElementDefinition;
	 * getFormElementDefinition checks it before falling back to the global table.
	 */
	private MiOpt<MiFormElementDefinition> formElementDefinitionOverridePtr = McOpt.<MiFormElementDefinition>none();

	// *** interval element
	McElementAttributes(final XInterval xInterval, final MiLayoutContext layoutContext) {
		// The cast selects the private shared constructor; without it, Java would resolve the call
		// to this same XInterval overload and reject it as recursive. The same pattern appears in
		// every fixed-element kind below.
		this((XFixedElement)xInterval, layoutContext);
		// Passes the explicit name and the first source to resolveName, replacing the name the
		// shared constructor left unset.
		name = McAttributeUtils.resolveName(xInterval.getName(), xInterval.getFirstSource());
		// Intervals get one fixed type whatever the resolved format, so SLIM or FULL appearances
		// do not trigger a format error here.
		elementType = MeFormElements.INTERVAL;
	}

	// *** range element
	McElementAttributes(final XRange xRange, final MiLayoutContext layoutContext) {
		this((XFixedElement)xRange, layoutContext);
		name = McAttributeUtils.resolveName(xRange.getName(), xRange.getFirstSource());
		elementType = MeFormElements.RANGE;
	}

	// *** FormField ***
	McElementAttributes(final XFormField xFormField, final MiLayoutContext layoutContext) {
		this((XFixedElement)xFormField, layoutContext);
		name = McAttributeUtils.resolveName(xFormField.getName(), xFormField.getSource());

		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.FIELD; break;
		case FULL: elementType = MeFormElements.FULL_FIELD; break;
		case SLIM: elementType = MeFormElements.SLIM_FIELD; break;
		default: break;
		}
	}

	// *** Calendar ***
	McElementAttributes(final XCalendar xCalendar, final MiLayoutContext layoutContext) {
		this((XFixedElement)xCalendar, layoutContext);
		name = McAttributeUtils.resolveName(xCalendar.getName(), xCalendar.getSource());

		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.CALENDAR; break;
		case FULL: elementType = MeFormElements.FULL_CALENDAR; break;
		// Calendars have no slim variant, so a SLIM format throws and construction fails.
		case SLIM: elementFormatError(); break;
		default: break;
		}
	}

	// *** Custom Widget Element ***
	McElementAttributes(final McCustomWidgetElement.MiCustomWidgetElement wrappedCustomElement, final MiLayoutContext layoutContext) {
		// Builds every attribute directly from the unwrapped custom element instead of going
		// through the shared fixed-element constructor.
		final XCustomElement xCustomElement = wrappedCustomElement.get();
		this.layoutContext = layoutContext;

		this.foreignKey = McKey.undefined();

		// Passes the element's own name and the base text "Graph" to resolveUniqueName together
		// with the layout context.
		name = McAttributeUtils.resolveUniqueName(McKey.key(xCustomElement.getName()), "Graph", layoutContext);
		mandatory = McOpt.none();
		isClosedCreate = McOpt.none();
		isClosedUpdate = McOpt.none();
		// Here the format is not resolved through findFormatValue: any non-null appearance other
		// than NORMAL counts as FULL. An UNALIGNED appearance, for instance, gives FULL and so
		// FULL_CUSTOM_WIDGET_ELEMENT, and elementFormat can only be NORMAL or FULL in this
		// constructor.
		elementFormat = xCustomElement.getAppearance() != null && xCustomElement.getAppearance() != XeElementAppearance.NORMAL ? MeMdmlTypeFormat.FULL
				: MeMdmlTypeFormat.NORMAL;
		rulerName = McKey.undefined();
		isUnaligned = McOpt.opt(Boolean.FALSE);
		size = McAttributeUtils.resolveSizeOpt(xCustomElement.getSize());
		isRequired = McOpt.none();
		isHidden = McOpt.none();
		isAutoSubmit = McAttributeUtils.resolveBooleanObjOpt(false);
		isFrame = McOpt.none();
		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL:
			elementType = MeFormElements.CUSTOM_WIDGET_ELEMENT;
			break;
		case FULL:
			elementType = MeFormElements.FULL_CUSTOM_WIDGET_ELEMENT;
			break;
		case SLIM:
			elementFormatError();
			break;
		default:
			break;
		}
		xCustomElement.getWidgetElement().getSource();
		guiType = McOpt.none();
	}

	// *** Base table field ***
	McElementAttributes(final XBaseTableField xBaseTableField, final MiLayoutContext layoutContext) {
		this.layoutContext = layoutContext;

		this.foreignKey = McKey.undefined();

		// Parses the mandatory text; a parse failure is rethrown as an error that names the
		// expression.
		mandatory = McElementAttributes.getBooleanExpression(xBaseTableField.getMandatory());
		final MiOpt<MiExpression<McBooleanDataValue>> closedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(xBaseTableField.getOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(xBaseTableField.getOpen());
		// Uses the field's own open setting when present, otherwise inherits the closed
		// expressions of the group on top of the layout context.
		isClosedCreate = closedCreate.isDefined() ? closedCreate : layoutContext.peekGroupState().getClosedCreate();
		isClosedUpdate = closedUpdate.isDefined() ? closedUpdate : layoutContext.peekGroupState().getClosedUpdate();

		elementFormat = MeMdmlTypeFormat.NORMAL;
		elementType = MeFormElements.FIELD;
		rulerName = McKey.undefined();
		isUnaligned = McAttributeUtils.resolveBooleanObjOpt(false);
		size = McAttributeUtils.resolveSizeOpt(xBaseTableField.getSize());
		// Visibility drives both flags: REQUIRED gives required true and hidden false, HIDDEN
		// gives the reverse, and any other value gives both false.
		isRequired = isRequired(xBaseTableField.getVisibility());
		isHidden = isHidden(xBaseTableField.getVisibility());
		isAutoSubmit = McAttributeUtils.resolveBooleanObjOpt(xBaseTableField.isAutoSubmit());
		name = McAttributeUtils.resolveName(xBaseTableField.getName(), xBaseTableField.getSource());
		isFrame = McOpt.none();
		guiType = McAttributeUtils.resolveGuiType(xBaseTableField.getType());
	}

	// *** Table Link element ***
	McElementAttributes(final XTableLink xBaseLink, final MiLayoutContext layoutContext) {
		this.layoutContext = layoutContext;

		this.foreignKey = McKey.undefined();

		mandatory = McElementAttributes.FALSE_EXPR;
		isClosedCreate = McElementAttributes.TRUE_EXPR;
		isClosedUpdate = McElementAttributes.TRUE_EXPR;
		elementFormat = MeMdmlTypeFormat.NORMAL;
		elementType = MeFormElements.FIELD;
		rulerName = McKey.undefined();
		isUnaligned = McOpt.opt(Boolean.FALSE);
		size = McAttributeUtils.resolveSizeOpt(xBaseLink.getSize());
		isRequired = isRequired(xBaseLink.getVisibility());
		isHidden = isHidden(xBaseLink.getVisibility());
		isAutoSubmit = McOpt.opt(Boolean.FALSE);
		// An explicit name is used as given, without going through resolveName; without one, a
		// unique name is generated from the kind of link.
		if (xBaseLink.getName() != null) {
			name = McKey.key(xBaseLink.getName());
		} else {
			name = getLinkName(xBaseLink, layoutContext);
		}
		isFrame = McOpt.none();
		guiType = McOpt.none();
	}

	/**
	 * Always returns a defined value; null or any visibility other than REQUIRED yields FALSE.
	 */
	private MiOpt<Boolean> isRequired(final XeVisibilityType mode) {
		if (mode == XeVisibilityType.REQUIRED) { return McOpt.opt(Boolean.TRUE); }
		return McOpt.opt(Boolean.FALSE);
	}

	/**
	 * Always returns a defined value; only HIDDEN yields TRUE.
	 */
	private MiOpt<Boolean> isHidden(final XeVisibilityType mode) {
		if (mode == XeVisibilityType.HIDDEN) { return McOpt.opt(Boolean.TRUE); }
		return McOpt.opt(Boolean.FALSE);
	}

	/**
	 * Picks the base name by a fixed precedence of action, then workspace, then URL, then generic.
	 * For example, a link that has both an action and a URL gets the base "ActionLink". The
	 * undefined key makes resolveUniqueName work from the base alone.
	 */
	private MiKey getLinkName(final XiLink xLink, final MiLayoutContext aLayoutContext) {
		String linkType;
		if (xLink.getAction() != null) {
			linkType = "ActionLink";
		} else if (xLink.getWorkspace() != null) {
			linkType = "WorkspaceLink";
		} else if (xLink.getUrl() != null) {
			linkType = "UrlLink";
		} else {
			linkType = "Link";
		}
		return McAttributeUtils.resolveUniqueName(McKey.undefined(), linkType, aLayoutContext);
	}

	// *** Label element ***
	McElementAttributes(final XLabel xLabel, final MiLayoutContext layoutContext) {
		this((XFixedElement)xLabel, layoutContext);
		// Labels get a unique name built from the label's own name or from the base "Label"
		// through the layout context.
		name = McAttributeUtils.resolveUniqueName(McKey.key(xLabel.getName()), "Label", layoutContext);

		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.LABEL; break;
		case FULL: elementType = MeFormElements.FULL_LABEL; break;
		case SLIM: elementFormatError(); break;
		default: break;
		}
	}

	// *** FullName element ***
	McElementAttributes(final XFullName xFullName, final MiLayoutContext layoutContext) {
		this((XFixedElement)xFullName, layoutContext);
		// Full-name elements resolve their name the same way, using the base "FullName".
		name = McAttributeUtils.resolveUniqueName(McKey.key(xFullName.getName()), "FullName", layoutContext);

		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.FULLNAME; break;
		case FULL: elementType = MeFormElements.FULL_FULLNAME; break;
		case SLIM: elementFormatError(); break;
		default: break;
		}
	}

	// *** PairHeader element ***
	McElementAttributes(final XPairHeader xPairHeader, final MiLayoutContext layoutContext) {
		this((XFixedElement)xPairHeader, layoutContext);
		// Pair headers resolve their name the same way, using the base "PairHeader".
		name = McAttributeUtils.resolveUniqueName(McKey.key(xPairHeader.getName()), "PairHeader", layoutContext);
		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.PAIR_HEADER; break;
		case FULL: elementType = MeFormElements.FULL_PAIR_HEADER; break;
		case SLIM: elementFormatError(); break;
		default: break;
		}
	}

	// *** Combo element ***
	McElementAttributes(final XCombo xCombo, final MiLayoutContext layoutContext) {
		this((XFixedElement)xCombo, layoutContext);
		name = McAttributeUtils.resolveName(xCombo.getName(), xCombo.getFirstSource());

		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.COMBO; break;
		case FULL: elementType = MeFormElements.FULL_COMBO; break;
		// Combos accept the slim format, so an INTERVAL appearance yields SLIM_COMBO instead of an
		// error.
		case SLIM: elementType = MeFormElements.SLIM_COMBO; break;
		default: break;
		}
	}

	// *** Reference element ***
	McElementAttributes(final XReference xReference, final MiLayoutContext layoutContext) {
		this((XFixedElement)xReference, layoutContext);
		// Passes the explicit name and two fallback candidates built by concatenation. For
		// example, a foreign key "customer" gives the candidate "element#customer", and the second
		// candidate is built from the key source.
		name = McAttributeUtils.resolveName(xReference.getName(), "element#" + xReference.getForeignKey(), "element#key#" + xReference.getKeySource());
		// References are the only kind that set a foreign key; it is taken from the markup as
		// given.
		foreignKey = McKey.key(xReference.getForeignKey());

		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.REFERENCE; break;
		case FULL: elementType = MeFormElements.FULL_REFERENCE; break;
		case SLIM: elementFormatError(); break;
		default: break;
		}
	}

	// *** Pair ***
	McElementAttributes(final XPair xPair, final MiLayoutContext layoutContext) {
		this((XFixedElement)xPair, layoutContext);
		name = McAttributeUtils.resolveName(xPair.getName(), xPair.getFirstSource());

		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.PAIR; break;
		case FULL: elementType = MeFormElements.FULL_PAIR; break;
		case SLIM: elementFormatError(); break;
		default: break;
		}
	}

	// *** Combo interval ***
	McElementAttributes(final XComboInterval xComboInterval, final MiLayoutContext layoutContext) {
		this((XFixedElement)xComboInterval, layoutContext);
		// Name falls back to the source returned by getFirstFirstSource, passed to resolveName
		// along with the explicit name.
		name = McAttributeUtils.resolveName(xComboInterval.getName(), xComboInterval.getFirstFirstSource());
		elementType = MeFormElements.COMBO_INTERVAL;
	}

	// *** Unit element ***
	McElementAttributes(final XUnitField xUnitField, final MiLayoutContext layoutContext) {
		this((XFixedElement)xUnitField, layoutContext);

		name = McAttributeUtils.resolveName(xUnitField.getName(), xUnitField.getSource());

		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.UNITFIELD; break;
		case FULL: elementType = MeFormElements.FULL_UNITFIELD; break;
		// Unit fields accept all three formats, like form fields and combos.
		case SLIM: elementType = MeFormElements.SLIM_UNITFIELD; break;
		default: break;
		}
	}

	// *** Unit interval element ***
	McElementAttributes(final XUnitFieldInterval xUnitFieldInterval, final MiLayoutContext layoutContext) {
		this((XFixedElement)xUnitFieldInterval, layoutContext);

		name = McAttributeUtils.resolveName(xUnitFieldInterval.getName(), xUnitFieldInterval.getFirstSource());
		elementType = MeFormElements.UNITFIELD_INTERVAL;
	}

	//period
	McElementAttributes(final XPeriodYear xPeriodYear, final MiLayoutContext layoutContext) {
		this((XFixedElement)xPeriodYear, layoutContext);
		// Period-year elements take their fallback name from the period source.
		name = McAttributeUtils.resolveName(xPeriodYear.getName(), xPeriodYear.getPeriodSource());
		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.PERIODYEAR; break;
		case FULL: elementType = MeFormElements.FULL_PERIODYEAR; break;
		case SLIM: elementType = MeFormElements.SLIM_PERIODYEAR; break;
		default: break;
		}
	}

	// *** Period Year Interval ***
	McElementAttributes(final XPeriodYearInterval xPeriodYearInterval, final MiLayoutContext layoutContext) {
		this((XFixedElement)xPeriodYearInterval, layoutContext);
		name = McAttributeUtils.resolveName(xPeriodYearInterval.getName(), xPeriodYearInterval.getFirstPeriodSource());
		elementType = MeFormElements.PERIODYEAR_INTERVAL;
	}

	// *** Period Year Range ***
	McElementAttributes(final XPeriodYearRange xPeriodYearRange, final MiLayoutContext layoutContext) {
		this((XFixedElement)xPeriodYearRange, layoutContext);
		name = McAttributeUtils.resolveName(xPeriodYearRange.getName(), xPeriodYearRange.getFirstPeriodSource());
		elementType = MeFormElements.PERIODYEAR_RANGE;
	}

	//zipcity
	McElementAttributes(final XZipCity xZipCity, final MiLayoutContext layoutContext) {
		this((XFixedElement)xZipCity, layoutContext);
		// Passes the zip source and then the city source to resolveName as the fallback
		// candidates, after the explicit name.
		name = McAttributeUtils.resolveName(xZipCity.getName(), xZipCity.getZipSource(), xZipCity.getCitySource());
		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.ZIPCITY; break;
		case FULL: elementType = MeFormElements.FULL_ZIPCITY; break;
		case SLIM: elementFormatError(); break;
		default: break;
		}
	}

	// *** Custom element ***
	McElementAttributes(final XCustomElement xCustomElement, final MiLayoutContext layoutContext) {
		// Custom elements always get NORMAL format and the CUSTOM type; their appearance is not
		// read here, and their unaligned flag stays empty.
		this.layoutContext = layoutContext;
		this.foreignKey = McKey.undefined();

		// Passes the element's name and the literal "CustomElement" to resolveName.
		name = McAttributeUtils.resolveName(xCustomElement.getName(), "CustomElement");
		mandatory = McElementAttributes.getBooleanExpression(xCustomElement.getMandatory());
		final MiOpt<MiExpression<McBooleanDataValue>> closedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(xCustomElement.getOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(xCustomElement.getOpen());
		isClosedCreate = closedCreate.isDefined() ? closedCreate : layoutContext.peekGroupState().getClosedCreate();
		isClosedUpdate = closedUpdate.isDefined() ? closedUpdate : layoutContext.peekGroupState().getClosedUpdate();
		elementFormat = MeMdmlTypeFormat.NORMAL;
		rulerName = McKey.undefined();
		isUnaligned = McOpt.none();
		size = McAttributeUtils.resolveSizeOpt(xCustomElement.getSize());
		elementType = MeFormElements.CUSTOM;

		isRequired = McAttributeUtils.resolveBooleanObjOpt(false);
		isHidden = McOpt.opt(Boolean.FALSE);

		isAutoSubmit = McAttributeUtils.resolveBooleanObjOpt(xCustomElement.isAutoSubmit());
		isFrame = McOpt.none();
		guiType = McOpt.none();
	}

	// *** xBooleanBase ***
	McElementAttributes(final XBooleanBase xBoolean, final MiOpt<XBooleanGroup> xBooleanGroupPtr, final MiLayoutContext layoutContext) {
		this.layoutContext = layoutContext;

		this.foreignKey = McKey.undefined();

		// *** name ***
		name = McAttributeUtils.resolveName(xBoolean.getName(), xBoolean.getSource());

		// *** mandatory ***
		if (xBooleanGroupPtr.isDefined()) {
			final XBooleanGroup booleanGroup = xBooleanGroupPtr.get();
			final MiOpt<MiExpression<McBooleanDataValue>> groupMandatory = McElementAttributes.getBooleanExpression(booleanGroup.getMandatory());
			final MiOpt<MiExpression<McBooleanDataValue>> specificMandatory = McElementAttributes.getBooleanExpression(xBoolean.getMandatory());
			// The boolean's own mandatory expression wins; the group's expression applies only
			// when the boolean has none.
			mandatory = specificMandatory.isDefined() ? specificMandatory : groupMandatory;

			// *** isClosed ***
			final MiOpt<MiExpression<McBooleanDataValue>> groupClosedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(booleanGroup.getOpen());
			final MiOpt<MiExpression<McBooleanDataValue>> groupClosedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(booleanGroup.getOpen());
			// This is a three-level cascade of element open setting, then boolean group open
			// setting, then layout group state. For example, a boolean with no open setting inside
			// a group whose open setting yields a closed-create expression takes the group's
			// expression, and the layout state is read only when both are empty.
			final MiOpt<MiExpression<McBooleanDataValue>> defaultClosedCreate = groupClosedCreate.isDefined() ? groupClosedCreate : layoutContext.peekGroupState().getClosedCreate();
			final MiOpt<MiExpression<McBooleanDataValue>> defaultClosedUpdate = groupClosedUpdate.isDefined() ? groupClosedUpdate : layoutContext.peekGroupState().getClosedUpdate();

			final MiOpt<MiExpression<McBooleanDataValue>> closedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(xBoolean.getOpen());
			final MiOpt<MiExpression<McBooleanDataValue>> closedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(xBoolean.getOpen());
			isClosedCreate = closedCreate.isDefined() ? closedCreate : defaultClosedCreate;
			isClosedUpdate = closedUpdate.isDefined() ? closedUpdate : defaultClosedUpdate;

			// *** isFrame ***
			final MiOpt<Boolean> booleanGroupIsFrame = McAttributeUtils.resolveBooleanObjOpt(layoutContext.peekGroupState().isFrame(), booleanGroup.isFrame());
			isFrame = McAttributeUtils.resolveBooleanObjOpt(booleanGroupIsFrame, xBoolean.isFrame());
		} else {
			// Without a group, the resolution is the same as for plain fixed elements: element
			// first, then the layout group state.
			mandatory = McElementAttributes.getBooleanExpression(xBoolean.getMandatory());

			// *** isClosed ***
			final MiOpt<MiExpression<McBooleanDataValue>> closedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(xBoolean.getOpen());
			final MiOpt<MiExpression<McBooleanDataValue>> closedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(xBoolean.getOpen());
			isClosedCreate = closedCreate.isDefined() ? closedCreate : layoutContext.peekGroupState().getClosedCreate();
			isClosedUpdate = closedUpdate.isDefined() ? closedUpdate : layoutContext.peekGroupState().getClosedUpdate();

			// *** isFrame
			isFrame = McAttributeUtils.resolveBooleanObjOpt(layoutContext.peekGroupState().isFrame(), xBoolean.isFrame());
		}

		// A full boolean is FULL whatever its appearance; other booleans derive the format from
		// appearance, where an INTERVAL appearance gives SLIM and then the format error below.
		if (xBoolean instanceof XFullBoolean) {
			elementFormat = MeMdmlTypeFormat.FULL;
		} else {
			elementFormat = findFormatValue(xBoolean);
		}
		rulerName = McKey.undefined();
		isUnaligned = McAttributeUtils.resolveBooleanObjOpt(findIsUnaligned(xBoolean));
		size = McAttributeUtils.resolveSizeOpt(xBoolean.getSize());

		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.BOOLEAN; break;
		case FULL: elementType = MeFormElements.FULL_BOOLEAN; break;
		case SLIM: elementFormatError(); break;
		default: break;
		}

		isRequired = McAttributeUtils.resolveBooleanObjOpt(false);
		isHidden = McOpt.opt(Boolean.FALSE);

		isAutoSubmit = McAttributeUtils.resolveBooleanObjOpt(xBoolean.isAutoSubmit());
		guiType = McOpt.none();
	}

	/**
	 * Sets every field except name and elementType, both of which each caller assigns right after
	 * the this(...) call. For this reason the shared constructor must stay free of any logic that
	 * reads those two fields.
	 */
	private McElementAttributes(final XFixedElement xFixedElement, final MiLayoutContext layoutContext) {
		this.foreignKey = McKey.undefined();

		this.layoutContext = layoutContext;
		mandatory = McElementAttributes.getBooleanExpression(xFixedElement.getMandatory());

		final MiOpt<MiExpression<McBooleanDataValue>> closedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(xFixedElement.getOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(xFixedElement.getOpen());

		isClosedCreate = closedCreate.isDefined() ? closedCreate : layoutContext.peekGroupState().getClosedCreate();
		isClosedUpdate = closedUpdate.isDefined() ? closedUpdate : layoutContext.peekGroupState().getClosedUpdate();
		// The format is read from the appearance; a null appearance makes the switch in
		// findFormatValue throw NullPointerException.
		elementFormat = findFormatValue(xFixedElement);
		rulerName = McKey.undefined();

		isUnaligned = McAttributeUtils.resolveBooleanObjOpt(findIsUnaligned(xFixedElement));
		size = McAttributeUtils.resolveSizeOpt(xFixedElement.getSize());

		isRequired = McAttributeUtils.resolveBooleanObjOpt(false);
		isHidden = McOpt.opt(Boolean.FALSE);
		isAutoSubmit = McAttributeUtils.resolveBooleanObjOpt(xFixedElement.isAutoSubmit());
		// Resolves the element's frame setting against the layout group state's frame setting.
		isFrame = McAttributeUtils.resolveBooleanObjOpt(layoutContext.peekGroupState().isFrame(), xFixedElement.isFrame());
		guiType = McAttributeUtils.resolveGuiType(xFixedElement.getType());
	}

	// *** xDescription ***
	private McElementAttributes(final XDescription xDescription, final MiLayoutContext layoutContext) {
		this.layoutContext = layoutContext;
		this.foreignKey = McKey.undefined();

		name = McAttributeUtils.resolveUniqueName(McKey.key(xDescription.getName()), "Description", layoutContext);
		mandatory = McElementAttributes.FALSE_EXPR;
		isClosedCreate = McElementAttributes.TRUE_EXPR;
		isClosedUpdate = McElementAttributes.TRUE_EXPR;
		elementFormat = findFormatValue(xDescription);
		rulerName = McKey.undefined();
		isUnaligned = McOpt.opt(Boolean.FALSE);
		size = McAttributeUtils.resolveSizeOpt(xDescription.getSize());

		// Visibility is mapped by the same REQUIRED and HIDDEN rule as for table fields.
		isRequired = isRequired(xDescription.getVisibility());
		isHidden = isHidden(xDescription.getVisibility());
		isAutoSubmit = McAttributeUtils.resolveBooleanObjOpt(false);
		isFrame = McOpt.opt(xDescription.isFrame());
		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.DESCRIPTION; break;
		case FULL: elementType = MeFormElements.FULL_DESCRIPTION; break;
		case SLIM: elementFormatError(); break;
		default: break;
		}

		guiType = McAttributeUtils.resolveGuiType(xDescription.getType());
	}

	// *** FormLink element ***
	private McElementAttributes(final XFormLink xFormLink, final MiLayoutContext layoutContext) {
		this.layoutContext = layoutContext;

		this.foreignKey = McKey.undefined();

		// An explicit link name is kept verbatim; otherwise a unique name is generated from the
		// kind of link, as for table links.
		if (xFormLink.getName() != null) {
			name = McKey.key(xFormLink.getName());
		} else {
			name = getLinkName(xFormLink, layoutContext);
		}
		mandatory = McElementAttributes.FALSE_EXPR;
		isClosedCreate = McElementAttributes.TRUE_EXPR;
		isClosedUpdate = McElementAttributes.TRUE_EXPR;
		elementFormat = findFormatValue(xFormLink);
		rulerName = McKey.undefined();
		isUnaligned = McOpt.opt(Boolean.FALSE);
		size = McAttributeUtils.resolveSizeOpt(xFormLink.getSize());

		isRequired = McOpt.opt(Boolean.TRUE); // Always required
		isHidden = McOpt.opt(Boolean.FALSE);
		isAutoSubmit = McOpt.opt(Boolean.FALSE);
		isFrame = McOpt.none(); // no frame for links
		// elementType (depending on elementFormat):
		switch (elementFormat) {
		case NORMAL: elementType = MeFormElements.LINK; break;
		case FULL: elementType = MeFormElements.FULL_LINK; break;
		case SLIM: elementFormatError(); break;
		default: break;
		}
		guiType = McAttributeUtils.resolveGuiType(xFormLink.getType());
	}

	// *** GridLine element ***
	private McElementAttributes(final XGridLine xGridLine, final MiLayoutContext layoutContext) {
		this.layoutContext = layoutContext;

		this.foreignKey = McKey.undefined();

		name = McAttributeUtils.resolveName("GridLine");
		mandatory = McElementAttributes.getBooleanExpression(xGridLine.getMandatory());
		final MiOpt<MiExpression<McBooleanDataValue>> closedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(xGridLine.getOpen());
		final MiOpt<MiExpression<McBooleanDataValue>> closedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(xGridLine.getOpen());
		isClosedCreate = closedCreate.isDefined() ? closedCreate : layoutContext.peekGroupState().getClosedCreate();
		isClosedUpdate = closedUpdate.isDefined() ? closedUpdate : layoutContext.peekGroupState().getClosedUpdate();
		elementFormat = MeMdmlTypeFormat.NORMAL;
		rulerName = McKey.undefined();
		isUnaligned = McOpt.opt(false);
		size = McOpt.none();
		elementType = MeFormElements.GRIDLINE;

		isRequired = McAttributeUtils.resolveBooleanObjOpt(false);
		isHidden = McOpt.opt(Boolean.FALSE);
		isAutoSubmit = McAttributeUtils.resolveBooleanObjOpt(false);
		isFrame = McAttributeUtils.resolveBooleanObjOpt(layoutContext.peekGroupState().isFrame(), xGridLine.isFrame());
		guiType = McOpt.none();
	}

	/**
	 * Returns true only for the UNALIGNED appearance; null and every other appearance give false.
	 */
	private boolean findIsUnaligned(final XFixedElement xFixedElement) {
		final XeElementAppearance appearance = xFixedElement.getAppearance();
		if (appearance == null || appearance != XeElementAppearance.UNALIGNED) {
			return false;
		}
		return true;

	}

	/**
	 * Maps appearance to format. STANDARD takes the configured default format, NORMAL and
	 * UNALIGNED both give NORMAL, MAXIMIZED gives FULL and INTERVAL gives SLIM. Any other
	 * appearance throws.
	 */
	private MeMdmlTypeFormat findFormatValue(final XFixedElement xFixedElement) {
		final XeElementAppearance appearance = xFixedElement.getAppearance();
		switch (appearance) {
		case STANDARD:
			return McMdmlDefaultValues.STANDARD_ELEMENT_FORMAT;
		case NORMAL:
		case UNALIGNED:
			return MeMdmlTypeFormat.NORMAL;
		case MAXIMIZED:
			return MeMdmlTypeFormat.FULL;
		case INTERVAL:
			return MeMdmlTypeFormat.SLIM;
		default:
			throw McError.create("Unknown element appearance: " + appearance);
		}
	}

	/**
	 * Called from the type-selection switches for a format the element kind does not support; it
	 * throws, so the constructor never finishes.
	 */
	private void elementFormatError() {
		throw McError.create("Element format " + elementFormat.name() + " not allowed.");
	}

	/**
	 * Overload resolution is by static type, so callers must pass the concrete markup type; a
	 * reference typed only as the common fixed-element base matches none of these.
	 */
	public static MiElementAttributes create(final XFullName xFullName, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xFullName, layoutContext);
	}

	public static MiElementAttributes create(final XInterval xInterval, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xInterval, layoutContext);
	}

	public static MiElementAttributes create(final XCalendar xCalendar, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xCalendar, layoutContext);
	}

	public static MiElementAttributes create(final McCustomWidgetElement.MiCustomWidgetElement wrappedCustomElement, final MiLayoutContext layoutContext) {
		return new McElementAttributes(wrappedCustomElement, layoutContext);
	}

	public static MiElementAttributes create(final XRange xRange, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xRange, layoutContext);
	}

	public static MiElementAttributes create(final XFormField xFormField, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xFormField, layoutContext);
	}

	public static MiElementAttributes create(final XBaseTableField xBaseTableField, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xBaseTableField, layoutContext);
	}

	public static MiElementAttributes create(final XTableLink xTableLink, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xTableLink, layoutContext);
	}

	public static MiElementAttributes create(final XDescription xDescription, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xDescription, layoutContext);
	}

	public static MiElementAttributes create(final XFormLink xFormLink, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xFormLink, layoutContext);
	}

	public static MiElementAttributes create(final XLabel xLabel, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xLabel, layoutContext);
	}

	public static MiElementAttributes create(final XPairHeader xPairHeader, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xPairHeader, layoutContext);
	}

	public static MiElementAttributes create(final XCombo xCombo, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xCombo, layoutContext);
	}

	public static MiElementAttributes create(final XComboInterval xComboInterval, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xComboInterval, layoutContext);
	}

	public static MiElementAttributes create(final XZipCity xZipCity, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xZipCity, layoutContext);
	}

	public static MiElementAttributes create(final XUnitField xUnitField, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xUnitField, layoutContext);
	}

	public static MiElementAttributes create(final XUnitFieldInterval xUnitFieldInterval, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xUnitFieldInterval, layoutContext);
	}

	public static MiElementAttributes create(final XPeriodYear xPeriodYear, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xPeriodYear, layoutContext);
	}

	public static MiElementAttributes create(final XPeriodYearInterval xPeriodYearInterval, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xPeriodYearInterval, layoutContext);
	}

	public static MiElementAttributes create(final XPeriodYearRange xPeriodYearRange, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xPeriodYearRange, layoutContext);
	}

	public static MiElementAttributes create(final XReference xReference, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xReference, layoutContext);
	}

	public static MiElementAttributes create(final XPair xPair, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xPair, layoutContext);
	}

	public static MiElementAttributes create(final XGridLine xGridLine, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xGridLine, layoutContext);
	}

	/**
	 * Pass an empty group pointer for a standalone boolean; a defined pointer switches on group
	 * inheritance of the mandatory, closed and frame settings.
	 */
	public static MiElementAttributes create(final XBooleanBase xBoolean, final MiOpt<XBooleanGroup> xBooleanGroupPtr, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xBoolean, xBooleanGroupPtr, layoutContext);
	}

	public static MiElementAttributes create(final XCustomElement xCustomElement, final MiLayoutContext layoutContext) {
		return new McElementAttributes(xCustomElement, layoutContext);
	}

	// *** Interface Methods ***

	@Override
	public MeFormElements getType() {
		return elementType;
	}

	@Override
	public MeMdmlTypeFormat getFormat() {
		return elementFormat;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> isMandatory() {
		// An empty value means the element set no mandatory expression, not that it is optional.
		return mandatory;
	}

	@Override
	public MiOpt<Boolean> isUnaligned() {
		return isUnaligned;
	}

	@Override
	public MiKey getName() {
		return name;
	}

	@Override
	public MiKey getRulerName() {
		return rulerName;
	}

	@Override
	public MiOpt<MeSizeHint> getSize() {
		return size;
	}

	@Override
	public MiOpt<Boolean> isAutoSubmit() {
		return isAutoSubmit;
	}

	@Override
	public MiOpt<Boolean> isRequired() {
		return isRequired;
	}

	@Override
	public MiOpt<Boolean> isHidden() {
		return isHidden;
	}

	@Override
	public MiKey getForeignKey() {
		return foreignKey;
	}

	@Override
	public MiLayoutContext getLayoutContext() {
		return layoutContext;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate() {
		return isClosedCreate;
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate() {
		return isClosedUpdate;
	}

	@Override
	public MiOpt<Boolean> isFrame() {
		return isFrame;
	}

	@Override
	public String toString() {
		// Lists every field, including the definition override and the layout context, so the
		// output depends on their own toString.
		final StringBuilder sb = new StringBuilder();
		sb.append("McElementAttributes [");
		sb.append("elementType=").append(elementType);
		sb.append(", elementFormat=").append(elementFormat);
		sb.append(", mandatory=").append(mandatory);
		sb.append(", isClosed=(").append(isClosedCreate).append(',').append(isClosedUpdate).append(')');
		sb.append(", size=").append(size);
		sb.append(", rulerName=").append(rulerName);
		sb.append(", isUnaligned=").append(isUnaligned);
		sb.append(", isRequired=").append(isRequired);
		sb.append(", isHidden=").append(isHidden);
		sb.append(", isAutoSubmit=").append(isAutoSubmit);
		sb.append(", isFrame=").append(isFrame);
		sb.append(", name=").append(name);
		sb.append(", foreignKey=").append(foreignKey);
		sb.append(", formElementDefinitionOverridePtr=").append(formElementDefinitionOverridePtr);
		sb.append(", layoutContext=").append(layoutContext);
		sb.append(']');
		return sb.toString();
	}

	@Override
	public MeGuiValueType getGuiType() {
		// An element without a type attribute reports STANDARD.
		return guiType.getElse(MeGuiValueType.STANDARD);
	}

	// **** helper methods
	private static MiOpt<MiExpression<McBooleanDataValue>> getBooleanExpression(final String expression) {
		if (expression != null && expression.length() != 0) {
			@SuppressWarnings("unchecked")
			final McExpressionParser<McBooleanDataValue> parser = McExpressionParser.parser(expression, McBooleanDataValue.class).defaultValue(McBooleanDataValue.FALSE);
			try { return McOpt.opt(parser.parse()); } catch (final McParserException e) { throw McError.create("Invalid expression (mandatory): " + expression, e); }
		}
		return McOpt.none();
	}

	@Override
	public void overrideElementDefinition(final MiFormElementDefinition formElementDefinitionOverride) {
		// Replaces any earlier override; from then on, getFormElementDefinition returns this
		// object instead of the global entry.
		formElementDefinitionOverridePtr = McOpt.opt(formElementDefinitionOverride);
	}

	@Override
	public MiFormElementDefinition getFormElementDefinition() {
		// The override wins; otherwise the definition comes from the global table, keyed by this
		// element's type.
		if (formElementDefinitionOverridePtr.isDefined()) { return formElementDefinitionOverridePtr.get(); }
		return McFormElementDefinitions.getGlobalDefinitions().<MeFormElements, MiFormElementDefinition>getTS(elementType);
	}

	/**
	 * Builds an attribute set for a primary field that has no markup element of its own. Every
	 * optional value is empty or undefined, the type is FIELD, the format is NORMAL and the GUI
	 * type is STANDARD.
	 */
	public static MiElementAttributes defaultElementAttributes(final MiKey primaryFieldName, final MiLayoutContext layoutContext) {
		return new MiElementAttributes() {
			private final MiLayoutContext elemLayoutContext = layoutContext;

			@Override
			public void overrideElementDefinition(final MiFormElementDefinition formElementDefinitionOverride) {}

			@Override
			public MiOpt<Boolean> isUnaligned() {
				return McOpt.none();
			}

			@Override
			public MiOpt<Boolean> isRequired() {
				return McOpt.none();
			}

			@Override
			public MiOpt<MiExpression<McBooleanDataValue>> isMandatory() {
				return McOpt.none();
			}

			@Override
			public MiOpt<Boolean> isHidden() {
				return McOpt.none();
			}

			@Override
			public MiOpt<Boolean> isFrame() {
				return McOpt.none();
			}

			@Override
			public MiOpt<MiExpression<McBooleanDataValue>> isClosedUpdate() {
				return McOpt.none();
			}

			@Override
			public MiOpt<MiExpression<McBooleanDataValue>> isClosedCreate() {
				return McOpt.none();
			}

			@Override
			public MiOpt<Boolean> isAutoSubmit() {
				return McOpt.none();
			}

			@Override
			public MeFormElements getType() {
				return MeFormElements.FIELD;
			}

			@Override
			public MiOpt<MeSizeHint> getSize() {
				return McOpt.none();
			}

			@Override
			public MiKey getRulerName() {
				return McKey.undefined();
			}

			@Override
			public MiKey getName() {
				// The only value taken from the caller besides the layout context.
				return primaryFieldName;
			}

			@Override
			public MiLayoutContext getLayoutContext() {
				return elemLayoutContext;
			}

			@Override
			public MeGuiValueType getGuiType() {
				return MeGuiValueType.STANDARD;
			}

			@Override
			public MeMdmlTypeFormat getFormat() {
				return MeMdmlTypeFormat.NORMAL;
			}

			@Override
			public MiFormElementDefinition getFormElementDefinition() {
				// Because getType always returns FIELD here, this lookup always reads the FIELD
				// entry of the global definitions.
				return McFormElementDefinitions.getGlobalDefinitions().<MeFormElements, MiFormElementDefinition>getTS(getType());
			}

			@Override
			public MiKey getForeignKey() {
				return McKey.undefined();
			}
		};
	}
}
