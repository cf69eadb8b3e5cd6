/*
 * Builds the global defaults of one action from its XML element. Title and tooltip become title
 * expressions, the icon becomes a key, and the appearance becomes a visual state. Argument values
 * are parsed once, when the object is created, and kept in document order. The arguments map is
 * never changed after that: each call to getActionArguments builds a fresh map, partially
 * evaluated against the caller's context. One shared instance stands for actions that have no
 * configuration.
 */
package com.zalralix.api.parsers.mdml.actions;

import com.zalralix.api.action.MeVisualState;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.expression.title.McTitleExpression;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.McMdmlParserUtility;
import com.zalralix.api.parsers.mdml.ast.util.MiActionConfiguration;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.Locale;
import java.util.Map;

import jaxb.mdml.structure.XActionConfiguration;
import jaxb.mdml.structure.XArgument;

/**
 * The global defaults of one action, from an action element of the global actions section.
 */
public final class McActionConfiguration implements MiActionConfiguration {

	/**
	 * Every part is undefined or none and the arguments map is empty, so getActionArguments on
	 * this instance returns an empty map.
	 */
	private static final MiActionConfiguration UNDEFINED = new McActionConfiguration(McKey.undefined(), McTitleExpression.undefined(),
			McTitleExpression.undefined(), McKey.undefined(), McOpt.<MeVisualState> none(), McTypeSafe.<MiKey, MiExpression<?>> createHashMap());

	public static MiActionConfiguration create(final XActionConfiguration x) {
		// The linked map keeps the arguments in the order they appear in the document.
		final MiMap<MiKey, MiExpression<?>> arguments = McTypeSafe.createLinkedHashMap();
		for (final XArgument argument : x.getArguments()) {
			// An invalid argument expression makes create fail with McError instead of returning a
			// configuration.
			arguments.put(McKey.key(argument.getName()), McMdmlParserUtility.parseExpression(argument.getValue(), McDataValue.class));
		}
		// The source attribute supplies the model name.
		return new McActionConfiguration(McKey.key(x.getSource()), title(x.getTitle()), title(x.getTooltip()), McKey.key(x.getIcon()),
				appearance(x.getAppearance()), arguments);
	}

	/**
	 * The configuration of an action without one: nothing defined.
	 */
	public static MiActionConfiguration undefined() {
		return UNDEFINED;
	}

	private static MiTitleExpression title(final String text) {
		// A missing attribute gives an undefined title, while empty text still becomes a title
		// expression.
		return text == null ? McTitleExpression.undefined() : new McTitleExpression(text);
	}

	private static MiOpt<MeVisualState> appearance(final String text) {
		if (text == null) {
			return McOpt.none();
		}
		try {
			// Trimming and upper-casing with Locale.ROOT let case and surrounding blanks vary, and
			// a locale with special case rules cannot change the constant name.
			return McOpt.opt(MeVisualState.valueOf(text.trim().toUpperCase(Locale.ROOT)));
		} catch (final IllegalArgumentException e) {
			// A name that matches no constant becomes an McError that carries the raw attribute
			// text.
			throw McError.create("Unknown appearance: " + text, e);
		}
	}

	private final MiKey modelName;
	private final MiTitleExpression titleExpression;
	private final MiTitleExpression toolTipExpression;
	private final MiKey icon;
	private final MiOpt<MeVisualState> appearance;
	private final MiMap<MiKey, MiExpression<?>> arguments;

	private McActionConfiguration(final MiKey modelName, final MiTitleExpression titleExpression, final MiTitleExpression toolTipExpression,
			final MiKey icon, final MiOpt<MeVisualState> appearance, final MiMap<MiKey, MiExpression<?>> arguments) {
		this.modelName = modelName;
		this.titleExpression = titleExpression;
		this.toolTipExpression = toolTipExpression;
		this.icon = icon;
		this.appearance = appearance;
		this.arguments = arguments;
	}

	@Override
	public MiKey getModelName() {
		return this.modelName;
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return this.titleExpression;
	}

	@Override
	public MiTitleExpression getToolTipExpression() {
		return this.toolTipExpression;
	}

	@Override
	public MiKey getIcon() {
		return this.icon;
	}

	@Override
	public MiOpt<MeVisualState> getAppearance() {
		return this.appearance;
	}

	/**
	 * The arguments with what the context knows already evaluated.
	 */
	@Override
	public MiMap<MiKey, MiExpression<?>> getActionArguments(final MiEvaluationContext context) {
		// A new map on each call leaves the stored expressions unchanged, so each context starts
		// from the parsed originals.
		final MiMap<MiKey, MiExpression<?>> result = McTypeSafe.createLinkedHashMap();
		for (final Map.Entry<MiKey, MiExpression<?>> argument : this.arguments.entrySet()) {
			result.put(argument.getKey(), partiallyEvaluate(argument.getValue(), context));
		}
		return result;
	}

	private static <T extends McDataValue> MiExpression<T> partiallyEvaluate(final MiExpression<T> expression, final MiEvaluationContext context) {
		try {
			// Evaluates only what the context can already resolve; the rest of the expression
			// stays as it is.
			return expression.partiallyEvaluate(context);
		} catch (final McEvaluatorException e) {
			// If evaluation fails, the original expression is kept, so one failing argument does
			// not stop the others.
			return expression;
		}
	}
}
