/*
 * Represents a window or pane title as an optional string expression plus a text suffix. The
 * suffix is added after the expression is evaluated. A null expression marks the undefined title:
 * it evaluates to McText.undefined and behaves as an empty option in get, map and iterator.
 * concatenate folds text into a new literal when the title is constant, and otherwise appends it
 * to the suffix. Every operation returns a new object and leaves this one unchanged. The option
 * methods expose the bare expression without the suffix.
 */
package com.zalralix.api.expression.title;

import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;

/**
 * A title expression; text appended to a computed title is kept apart and added when evaluated.
 */
public final class McTitleExpression implements MiTitleExpression {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared undefined title: no expression and an empty suffix.
	 */
	private static final McTitleExpression UNDEFINED = new McTitleExpression((MiExpression<McStringDataValue>)null, "");

	private final MiExpression<McStringDataValue> expression;
	/**
	 * Never null; added to the evaluated string, so it is empty for every title not built by
	 * concatenate on a computed expression.
	 */
	private final String suffix;

	private McTitleExpression(final MiExpression<McStringDataValue> expression, final String suffix) {
		this.expression = expression;
		this.suffix = suffix;
	}

	/**
	 * A constant title; no title (null, e.g. an MDML title attribute left out) gives an undefined one.
	 */
	public McTitleExpression(final String title) {
		// Any non-null text, even "", gives a defined literal title; only null gives the undefined
		// one.
		this(title == null ? null : literal(title), "");
	}

	public McTitleExpression(final MiExpression<McStringDataValue> expression) {
		this(expression, "");
	}

	private static MiExpression<McStringDataValue> literal(final String title) {
		return McExpressionUtil.valueAsExpression(McStringDataValue.createUnlimited(title));
	}

	/**
	 * The empty constant title.
	 */
	public static MiTitleExpression empty() {
		// Unlike undefined(), this title is defined and evaluates to an empty text.
		return new McTitleExpression("");
	}

	public static MiTitleExpression undefined() {
		return UNDEFINED;
	}

	@Override
	public boolean hasLiteralValue() {
		return expression != null && McExpressionUtil.hasLiteralValue(expression);
	}

	@Override
	public MiText evaluate() {
		return expression == null ? McText.undefined() : evaluate(McEvaluationContext.outermostContext());
	}

	@Override
	public MiText evaluate(final MiEvaluationContext context) {
		if(expression == null) {
			return McText.undefined();
		}
		try {
			// For example, an expression giving "Order" with suffix " (2)" yields "Order (2)"; an
			// evaluator failure becomes an McError naming the expression.
			return McText.text(expression.eval(context).stringValue() + suffix);
		} catch(final McEvaluatorException e) {
			throw McError.create("Cannot evaluate title " + expression, e);
		}
	}

	@Override
	public MiTitleExpression concatenate(final MiText text) {
		if(expression == null) {
			return new McTitleExpression(text.asString());
		}
		if(hasLiteralValue()) {
			return new McTitleExpression(evaluate().asString() + text.asString());
		}
		return new McTitleExpression(expression, suffix + text.asString());
	}

	@Override
	public boolean isDefined() {
		return expression != null;
	}

	@Override
	public boolean isNone() {
		return expression == null;
	}

	@Override
	public MiExpression<McStringDataValue> get() {
		// Throws McError rather than a no-such-element exception; the returned expression does not
		// include the suffix.
		if(expression == null) {
			throw McError.create("The title is not defined");
		}
		return expression;
	}

	@Override
	public MiExpression<McStringDataValue> getElse(final MiExpression<McStringDataValue> defaultValue) {
		return expression == null ? defaultValue : expression;
	}

	@Override
	public MiExpression<McStringDataValue> getElseSupply(final Supplier<? extends MiExpression<McStringDataValue>> defaultSupplier) {
		return expression == null ? defaultSupplier.get() : expression;
	}

	@Override
	public MiOpt<MiExpression<McStringDataValue>> orElse(final MiExpression<McStringDataValue> defaultValue) {
		// The default becomes a new title with an empty suffix; this title, suffix included, is
		// returned when defined.
		return expression == null ? new McTitleExpression(defaultValue) : this;
	}

	@Override
	public <R> MiOpt<R> map(final Function<? super MiExpression<McStringDataValue>, ? extends R> function) {
		// The function sees only the bare expression; any suffix is not part of what it receives.
		return expression == null ? McOpt.<R> none() : McOpt.<R> opt(function.apply(expression));
	}

	@Override
	public <R> R mapElse(final Function<? super MiExpression<McStringDataValue>, ? extends R> function, final R defaultValue) {
		return expression == null ? defaultValue : function.apply(expression);
	}

	@Override
	public Iterator<MiExpression<McStringDataValue>> iterator() {
		return expression == null ? Collections.<MiExpression<McStringDataValue>> emptyIterator() : Collections.singleton(expression).iterator();
	}

	@Override
	public boolean equalsTS(final MiOpt<MiExpression<McStringDataValue>> other) {
		return equals(other);
	}

	@Override
	public boolean equals(final Object obj) {
		// The suffix takes part in equality, so the same expression with different suffixes gives
		// unequal titles.
		return obj instanceof McTitleExpression && Objects.equals(((McTitleExpression)obj).expression, expression) && ((McTitleExpression)obj).suffix.equals(suffix);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(expression) * 31 + suffix.hashCode();
	}

	@Override
	public String toString() {
		// For example, an expression with suffix "x" prints as the expression followed by + "x".
		return expression == null ? "<undefined title>" : expression + (suffix.isEmpty() ? "" : " + \"" + suffix + "\"");
	}
}
