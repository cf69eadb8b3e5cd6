/*
 * A fresh visitor is created for each call, the filter accepts it, and the visitor returns the set
 * collected by the traversal the base class drives. Unlike the row visitors, conditionals are
 * evaluated now, in the given context, and only the chosen branch's children are walked. Columns
 * without a model name are skipped, and the hash set drops duplicate names.
 */
package com.zalralix.client.pane.state.local.mdml.structure.util;

import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableColumn;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableConditional;
import com.zalralix.client.pane.state.local.mdml.structure.containers.MiTableMember.MiTableConditional.MiBranch;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiView.MiFilter;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiSet;

// Collects the model names of the columns
// that are visible in a filter
public final class McVisibleFilterColumnsVisitor extends McAbstractAstTraversalVoidVisitor {
	private final MiEvaluationContext env;
	private final MiSet<MiKey> visibleColumnModelNames = McTypeSafe.createHashSet();

	public static MiSet<MiKey> computeVisibleColumns(final MiEvaluationContext env, final MiFilter filter) {
		McVisibleFilterColumnsVisitor visitor = new McVisibleFilterColumnsVisitor(env);
		filter.acceptVoid(visitor);
		return visitor.visibleColumnModelNames;
	}

	private McVisibleFilterColumnsVisitor(final MiEvaluationContext env) {
		this.env = env;
	}

	@Override
	public void visitTableConditional(final MiTableConditional conditional) {
		// If no branch applies in this context, every column under the conditional is treated as
		// not visible.
		MiOpt<MiBranch> branch = conditional.evaluateBranch(this.env);
		if(branch.isDefined()){
			visitSyntaxChildren(branch.get());
		}
	}

	@Override
	public void visitTableColumn(final MiTableColumn tableColumn) {
		if(tableColumn.getFieldModelName().isDefined()){
			this.visibleColumnModelNames.add(tableColumn.getFieldModelName());
		}
	}

}
