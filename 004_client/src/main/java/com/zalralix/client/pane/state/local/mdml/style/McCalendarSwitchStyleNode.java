/*
 * Builds a calendar switch style from an MDML switch definition. The constructor turns each case
 * into a key made from its character, a tooltip and a style node. resolve then turns those cases
 * into concrete widget styles and adds the current value of the source variable. Case style nodes
 * are created once, but their styles are resolved again on every resolve call, so the result
 * follows the MDML and evaluation contexts given at that time.
 */
package com.zalralix.client.pane.state.local.mdml.style;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.ui.style.McSwitchStyle;
import com.zalralix.ui.style.MeSwitchStyle;
import com.zalralix.ui.style.MiStyle;
import com.zalralix.ui.style.MiSwitchStyle;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.tuples.McPair;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import jaxb.mdml.structure.XCase;
import jaxb.mdml.structure.XSwitchStyle;
import jaxb.mdml.structure.XTooltip;

public class McCalendarSwitchStyleNode implements MiSwitchStyleNode {

	/**
	 * Key of the variable whose value selects the case; it is read from the evaluation context on
	 * each resolve.
	 */
	private final MiKey inputField;
	/**
	 * Maps each case character key to that case's tooltip and its still unresolved style node.
	 */
	private final MiMap<MiKey, MiPair<MiText, McMdmlStyleNode>> cases;

	public McCalendarSwitchStyleNode(final XSwitchStyle switchStyle, final McMdmlStyleNode parentStyleNode) {
		// Both arguments are checked before any field is set.
		McAssert.assertNotNull(switchStyle, "The Switchstyle must be defined.", new Object[0]);
		McAssert.assertNotNull(parentStyleNode, "The Switchstyle must be defined in the context of a stylenode.", new Object[0]);

		inputField = McKey.key(switchStyle.getSource());

		cases = McTypeSafe.createHashMap();
		for(final XCase xCase : switchStyle.getCases()) {
			final MiKey key = McKey.key(xCase.getChar());
			// A case without a tooltip gets empty text instead of null.
			final MiText toolTip = getTooltip(xCase.getTooltip());
			// The enclosing style node is passed along when the case's own style node is created.
			final McMdmlStyleNode styleNode = McMdmlStyleNode.create(null, xCase.getStyle(), parentStyleNode);
			final MiPair<MiText, McMdmlStyleNode> pair = new McPair<MiText, McMdmlStyleNode>(toolTip, styleNode);
			cases.put(key, pair);
		}
	}

	private MiText getTooltip(final XTooltip tooltip) {
		if(tooltip == null) {
			return McText.empty();
		}
		return McText.text(tooltip.getText());
	}

	@Override
	public MiSwitchStyle resolve(final MiMdmlStyleNode.MeContext mdmlContext, final MiEvaluationContext env, final MiWidgetStyle defaultWidgetStyle) {

		// Fresh tooltip and style maps are built on every call, so no result shares maps with an
		// earlier call.
		final MiMap<MiKey, MiText> tooltips = McTypeSafe.createHashMap();
		final MiMap<MiKey, MiWidgetStyle> styles = McTypeSafe.createHashMap();

		for(final MiKey key : cases.keySet()) {
			final MiPair<MiText, McMdmlStyleNode> pair = cases.getTS(key);
			tooltips.put(key, pair.getFirst());
			final MiStyle style = pair.getSecond().resolveStyle(mdmlContext, env);
			styles.put(key, style.getWidgetStyle());
		}

		// calendar inputs does not contain an undefined input value. Therefore we provide undefined key for default style in order to prevent no style exception if cases are not complete
		tooltips.put(McKey.undefined(), McText.undefined());
		styles.put(McKey.undefined(), defaultWidgetStyle);

		// The input is read last and may be none; McSwitchStyle receives it as an option together
		// with the field key.
		final MiOpt<McDataValue> input = env.getVariableResolver().resolveVariable(inputField).getValue();
		return new McSwitchStyle(getType(), inputField, input, tooltips, styles);
	}

	@Override
	public MeSwitchStyle getType() {
		return MeSwitchStyle.CALENDAR;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Calendar Switch Style");
		return builder.toString();
	}
}
