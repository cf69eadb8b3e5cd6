/*
 * Turns an optional report syntax tree into a layout report once, at construction, by running
 * McLayoutReportVisitor with the given evaluation context. When the tree is absent, nothing is
 * resolved and getLayoutReport returns null.
 */
package com.zalralix.client.pane.state.local.mdml.structure.report;

import com.zalralix.api.parsers.mdml.ast.MiReportView;
import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

final class McLayoutReportResolver implements MiLayoutReportResolver {
	
	private final MiOpt<MiReportView> syntaxTree;
	
	private MiLayoutReport layoutReport;
	
	static MiLayoutReportResolver create(MiEvaluationContext env, MiOpt<MiReportView> reportView){
		return new McLayoutReportResolver(env, reportView);
	}
	
	private McLayoutReportResolver(MiEvaluationContext env, MiOpt<MiReportView> syntaxTree){
		this.syntaxTree = syntaxTree;
		if(syntaxTree.isDefined()) this.layoutReport = resolve(env);
	}
	
	private MiLayoutReport resolve(MiEvaluationContext env){
		McLayoutReportVisitor layoutReportVisitor = new McLayoutReportVisitor(env);
		// The final get() relies on the visit of the root node returning a present report.
		return this.syntaxTree.get().accept(layoutReportVisitor).get();
	}
	
	@Override
	public MiLayoutReport getLayoutReport() {
		return this.layoutReport;
	}
	
}
