/*
 * Gives access to a report's resolved layout, re-resolves it against an evaluation context, and
 * tells whether re-resolving changed it.
 */
package com.zalralix.client.pane.state.local.mdml.structure.report;

import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiOpt;

public interface MiMdmlReport {

	public MiOpt<MiLayoutReport> getLayoutReport();
		
	public void resolve(MiEvaluationContext env);
	
	public boolean isLayoutReportChanged(MiEvaluationContext env);
	
}
