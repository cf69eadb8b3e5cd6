/*
 * Turns one parsed MDML element into form structure by testing its runtime type in a fixed order.
 * Most types become a single element, returned on the left as a one-item iterable, and a boolean
 * group becomes a list of boolean elements. References and zip/city elements choose among three
 * outcomes: their own framed element, a plain description element, or a conditional group member
 * returned on the right. That choice rests on the node's frame flag, the current group state in
 * the layout context, and whether all closedness expressions reduce to the constant true without
 * runtime data. Any other type raises an error.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiElement;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember.MiFormGroupConditional;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.McDescriptionHandler;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.type.MeMdmlTypeOpen;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.util.McEither;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiEither;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import jaxb.mdml.structure.XBoolean;
import jaxb.mdml.structure.XBooleanGroup;
import jaxb.mdml.structure.XCalendar;
import jaxb.mdml.structure.XCombo;
import jaxb.mdml.structure.XComboInterval;
import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XEmptyLabel;
import jaxb.mdml.structure.XFixedElement;
import jaxb.mdml.structure.XFormField;
import jaxb.mdml.structure.XFormLink;
import jaxb.mdml.structure.XFullBoolean;
import jaxb.mdml.structure.XFullName;
import jaxb.mdml.structure.XInterval;
import jaxb.mdml.structure.XLabel;
import jaxb.mdml.structure.XPair;
import jaxb.mdml.structure.XPairHeader;
import jaxb.mdml.structure.XPeriodYear;
import jaxb.mdml.structure.XPeriodYearInterval;
import jaxb.mdml.structure.XPeriodYearRange;
import jaxb.mdml.structure.XRange;
import jaxb.mdml.structure.XReference;
import jaxb.mdml.structure.XUnitField;
import jaxb.mdml.structure.XUnitFieldInterval;
import jaxb.mdml.structure.XZipCity;

public class McElementFactory {

	/**
	 * The left side carries the elements to add directly; the right side carries a conditional
	 * member used when framing cannot be settled now. The first matching instanceof test wins, so
	 * a subtype listed later than its supertype would never be reached.
	 */
	public static MiEither<Iterable<MiElement>, MiFormGroupMember> createElement(
		XFixedElement xElement,
		MiOpt<MiRulerAttributes> parentRulerAttributes,
		McMdmlStyleNode parentStyleNode,
		MiLayoutContext layoutContext)
	{
		if(xElement instanceof XFormField) {
			MiElement element = new McFieldElement((XFormField)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			// McOpt.opt(element) is passed where an Iterable is expected, so the option acts as a
			// one-item sequence of elements.
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XDescription) {
			// The description is first passed through the handler together with the layout
			// context, and the element is built from whatever XDescription the handler returns.
			XDescription xDescription = McDescriptionHandler.handleDescriptionRef((XDescription)xElement, layoutContext);
			MiElement element = new McDescriptionElement(xDescription, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XFormLink) {
			MiElement element = new McLinkElement((XFormLink)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XLabel) {
			MiElement element = new McLabelElement((XLabel)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XFullName) {
			MiElement element = new McFullNameElement((XFullName)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XPairHeader) {
			MiElement element = new McPairHeaderElement((XPairHeader)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		// Empty labels share McLabelElement with ordinary labels.
		if(xElement instanceof XEmptyLabel) {
			MiElement element = new McLabelElement((XEmptyLabel)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XInterval) {
			MiElement element = new McIntervalElement((XInterval)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XRange) {
			MiElement element = new McRangeElement((XRange)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XPeriodYear) {
			MiElement element = new McPeriodYearElement((XPeriodYear)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XCombo) {
			MiElement element = new McComboElement((XCombo)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XUnitField) {
			MiElement element = new McUnitFieldElement((XUnitField)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		// A zip/city element has three outcomes. If framing is forced, it becomes its own element.
		// If it is unframed and every zip, city and element closedness expression is constantly
		// true, it becomes a description element. Otherwise it becomes a conditional decided
		// later.
		if(xElement instanceof XZipCity) {
			XZipCity zipCity = (XZipCity)xElement;
			if(alwaysFramed(zipCity, layoutContext)) {
				MiElement element = new McZipCityElement(zipCity, parentRulerAttributes, parentStyleNode, layoutContext);
				return McEither.left(McOpt.opt(element));
			}
			if(neverFramed(zipCity, layoutContext)) {
				MiElement element = new McDescriptionElement(McFramedElementTransformers.descriptionOf(zipCity, layoutContext), parentRulerAttributes,
					parentStyleNode, layoutContext);
				return McEither.left(McOpt.opt(element));
			}
			// This is reached when framing is not forced and closedness could not be proven
			// constant true. Examples are a missing expression or one that depends on runtime
			// data.
			MiFormGroupConditional conditional = McFramedElementTransformers.createSometimesFramedConditional(zipCity, parentRulerAttributes,
				parentStyleNode, layoutContext);
			return McEither.right(conditional);
		}
		if(xElement instanceof XUnitFieldInterval) {
			MiElement element = new McUnitFieldIntervalElement((XUnitFieldInterval)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));

		}
		if(xElement instanceof XPeriodYearInterval) {
			MiElement element = new McPeriodYearIntervalElement((XPeriodYearInterval)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XPeriodYearRange) {
			MiElement element = new McPeriodYearRangeElement((XPeriodYearRange)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XComboInterval) {
			MiElement element = new McComboIntervalElement((XComboInterval)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		// References use the same three-way choice as zip/city, with key and description parts
		// instead of zip and city.
		if(xElement instanceof XReference) {
			XReference referenceElement = (XReference)xElement;
			if(alwaysFramed(referenceElement, layoutContext)) {
				MiElement element = new McReferenceElement(referenceElement, parentRulerAttributes, parentStyleNode, layoutContext);
				return McEither.left(McOpt.opt(element));
			}
			if(neverFramed(referenceElement, layoutContext)) {
				// The reference is converted to an XDescription first, so the result is an
				// ordinary description element.
				MiElement element = new McDescriptionElement(McFramedElementTransformers.descriptionOf(referenceElement, layoutContext), parentRulerAttributes,
					parentStyleNode, layoutContext);
				return McEither.left(McOpt.opt(element));
			}
			MiFormGroupConditional conditional = McFramedElementTransformers.createSometimesFramedConditional(referenceElement, parentRulerAttributes,
				parentStyleNode, layoutContext);
			return McEither.right(conditional);
		}
		if(xElement instanceof XPair) {
			MiElement element = new McPairElement((XPair)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		if(xElement instanceof XCalendar) {
			MiElement element = new McCalendarElement((XCalendar)xElement, parentRulerAttributes, parentStyleNode, layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		// The cast through Object lets this instanceof compile even when XBooleanGroup is not
		// declared as a subtype of XFixedElement.
		if((Object)xElement instanceof XBooleanGroup) {
			XBooleanGroup booleanGroup = (XBooleanGroup)(Object)xElement;
			MiOpt<XBooleanGroup> booleanGroupPtr = McOpt.opt(booleanGroup);
			MiList<MiElement> result = McTypeSafe.createArrayList();
			for(XBoolean xBoolean : booleanGroup.getBoolean()) {
				// This is true only before the first add. A group of three booleans yields the
				// flags true, false, false, and an empty group returns an empty list on the left.
				boolean firstInGroup = result.isEmpty();
				McBooleanElement booleanElement = new McBooleanElement(
					xBoolean,
					booleanGroupPtr,
					firstInGroup,
					parentRulerAttributes,
					parentStyleNode,
					layoutContext);
				result.add(booleanElement);
			}
			return McEither.left(result);
		}
		if(xElement instanceof XFullBoolean) {
			// A standalone boolean has no group and is never marked as first in a group.
			MiElement element = new McBooleanElement(
				(XFullBoolean)xElement,
				McOpt.<XBooleanGroup>none(),
				false,
				parentRulerAttributes,
				parentStyleNode,
				layoutContext);
			return McEither.left(McOpt.opt(element));
		}
		// The message embeds the element's string form; no fallback element is produced.
		throw McError.create("Unsupported MDML element type: " + xElement);
	}

	// Helper functions

	private static boolean neverFramed(XReference element, MiLayoutContext layoutContext) {
		// This is true only when closedness is constantly true for every part and framing is not
		// forced. For example, all four expressions reduce to literal true and neither the node
		// nor the group sets frame, so the result is true.
		if(neverOpen(element, layoutContext) && !alwaysFramed(element, layoutContext)) {
			return true;
		}
		return false;
	}

	private static boolean neverFramed(XZipCity element, MiLayoutContext layoutContext) {
		if(neverOpen(element, layoutContext) && !alwaysFramed(element, layoutContext)) {
			return true;
		}
		return false;
	}

	/**
	 * A node frame of true forces framing. A null or false node value falls back to the current
	 * group state's frame setting, which defaults to false. So a node frame of false inside a
	 * group with frame true still yields true.
	 */
	private static boolean alwaysFramed(XFixedElement element, MiLayoutContext layoutContext) {
		if(element.isFrame() != null && element.isFrame()) {
			return true;
		}
		return layoutContext.peekGroupState().isFrame().getElse(false);
	}

	private static boolean neverOpen(XReference reference, MiLayoutContext layoutContext) {
		// Each open attribute supplies two closed expressions, one for create and one for update,
		// and each is resolved separately.
		MiOpt<MiExpression<McBooleanDataValue>> elementClosedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(reference.getOpen());
		MiOpt<MiExpression<McBooleanDataValue>> elementClosedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(reference.getOpen());

		// The element-level expression falls back to the innermost group state on the layout
		// context when the node gives none.
		MiOpt<MiExpression<McBooleanDataValue>> resolvedElementClosedCreate = elementClosedCreate.isDefined() ? elementClosedCreate : layoutContext.peekGroupState().getClosedCreate();
		MiOpt<MiExpression<McBooleanDataValue>> resolvedElementClosedUpdate = elementClosedUpdate.isDefined() ? elementClosedUpdate : layoutContext.peekGroupState().getClosedUpdate();

		MiOpt<MiExpression<McBooleanDataValue>> keyClosedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(reference.getKeyOpen());
		MiOpt<MiExpression<McBooleanDataValue>> keyClosedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(reference.getKeyOpen());

		// Key-level expressions fall back to the resolved element-level ones, so a key with no
		// open attribute inherits the element's or the group's closedness.
		MiOpt<MiExpression<McBooleanDataValue>> resolvedKeyClosedCreate = keyClosedCreate.isDefined() ? keyClosedCreate : resolvedElementClosedCreate;
		MiOpt<MiExpression<McBooleanDataValue>> resolvedKeyClosedUpdate = keyClosedUpdate.isDefined() ? keyClosedUpdate : resolvedElementClosedUpdate;

		MiOpt<MiExpression<McBooleanDataValue>> descriptionClosedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(reference.getDescriptionOpen());
		MiOpt<MiExpression<McBooleanDataValue>> descriptionClosedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(reference.getDescriptionOpen());

		MiOpt<MiExpression<McBooleanDataValue>> resolvedDescriptionClosedCreate = descriptionClosedCreate.isDefined() ? descriptionClosedCreate : resolvedElementClosedCreate;
		MiOpt<MiExpression<McBooleanDataValue>> resolvedDescriptionClosedUpdate = descriptionClosedUpdate.isDefined() ? descriptionClosedUpdate : resolvedElementClosedUpdate;

		// All four resolved expressions must exist. If any is absent, the part is not proven
		// closed and the result is false.
		if(
			resolvedKeyClosedCreate.isDefined()
				&& resolvedKeyClosedUpdate.isDefined()
				&& resolvedDescriptionClosedCreate.isDefined()
				&& resolvedDescriptionClosedUpdate.isDefined())
		{
			// Evaluation stops at the first expression that is not literal true. For example, if
			// key-create reduces to false, neither update nor description expressions are
			// evaluated.
			MiOpt<Boolean> calulateKeyClosedCreate = getPartiallyEvaluatedValue(resolvedKeyClosedCreate.get());
			if(!calulateKeyClosedCreate.isNone() && calulateKeyClosedCreate.get()) {
				MiOpt<Boolean> calulateKeyClosedUpdate = getPartiallyEvaluatedValue(resolvedKeyClosedUpdate.get());
				if(!calulateKeyClosedUpdate.isNone() && calulateKeyClosedUpdate.get()) {
					MiOpt<Boolean> calulateDescriptionClosedCreate = getPartiallyEvaluatedValue(resolvedDescriptionClosedCreate.get());
					if(!calulateDescriptionClosedCreate.isNone() && calulateDescriptionClosedCreate.get()) {
						MiOpt<Boolean> calulateDescriptionClosedUpdate = getPartiallyEvaluatedValue(resolvedDescriptionClosedUpdate.get());
						if(!calulateDescriptionClosedUpdate.isNone() && calulateDescriptionClosedUpdate.get()) {
							return true;
						}
						else {
							return false;
						}
					}
					else {
						return false;
					}
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}

		}
		else {
			return false;
		}

	}

	/**
	 * This mirrors the reference version, with zip in the key role and city in the description
	 * role; the variable names are reused unchanged.
	 */
	private static boolean neverOpen(XZipCity zipCity, MiLayoutContext layoutContext) {
		MiOpt<MiExpression<McBooleanDataValue>> elementClosedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(zipCity.getOpen());
		MiOpt<MiExpression<McBooleanDataValue>> elementClosedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(zipCity.getOpen());

		MiOpt<MiExpression<McBooleanDataValue>> resolvedElementClosedCreate = elementClosedCreate.isDefined() ? elementClosedCreate : layoutContext.peekGroupState().getClosedCreate();
		MiOpt<MiExpression<McBooleanDataValue>> resolvedElementClosedUpdate = elementClosedUpdate.isDefined() ? elementClosedUpdate : layoutContext.peekGroupState().getClosedUpdate();

		MiOpt<MiExpression<McBooleanDataValue>> zipClosedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(zipCity.getZipOpen());
		MiOpt<MiExpression<McBooleanDataValue>> zipClosedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(zipCity.getZipOpen());

		// Zip expressions fall back to the resolved element-level expressions, which may
		// themselves come from the group state.
		MiOpt<MiExpression<McBooleanDataValue>> resolvedKeyClosedCreate = zipClosedCreate.isDefined() ? zipClosedCreate : resolvedElementClosedCreate;
		MiOpt<MiExpression<McBooleanDataValue>> resolvedKeyClosedUpdate = zipClosedUpdate.isDefined() ? zipClosedUpdate : resolvedElementClosedUpdate;

		MiOpt<MiExpression<McBooleanDataValue>> cityClosedCreate = MeMdmlTypeOpen.getClosedExpressionCreate(zipCity.getCityOpen());
		MiOpt<MiExpression<McBooleanDataValue>> cityClosedUpdate = MeMdmlTypeOpen.getClosedExpressionUpdate(zipCity.getCityOpen());

		MiOpt<MiExpression<McBooleanDataValue>> resolvedDescriptionClosedCreate = cityClosedCreate.isDefined() ? cityClosedCreate : resolvedElementClosedCreate;
		MiOpt<MiExpression<McBooleanDataValue>> resolvedDescriptionClosedUpdate = cityClosedUpdate.isDefined() ? cityClosedUpdate : resolvedElementClosedUpdate;

		if(
			resolvedKeyClosedCreate.isDefined()
				&& resolvedKeyClosedUpdate.isDefined()
				&& resolvedDescriptionClosedCreate.isDefined()
				&& resolvedDescriptionClosedUpdate.isDefined())
		{
			// Same short-circuit order: zip create, zip update, city create, city update. Every
			// one of them must reduce to literal true for the result to be true.
			MiOpt<Boolean> calulateKeyClosedCreate = getPartiallyEvaluatedValue(resolvedKeyClosedCreate.get());
			if(!calulateKeyClosedCreate.isNone() && calulateKeyClosedCreate.get()) {
				MiOpt<Boolean> calulateKeyClosedUpdate = getPartiallyEvaluatedValue(resolvedKeyClosedUpdate.get());
				if(!calulateKeyClosedUpdate.isNone() && calulateKeyClosedUpdate.get()) {
					MiOpt<Boolean> calulateDescriptionClosedCreate = getPartiallyEvaluatedValue(resolvedDescriptionClosedCreate.get());
					if(!calulateDescriptionClosedCreate.isNone() && calulateDescriptionClosedCreate.get()) {
						MiOpt<Boolean> calulateDescriptionClosedUpdate = getPartiallyEvaluatedValue(resolvedDescriptionClosedUpdate.get());
						if(!calulateDescriptionClosedUpdate.isNone() && calulateDescriptionClosedUpdate.get()) {
							return true;
						}
						else {
							return false;
						}
					}
					else {
						return false;
					}
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}

		}
		else {
			return false;
		}

	}

	/**
	 * This returns Some(boolean) only when the expression reduces to a literal with no runtime
	 * data, and None when the value depends on data not yet known.
	 */
	private static MiOpt<Boolean> getPartiallyEvaluatedValue(MiExpression<McBooleanDataValue> expression) {
		try {
			// Partial evaluation runs in the outermost context, so only parts that are fixed
			// regardless of form data can be folded.
			MiExpression<McBooleanDataValue> partiallyEvaluated = expression.partiallyEvaluate(McEvaluationContext.outermostContext());
			if(McExpressionUtil.hasLiteralValue(partiallyEvaluated)) {
				// This runs only after the partial result is confirmed to be a literal, so
				// evaluating it again in the outermost context reads the constant.
				return McOpt.opt(partiallyEvaluated.eval(McEvaluationContext.outermostContext()).booleanValue());
			}
		}
		catch(McEvaluatorException e) {
			// Evaluator failures are not treated as "unknown"; they abort element creation with a
			// wrapped error.
			throw McError.create("Error computing closedness", e);
		}
		// A non-literal result leads to None, which the callers treat as not closed.
		return McOpt.none();
	}
}
