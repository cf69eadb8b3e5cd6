/*
 * Resolves a workspace link from the values held by an evaluation context.
 */
package com.zalralix.client.common.action;

import com.zalralix.api.links.MiWorkspaceLink;
import com.zalralix.expression.contexts.MiEvaluationContext;

public interface MiWsLinkExpression
{
	public MiWorkspaceLink resolveLink( MiEvaluationContext context );

}
