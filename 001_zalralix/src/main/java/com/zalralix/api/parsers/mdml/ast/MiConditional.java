package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

/**
 * A choice between branches; resolve picks the first branch whose condition holds, cache returns it.
 */
public interface MiConditional extends MiAstNode {

	void resolve(MiEvaluationContext context);

	MiOpt<MiConditionalBranch> cache();
}
