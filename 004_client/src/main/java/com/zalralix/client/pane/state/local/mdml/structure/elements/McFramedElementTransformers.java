/*
 * Turns zip/city and reference form elements into description elements that are never framed and
 * whose template expression renders the bound field values. It also wraps each element in a
 * two-branch form-group conditional. The first branch holds a framed copy of the element, guarded
 * by a canFieldBeOpen expression over its fields. The second branch has no condition and holds the
 * description. For references, missing key and description field names, and a missing title, come
 * from the reference spec that the layout context's field builder returns for the foreign key. The
 * private helpers build all expressions as plain strings.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.workspace.request.connection.MiReferenceSpec;
import com.zalralix.client.pane.state.local.mdml.structure.containers.McFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MeLayoutDirection;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAttributeUtils;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;

import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XInnerScopeProvider;
import jaxb.mdml.structure.XReference;
import jaxb.mdml.structure.XZipCity;
import jaxb.mdml.structure.XeSizeType;

/**
 * Static-only utility: the private constructor below prevents instances.
 */
public final class McFramedElementTransformers {

	private McFramedElementTransformers() {
	}

	public static XDescription descriptionOf(XZipCity zipCity, MiLayoutContext layoutContext) {
		// Zip source is passed as first and city source as second, so the rendered text reads zip
		// then city.
		final String template = zipCityTemplateOf(
			McKey.key(zipCity.getZipSource()),
			McKey.key(zipCity.getCitySource()));
		return new XDescription()
			.withAppearance(zipCity.getAppearance())
			.withRulerElement(zipCity.getRulerElement())
			.withSize(zipCity.getSize())
			.withStyle(zipCity.getStyle())
			.withTemplate(template)
			.withTitle(zipCity.getTitle())
			.withType(zipCity.getType())
			.withFrame(false);
	}

	public static XDescription descriptionOf(XReference reference, MiLayoutContext layoutContext) {
		// First is the key field and second the description field, each taken from the element
		// unless blank, else from the foreign key's reference spec.
		final MiPair<MiKey, MiKey> keyDescriptionPair = keyDescriptionPair(reference, layoutContext);
		// Order is swapped on purpose: the description field goes first and the key second, so the
		// text shows the description with the key in parentheses after it.
		final String template = referenceTemplateOf(
			keyDescriptionPair.getSecond(),
			keyDescriptionPair.getFirst());
		// Size is the largest of the element, key and description sizes, falling back to the
		// element's own size when max yields nothing.
		final MiOpt<XeSizeType> max = McAttributeUtils.max(reference.getSize(), reference.getKeySize(), reference.getDescriptionSize());
		final XDescription description = new XDescription()
			.withAppearance(reference.getAppearance())
			.withAutoSubmit(reference.isAutoSubmit())
			.withRulerElement(reference.getRulerElement())
			.withSize(max.getElse(reference.getSize()))
			.withStyle(reference.getStyle())
			.withStyleElement(reference.getStyleElement())
			.withTemplate(template)
			.withTitle(reference.getTitle())
			.withType(reference.getType())
			.withFrame(false);

		// Only a null title is replaced; an empty string counts as set. The spec title is copied
		// only when defined, otherwise the title stays null.
		if(description.getTitle() == null) {
			for(final MiReferenceSpec referenceSpec : extractReferenceSpec(reference.getForeignKey(), layoutContext)) {
				final MiText foreignKeyTitle = referenceSpec.getTitle();
				if(foreignKeyTitle.isDefined()) {
					description.setTitle(foreignKeyTitle.asString());
				}
			}
			return description;
		}
		else {
			return description;
		}
	}

	public static MiFormGroupMember.MiFormGroupConditional createSometimesFramedConditional(XZipCity zipCityElement, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		// For zip source "zip" and city source "city" this yields "canFieldBeOpen('zip') or
		// canFieldBeOpen('city')"; with neither defined it is "true", so the framed branch always
		// matches.
		final String condition = conditionOf(McKey.key(zipCityElement.getZipSource()), McKey.key(zipCityElement.getCitySource()));
		// Same element with its frame flag turned on; it is shown when the condition holds.
		final XZipCity leafReference = ((XZipCity) zipCityElement.copyTo(null)).withFrame(true);
		final MiFormGroupMember.MiFormGroupConditional.MiBranch ifBranch = McFormGroupMember.createFormGroupConditionalBranch(
			new XInnerScopeProvider(),
			McTypeSafe.singletonList(leafReference),
			McOpt.opt(condition),
			false,
			parentRulerAttributes,
			parentStyleNode,
			MeLayoutDirection.UNDEFINED,
			layoutContext);
		final MiFormGroupMember.MiFormGroupConditional.MiBranch elseBranch = McFormGroupMember.createFormGroupConditionalBranch(
			new XInnerScopeProvider(),
			McTypeSafe.singletonList(descriptionOf(zipCityElement, layoutContext)),
			McOpt.<String>none(),
			false,
			parentRulerAttributes,
			parentStyleNode,
			MeLayoutDirection.UNDEFINED,
			layoutContext);

		// The guarded framed branch comes first; the unconditioned description branch is appended
		// after it.
		final MiFormGroupMember.MiFormGroupConditional conditional = McFormGroupMember.createFormGroupConditional(ifBranch);
		conditional.addBranch(elseBranch);

		return conditional;
	}

	public static MiFormGroupMember.MiFormGroupConditional createSometimesFramedConditional(XReference referenceElement, MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, MiLayoutContext layoutContext) {
		final MiPair<MiKey, MiKey> keyDescriptionPair = keyDescriptionPair(referenceElement, layoutContext);
		// Condition takes key then description, while the template takes description then key; the
		// order only affects the text of the "or" expression.
		final String condition = conditionOf(keyDescriptionPair.getFirst(), keyDescriptionPair.getSecond());
		final XReference leafReference = ((XReference) referenceElement.copyTo(null)).withFrame(true);
		final MiFormGroupMember.MiFormGroupConditional.MiBranch ifBranch = McFormGroupMember.createFormGroupConditionalBranch(
			new XInnerScopeProvider(),
			McTypeSafe.singletonList(leafReference),
			McOpt.opt(condition),
			false,
			parentRulerAttributes,
			parentStyleNode,
			MeLayoutDirection.UNDEFINED,
			layoutContext);
		final MiFormGroupMember.MiFormGroupConditional.MiBranch elseBranch = McFormGroupMember.createFormGroupConditionalBranch(
			new XInnerScopeProvider(),
			McTypeSafe.singletonList(descriptionOf(referenceElement, layoutContext)),
			McOpt.<String>none(),
			false,
			parentRulerAttributes,
			parentStyleNode,
			MeLayoutDirection.UNDEFINED,
			layoutContext);

		final MiFormGroupMember.MiFormGroupConditional conditional = McFormGroupMember.createFormGroupConditional(ifBranch);
		conditional.addBranch(elseBranch);

		return conditional;
	}

	//---------------------------------------------------------------------------------------------
	// PRIVATE
	//---------------------------------------------------------------------------------------------

	private static String conditionOf(MiKey firstFieldName, MiKey secondFieldName) {
		// No fields to test, so the condition is the literal "true".
		if(firstFieldName.isUndefined() && secondFieldName.isUndefined()) {
			return "true";
		}
		final StringBuilder sb = new StringBuilder();
		if(firstFieldName.isDefined()) {
			sb.append("canFieldBeOpen");
			sb.append("('");
			sb.append(firstFieldName.asString());
			sb.append("')");
		}
		if(secondFieldName.isDefined()) {
			// " or " joins the clauses only when the first field already wrote one.
			if(sb.length() > 0) {
				sb.append(" or ");
			}
			sb.append("canFieldBeOpen");
			sb.append("('");
			sb.append(secondFieldName.asString());
			sb.append("')");
		}
		return sb.toString();
	}

	private static String referenceTemplateOf(MiKey first, MiKey second) {
		// Three cases: neither field gives the bare marker call, only the second gives the
		// single-key template, and anything else gives the combined template.
		if(first.isUndefined() && second.isUndefined()) {
			return "emptyValueMarker()";
		}
		else if(first.isUndefined() && second.isDefined()) {
			return buildReferenceTemplateOfKey(second.asString());
		}
		else {
			// Reached only when first is defined, so the combined builder can always print first.
			return buildReferenceTemplateOfBoth(first, second);
		}
	}

	private static String buildReferenceTemplateOfKey(String key) {
		final StringBuilder sb = new StringBuilder();
		sb.append("^{if ");
		sb.append("isNullOrEmpty");
		sb.append("(");
		sb.append(key);
		sb.append(")");
		sb.append(" then ");
		sb.append("emptyValueMarker");
		sb.append("() else ");
		sb.append("templateFormat");
		sb.append("(");
		sb.append(key);
		sb.append(")}");
		return sb.toString();
	}

	/**
	 * With first "name" and second "id" this builds "^{if isNullOrEmpty(name) and
	 * isNullOrEmpty(id) then emptyValueMarker() else templateFormat(name) + ' (' +
	 * templateFormat(id) + ')'}"; the marker shows only when both values are empty.
	 */
	private static String buildReferenceTemplateOfBoth(MiKey first, MiKey second) {
		final StringBuilder sb = new StringBuilder();
		sb.append("^{if ");
		if(first.isDefined()) {
			sb.append("isNullOrEmpty");
			sb.append("(");
			sb.append(first.asString());
			sb.append(")");
		}
		if(second.isDefined()) {
			if(first.isDefined()) {
				sb.append(" and ");
			}
			sb.append("isNullOrEmpty");
			sb.append("(");
			sb.append(second.asString());
			sb.append(")");
		}
		sb.append(" then ");
		sb.append("emptyValueMarker");
		sb.append("() else ");
		sb.append("templateFormat");
		sb.append("(");
		sb.append(first.asString());
		// Without a second field the else part is just templateFormat(first) and the braces close
		// right after it.
		if(second.isDefined()) {
			sb.append(") + ' (' + ");
			sb.append("templateFormat");
			sb.append("(");
			sb.append(second.asString());
			sb.append(") + ')'}");
		}
		else {
			sb.append(")}");
		}
		return sb.toString();
	}

	/**
	 * With "zip" and "city" this builds "^{if isNullOrEmpty(zip) and isNullOrEmpty(city) then
	 * emptyValueMarker() else templateFormat(zip) + ' ' + templateFormat(city)}"; with one field
	 * the joining space and the "and" are left out.
	 */
	private static String zipCityTemplateOf(MiKey first, MiKey second) {
		if(first.isUndefined() && second.isUndefined()) {
			return "emptyValueMarker()";
		}
		final StringBuilder sb = new StringBuilder();
		sb.append("^{if ");
		if(first.isDefined()) {
			sb.append("isNullOrEmpty");
			sb.append("(");
			sb.append(first.asString());
			sb.append(")");
		}
		if(second.isDefined()) {
			if(first.isDefined()) {
				sb.append(" and ");
			}
			sb.append("isNullOrEmpty");
			sb.append("(");
			sb.append(second.asString());
			sb.append(")");
		}
		sb.append(" then ");
		sb.append("emptyValueMarker");
		sb.append("() else ");
		if(first.isDefined()) {
			sb.append("templateFormat");
			sb.append("(");
			sb.append(first.asString());
			sb.append(")");
		}
		if(first.isDefined() && second.isDefined()) {
			sb.append(" + ' ' + ");
		}
		if(second.isDefined()) {
			sb.append("templateFormat");
			sb.append("(");
			sb.append(second.asString());
			sb.append(")");
		}
		sb.append("}");
		return sb.toString();
	}

	private static boolean nullOrEmpty(String string) {
		return (string == null || string.isEmpty());
	}

	private static MiOpt<MiReferenceSpec> extractReferenceSpec(String foreignKey, MiLayoutContext layoutContext) {
		// A null or empty foreign key means no spec lookup and an empty result.
		if(nullOrEmpty(foreignKey)) {
			return McOpt.none();
		}
		return layoutContext.getPaneState().getFieldBuilder().getReferenceSpec(McKey.key(foreignKey));
	}

	private static MiPair<MiKey, MiKey> keyDescriptionPair(XReference referenceElement, MiLayoutContext layoutContext) {
		final String foreignKey = referenceElement.getForeignKey();
		String keySource = referenceElement.getKeySource();
		String descriptionSource = referenceElement.getDescriptionSource();
		// Explicit sources on the element win; the spec's key field and supplement field only fill
		// sources that are null or empty.
		for(final MiReferenceSpec referenceSpec : extractReferenceSpec(foreignKey, layoutContext)) {
			final MiKey keyField = referenceSpec.getKeyField();
			if(nullOrEmpty(keySource) && keyField.isDefined()) {
				keySource = keyField.asString();
			}
			final MiKey supplementField = referenceSpec.getSupplementField();
			if(nullOrEmpty(descriptionSource) && supplementField.isDefined()) {
				descriptionSource = supplementField.asString();
			}
		}
		return McPair.create(McKey.key(keySource), McKey.key(descriptionSource));
	}

}
