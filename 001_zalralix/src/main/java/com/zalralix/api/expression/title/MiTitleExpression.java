package com.zalralix.api.expression.title;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

/**
 * A title: a string expression, none when no title was given.
 */
public interface MiTitleExpression extends MiOpt<MiExpression<McStringDataValue>> {

	/**
	 * True when the title is a constant text.
	 */
	boolean hasLiteralValue();

	/**
	 * Evaluates the title in the outermost context; undefined text for no title.
	 */
	MiText evaluate();

	MiText evaluate(MiEvaluationContext context);

	/**
	 * The title followed by the text.
	 */
	MiTitleExpression concatenate(MiText suffix);
}
