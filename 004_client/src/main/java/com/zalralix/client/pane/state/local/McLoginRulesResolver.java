/*
 * Evaluates a set of login rule expressions in one evaluation context and collects each result, as
 * a string, into a set of keys. A rule that fails to evaluate is logged and skipped, so the result
 * can be smaller than the input, and equal results collapse into one entry.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.toolkit.McStr;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McLoginRulesResolver {
	private static final Logger logger = LoggerFactory.getLogger(McLoginRulesResolver.class);

	private McLoginRulesResolver() { // cannot be constructed
	}

	public static MiSet<MiKey> resolveLoginRules(MiSet<MiExpression<McDataValue>> loginRules, MiEvaluationContext evaluationContext) {
		MiSet<MiKey> resolvedLoginRules = McTypeSafe.createHashSet();
		for (MiExpression<McDataValue> loginRule : loginRules) {
			try {
				final McDataValue resolvedLoginRule = loginRule.eval(evaluationContext);
				// The evaluated value is turned into a string and then into a key, so two rules
				// yielding the same string give one key.
				resolvedLoginRules.add(McKey.key(McStr.of(resolvedLoginRule)));
			} catch (McEvaluatorException e) {
				// Only this rule is skipped; the remaining rules are still evaluated.
				if (logger.isErrorEnabled()) {
					logger.error("The login rule could not be evaluated: {} ", e.getMessage());
				}

			}
		}
		return resolvedLoginRules;
	}
}
