package com.zalralix.api.container;

import java.io.Serializable;
import java.util.Map;

import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;

/**
 * Named arguments of an action or report, as expressions.
 */
public interface MiParameters extends Serializable {

	/**
	 * The arguments in the order they were set.
	 */
	Map<MiKey, MiExpression<?>> getAll();
}
