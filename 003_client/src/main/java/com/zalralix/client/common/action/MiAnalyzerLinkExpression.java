/*
 * Resolves an analyzer link from the values held by an evaluation context.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.links.MiAnalyzerLink;
import com.zalralix.expression.contexts.MiEvaluationContext;

public interface MiAnalyzerLinkExpression
{
	public MiAnalyzerLink resolveLink( MiEvaluationContext context );

}
