/*
 * Builds and manages a form link that can render as a default variant or as one of several
 * conditional override variants. The constructor parses the XML link into a syntax tree, creates
 * the label block, and builds one link implementation per variant, each stored under its own
 * alternative key. Override conditions are kept in a list, in chain order, paired with their keys.
 * During element creation, the key resolved for the environment picks the field block, and every
 * variant registers its description function, optional action and layout on the shared field state
 * under its own key.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.api.parsers.mdml.ast.MiLink;
import com.zalralix.api.parsers.mdml.ast.MiOverride;
import com.zalralix.client.common.action.MiAction;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.McDefaultAlternativeKey;
import com.zalralix.client.pane.state.local.MiPaneFieldState;
import com.zalralix.client.pane.state.local.MiPaneStateZalralix;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiFormGroupMember;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McFieldBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.McLabelBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlock;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.links.MiLinkImplementation;
import com.zalralix.client.pane.state.local.mdml.structure.ruler.MiRulerAttributes;
import com.zalralix.client.pane.state.local.mdml.structure.util.MiLayoutContext;
import com.zalralix.client.pane.state.local.mdml.style.McMdmlStyleNode;
import com.zalralix.client.pane.state.local.mdml.style.MiMdmlStyleNode;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.Map;

import jaxb.mdml.structure.XFormLink;

public final class McLinkElement extends McFormElement implements MiFormGroupMember.MiElement {

	private final MiBlock labelBlock;
	/**
	 * Shared singleton key. It is mapped to the base link and returned whenever no override
	 * condition holds.
	 */
	private final MiFieldState4Pane.MiAlternativeKey defaultAlternative = McDefaultAlternativeKey.getInstance();
	/**
	 * Each pair is filled in the order the override chain is walked, so doResolveAlternative tests
	 * outer overrides before nested ones.
	 */
	private final MiList<MiPair<MiExpression<McBooleanDataValue>, MiFieldState4Pane.MiAlternativeKey>> conditionAlternativePairs = McTypeSafe.createArrayList();
	/**
	 * Holds the default entry plus one entry per override. Its current size supplies the name
	 * suffix in buildAlternative.
	 */
	private final MiMap<MiFieldState4Pane.MiAlternativeKey, MiLinkImplementation> alternatives = McTypeSafe.createHashMap();
	/**
	 * Empty until doCreateElement runs, and it stays empty if the field block yields no field.
	 */
	private MiOpt<MiPaneFieldState> fieldStatePtr = McOpt.none();

	/**
	 * The base link is built while the map is empty, so its name suffix is 0. With two nested
	 * overrides, the names end in 0, 1 and 2.
	 */
	public McLinkElement(final XFormLink element, final MiOpt<MiRulerAttributes> parentRulerAttributes, McMdmlStyleNode parentStyleNode, final MiLayoutContext layoutContext) {
		super(element, parentRulerAttributes, McElementAttributes.create(element, layoutContext), parentStyleNode);
		// Calls get() without a check, so the parser must produce a tree for this element.
		final MiLink miLink = McMdmlParser.INSTANCE.generateSyntaxTree(element, layoutContext.getMacroEnvironment()).get();
		final MiBlockAttributes labelAttrs = McBlockAttributes.create(miLink, miLink, MeBlock.LABEL, getElementAttributes(), getMyStyleNode());
		setTitleExpression(labelAttrs.getTitleExpression());
		// When the ruler attributes leave the fixed-label-size setting undefined, it is treated as
		// false.
		this.labelBlock = McLabelBlock.create(labelAttrs, this.getRulerAttributes().isFixedLabelSize().getElse(false));
		final MiLinkImplementation trivialAlternativeValue = this.buildAlternative(miLink, miLink);
		this.alternatives.put(this.defaultAlternative, trivialAlternativeValue);
		this.buildAlternatives(miLink, miLink);
	}

	/**
	 * The style node comes from the specific alternative and is parented to the element's style.
	 * The block attributes merge the base link with that alternative.
	 */
	MiLinkImplementation buildAlternative(final MiLink baseLink, final MiLink specificAlternative) {
		final MiMdmlStyleNode styleNode = McMdmlStyleNode.create(specificAlternative.getStyle(), specificAlternative.getStyleElement(), getMyStyleNode());
		final MiBlockAttributes fieldAttrs = McBlockAttributes.create(baseLink, specificAlternative, MeBlock.FIELD, getElementAttributes(), styleNode);
		// Names stay distinct only while each built implementation is put into the map before the
		// next one is built, because the suffix is the map size.
		final MiKey name = getName().concat(this.alternatives.size());
		return McLinkImplementationFactory.createLink(name, baseLink, specificAlternative, fieldAttrs);
	}

	/**
	 * Walks the override chain recursively: each override's link may carry its own override. Each
	 * level adds one condition/key pair and one map entry, and the walk stops at the first link
	 * with no override.
	 */
	private void buildAlternatives(final MiLink baseLink, final MiLink miLink) {
		final MiOpt<MiOverride<MiLink>> override = miLink.getOverride();
		if (override.isDefined()) {
			final MiOverride<MiLink> overrideLink = override.get();
			final MiLink specificAlternative = overrideLink.getOverride();
			final MiExpression<McBooleanDataValue> condition = overrideLink.getCondition().getExpression();
			// A new key per override. Equality rests on the enclosing element plus the key's own
			// identifier, so keys never collide across levels.
			final MiFieldState4Pane.MiAlternativeKey freshKey = new McFormLinkAlternativeKey();
			final MiLinkImplementation linkAlternativeValue = this.buildAlternative(baseLink, specificAlternative);
			this.conditionAlternativePairs.add(McPair.create(condition, freshKey));
			this.alternatives.put(freshKey, linkAlternativeValue);
			buildAlternatives(baseLink, override.get().getOverride());
		}
	}

	@Override
	public void doCreateElement(final MiPaneStateZalralix paneState, final MiEvaluationContext env) {
		// Only the resolved variant's block attributes shape the field block. The other variants
		// are registered on the field state below.
		final MiFieldState4Pane.MiAlternativeKey baseAlternativeKey = this.resolveAlternative(env);
		final MiLinkImplementation baseAlternative = alternatives.getTS(baseAlternativeKey);
		final McFieldBlock fieldBlock = McFieldBlock.create(baseAlternative.getBlockAttributes());
		this.addBlock(fieldBlock, paneState, env);
		this.addBlock(labelBlock, paneState, env);
		this.defineAsNextVisibleBlock(fieldBlock);
		final MiPaneStateZalralix.MiFieldBuilder fieldBuilder = paneState.getFieldBuilder();

		// Only when a field exists are the per-variant functions, actions and layouts attached.
		this.fieldStatePtr = fieldBlock.getField();
		if (this.fieldStatePtr.isDefined()) {
			final MiPaneFieldState fieldState = this.fieldStatePtr.get();
			// go through all the alternatives and add all the functions
			for (final Map.Entry<MiFieldState4Pane.MiAlternativeKey, MiLinkImplementation> keyValuePair : this.alternatives.entrySetTS()) {
				final MiFieldState4Pane.MiAlternativeKey altKey = keyValuePair.getKey();
				final MiLinkImplementation altValue = keyValuePair.getValue();
				// Each description function is computed against the base alternative and
				// registered as temporary. Its name is stored under the variant's key so the field
				// state has a title function for every key.
				final McDescriptionFunction descriptionFunction = altValue.computeTitleFunction(baseAlternative, paneState);
				fieldBuilder.addTemporaryFunction(descriptionFunction);
				fieldState.setFunctionName(altKey, descriptionFunction.getName());
				final MiOpt<MiAction> linkActionPtr = altValue.getRuntimeAction(paneState);
				if (linkActionPtr.isDefined()) {
					fieldState.setLinkAction(altKey, linkActionPtr.get());
				}
				final MiBlockAttributes blockAttributes = altValue.updateBlockAttributes(paneState);
				// Style is resolved on the variant's attributes before the layout is updated from
				// them. The returned style is not kept.
				blockAttributes.resolveStyle(env);
				fieldBuilder.updateLayout(altKey, fieldState, blockAttributes);
			}
		}
		// Runs even when no field was produced, so the label still gets its title function.
		this.addTitleFunctionForBlockLabel(this.labelBlock, paneState);
	}

	@Override
	protected MiFieldState4Pane.MiAlternativeKey doResolveAlternative(final MiEvaluationContext context) {
		for (final MiPair<MiExpression<McBooleanDataValue>, MiFieldState4Pane.MiAlternativeKey> conditionAlternativePair : this.conditionAlternativePairs) {
			final MiExpression<McBooleanDataValue> condition = conditionAlternativePair.getFirst();
			if (this.isConditionSatisfied(context, condition)) {
				return conditionAlternativePair.getSecond();
			}
		}
		return this.defaultAlternative;
	}

	/**
	 * An empty evaluation result counts as not satisfied, so the loop moves on to the next
	 * condition.
	 */
	private boolean isConditionSatisfied(final MiEvaluationContext context, final MiExpression<McBooleanDataValue> condition) {
		final MiOpt<McBooleanDataValue> resultPtr = this.checkedEval(context, condition);
		if (resultPtr.isDefined()) {
			final McBooleanDataValue result = resultPtr.get();
			return result.booleanValue();
		}
		return false;
	}

	/**
	 * Any exception from evaluation becomes an empty option rather than propagating, so a failing
	 * condition simply does not match.
	 */
	private <T extends McDataValue> MiOpt<T> checkedEval(final MiEvaluationContext context, final MiExpression<T> expression) {
		try {
			final T result = expression.eval(context);
			return McOpt.opt(result);
		}
		catch (final Exception e) {
			return McOpt.none();
		}
	}

	@Override
	public MiStyle resolveStyle(final MiEvaluationContext env) {
		// Resolves the same variant as condition order dictates and stores the style in
		// lastResolvedStyle before returning it.
		final MiFieldState4Pane.MiAlternativeKey alternativeKey = doResolveAlternative(env);
		final MiLinkImplementation alternativeValue = alternatives.getTS(alternativeKey);
		final MiStyle resolvedStyle = alternativeValue.getBlockAttributes().resolveStyle(env);
		lastResolvedStyle = resolvedStyle;
		return resolvedStyle;
	}

	/**
	 * Key type for override variants. Its identity is tied to the owning element and a per-key
	 * identifier.
	 */
	private final class McFormLinkAlternativeKey implements MiFieldState4Pane.MiAlternativeKey {

		/**
		 * A new identifier per key keeps two overrides of the same element unequal.
		 */
		private final MiIdentifier alternativeLabel = new McIdentifier();

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Combines the element's hash and the identifier's hash with the usual prime-31
			// scheme, matching the fields compared in equals.
			result = prime * result + this.getEnclosingInstance().hashCode();
			result = prime * result + ((this.alternativeLabel == null) ? 0 : alternativeLabel.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (this.getClass() != obj.getClass()) {
				return false;
			}
			final McFormLinkAlternativeKey other = (McFormLinkAlternativeKey)obj;
			// Keys belonging to different link elements are never equal, even if their identifiers
			// compared equal.
			if (!this.getEnclosingInstance().equals(other.getEnclosingInstance())) {
				return false;
			}
			if (this.alternativeLabel == null) {
				if (other.alternativeLabel != null) {
					return false;
				}
			} else if (!this.alternativeLabel.equalsTS(other.alternativeLabel)) {
				return false;
			}
			return true;
		}

		private McLinkElement getEnclosingInstance() {
			return McLinkElement.this;
		}
	}

}
