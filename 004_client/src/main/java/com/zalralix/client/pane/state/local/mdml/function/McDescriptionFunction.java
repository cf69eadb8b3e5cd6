/*
 * Builds descriptions as string expressions in one of four ways: fixed text, a template filled
 * from argument expressions, a resolved URL, or an XDescription element read from markup. The
 * static factories qualify the given name with a D# prefix and pick a private constructor, each of
 * which stores one anonymous MiEvaluable. Every variant ignores call arguments, declares no
 * parameters and reports an empty string as its default. Equality and hashing combine the
 * superclass's result with the stored expression.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.client.common.strings.McPlaceholderString;
import com.zalralix.client.pane.state.local.mdml.structure.util.McAttributeUtils;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import jaxb.mdml.structure.XDescription;

public final class McDescriptionFunction extends McAbstractMdmlFunction<McStringDataValue> {

	private final MiEvaluable<McStringDataValue> descriptionExpression;
	/**
	 * Default shared by all three evaluables: an empty string value, which the URL variant also
	 * returns when resolution fails.
	 */
	private static final MiOpt<McStringDataValue> DEFAULT_VALUE = McOpt.opt(McStringDataValue.createUnlimited(""));

	public static McDescriptionFunction createNoArgsDescription(MiKey unqualifiedName, MiText noArgsDescription) {
		return new McDescriptionFunction(prefixName(unqualifiedName), noArgsDescription);
	}

	public static McDescriptionFunction create(MiKey unqualifiedName, MiTemplate template, MiList<MiExpression<McDataValue>> arguments) {
		MiKey qualifiedName = prefixName(unqualifiedName);
		// A template is used for substitution only when there are arguments to fill it; a template
		// with no arguments is treated as fixed text.
		if(template != null && !arguments.isEmpty()) {
			return new McDescriptionFunction(qualifiedName, template, arguments);
		} else {
			return createNoArgsDescription(unqualifiedName, template);
		}
	}

	public static McDescriptionFunction create(MiKey unqualifiedName, MiUrlExpression urlExpression) {
		MiKey qualifiedName = prefixName(unqualifiedName);
		return new McDescriptionFunction(qualifiedName, urlExpression);
	}

	public static McDescriptionFunction parseXDescription(MiKey unqualifiedName, XDescription xDescription) {
		// A missing element or a missing template gives a description built from undefined text.
		if(xDescription == null || xDescription.getTemplate() == null) {
			return createNoArgsDescription(unqualifiedName, McText.undefined());
		}
		// A null argument list also takes the template path, where getArgs turns it into an empty
		// list; only a present but empty list falls through to the fixed-text branch below.
		if(xDescription.getArguments() == null || !xDescription.getArguments().isEmpty()) {
			MiKey qualifiedName = prefixName(unqualifiedName);
			return new McDescriptionFunction(qualifiedName, xDescription);
		}
		// The template is resolved with resolveTitle rather than resolveTemplate, because its text
		// will not be substituted.
		MiText templateText = McAttributeUtils.resolveTitle(xDescription.getTemplate());
		return createNoArgsDescription(unqualifiedName, templateText);
	}

	private static MiKey prefixName(MiKey unqualifiedName) {
		// Prefixes the canonical form, so a key whose canonical form is price becomes D#price.
		return McKey.key("D#" + unqualifiedName.asCanonical());
	}

	private McDescriptionFunction(MiKey qualifiedName, MiText noArgsDescription) {
		super(qualifiedName);
		descriptionExpression = getNoArgsDescriptionExpression(noArgsDescription);
	}

	private McDescriptionFunction(MiKey qualifiedName, MiTemplate template, MiList<MiExpression<McDataValue>> arguments) {
		super(qualifiedName);
		descriptionExpression = getPlaceHolderSubstitutionExpression(template, arguments);
	}

	private McDescriptionFunction(MiKey qualifiedName, XDescription xDescription) {
		super(qualifiedName);
		MiTemplate text = McAttributeUtils.resolveTemplate(xDescription.getTemplate());
		MiList<MiExpression<McDataValue>> expressionArguments = getArgs(xDescription);
		descriptionExpression = getPlaceHolderSubstitutionExpression(text, expressionArguments);
	}

	private McDescriptionFunction(MiKey qualifiedName, MiUrlExpression urlExpression) {
		super(qualifiedName);
		descriptionExpression = getUrlExpressionBasedDescription(urlExpression);
	}

	@Override
	public MiEvaluable<McStringDataValue> getExpression() {
		return descriptionExpression;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash, so functions that are equal under equals also agree
		// here.
		int result = super.hashCode();
		result = prime * result + (descriptionExpression == null ? 0 : descriptionExpression.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if(!super.equals(obj)) {
			return false;
		}
		// Requires exactly the same class, so stored expressions are compared only between two
		// description functions.
		if(getClass() != obj.getClass()) {
			return false;
		}
		McDescriptionFunction other = (McDescriptionFunction)obj;
		if(descriptionExpression == null) {
			if(other.descriptionExpression != null) {
				return false;
			}
		} else if(!descriptionExpression.equals(other.descriptionExpression)) {
			return false;
		}
		return true;
	}

	private static MiList<MiExpression<McDataValue>> getArgs(XDescription xDescription) {
		// With no arguments an empty list is returned, so substitution still receives a non-null
		// list.
		if(xDescription.getArguments() == null) {
			return McTypeSafe.createArrayList(0);
		} else {
			// The argument texts are parsed into expressions by the shared markup parser instance
			// and are evaluated later, at substitution time.
			return McMdmlParser.INSTANCE.parseExpressionList(xDescription.getArguments());
		}
	}

	private static MiEvaluable<McStringDataValue> getNoArgsDescriptionExpression(final MiText noArgsDescription) {
		return new MiEvaluable<McStringDataValue>() {

			// The text is converted once, when the evaluable is built, so later changes to the
			// context never change this description.
			private final McStringDataValue value = McStringDataValue.createUnlimited(noArgsDescription.asString());

			@Override
			public McStringDataValue eval(MiEvaluationContext environment) throws McEvaluatorException {
				return value;
			}

			// Because eval here cannot throw, this always yields the fixed value.
			public MiOpt<McStringDataValue> evalOpt(MiEvaluationContext context) {
				try {
					McStringDataValue eval = eval(context);
					return McOpt.opt(eval);
				} catch(McEvaluatorException e) {
					return McOpt.none();
				}
			}

			@Override
			public McStringDataValue eval(MiEvaluationContext environment, MiList<McDataValue> arguments) throws McEvaluatorException {
				return value;
			}

			public MiList<MiKey> getParameters() {
				return McTypeSafe.emptyList();
			}

			@Override
			public MiOpt<McStringDataValue> getDefaultValue() {
				return McDescriptionFunction.DEFAULT_VALUE;
			}
		};
	}

	private static MiEvaluable<McStringDataValue> getPlaceHolderSubstitutionExpression(final MiTemplate template, final MiList<? extends MiExpression<? extends McDataValue>> expressionArguments) {
		return new MiEvaluable<McStringDataValue>() {

			@Override
			public McStringDataValue eval(MiEvaluationContext environment, MiList<McDataValue> args) throws McEvaluatorException {
				// The arguments are ignored; placeholders are filled from the argument expressions
				// captured at construction.
				return eval(environment);
			}

			@Override
			public McStringDataValue eval(MiEvaluationContext environment) throws McEvaluatorException {
				// Each call evaluates the argument expressions again in the given environment, so
				// the text follows the current state. Any McEvaluatorException from substitution
				// leaves eval, and evalOpt turns it into an empty option.
				return McPlaceholderString.<McStringDataValue> performSubstitution(template, expressionArguments, environment);
			}

			public MiOpt<McStringDataValue> evalOpt(MiEvaluationContext context) {
				try {
					McStringDataValue eval = eval(context);
					return McOpt.opt(eval);
				} catch(McEvaluatorException e) {
					return McOpt.none();
				}
			}

			public MiList<MiKey> getParameters() {
				return McTypeSafe.emptyList();
			}

			@Override
			public MiOpt<McStringDataValue> getDefaultValue() {
				return McDescriptionFunction.DEFAULT_VALUE;
			}
		};
	}

	private static MiEvaluable<McStringDataValue> getUrlExpressionBasedDescription(final MiUrlExpression urlExpression) {
		return new MiEvaluable<McStringDataValue>() {

			@Override
			public McStringDataValue eval(MiEvaluationContext context, MiList<McDataValue> arguments) throws McEvaluatorException {
				return eval(context);
			}

			@Override
			public McStringDataValue eval(MiEvaluationContext context) throws McEvaluatorException {
				try {
					// The URL is resolved against the current context on every evaluation, and the
					// string form of the resulting key becomes the description.
					MiKey resolvedUrl = urlExpression.resolveURL(context);
					return McStringDataValue.createUnlimited(resolvedUrl.asString());
				} catch(Exception e) {
					// An unresolvable URL yields the default (empty) description
				}
				// Reached only after a caught failure, so evalOpt below gets a present option
				// holding the empty text, not an empty option.
				return DEFAULT_VALUE.get();
			}

			public MiOpt<McStringDataValue> evalOpt(MiEvaluationContext context) {
				try {
					McStringDataValue eval = eval(context);
					return McOpt.opt(eval);
				} catch(McEvaluatorException e) {
					return McOpt.none();
				}
			}

			public MiList<MiKey> getParameters() {
				return McTypeSafe.emptyList();
			}

			@Override
			public MiOpt<McStringDataValue> getDefaultValue() {
				return McDescriptionFunction.DEFAULT_VALUE;
			}
		};
	}
}
