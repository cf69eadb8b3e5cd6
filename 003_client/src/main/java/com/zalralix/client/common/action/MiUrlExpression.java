/*
 * Resolves a URL key from an evaluation context.
 */
package com.zalralix.client.common.action;

import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;

public interface MiUrlExpression
{
	public MiKey resolveURL( MiEvaluationContext context );
}
