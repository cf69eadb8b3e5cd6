/*
 * Builds a report from a view declaration whose source is a quoted literal, resolves it in the
 * outermost evaluation context and checks the resulting layout report.
 */
package com.zalralix.client.pane.state.local.mdml.structure.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.expression.contexts.McEvaluationContext;

import jaxb.mdml.structure.XReportView;

import org.junit.jupiter.api.Test;

class McMdmlReportTest {

	@Test
	void viewThatResolvesToNothingLeavesTheReportNameUndefined() {
		final McMdmlReport report = McMdmlReport.create(new XReportView().withSource("'orders'").withView("orderView"), null);
		report.resolve(McEvaluationContext.outermostContext());
		final MiLayoutReport layoutReport = report.getLayoutReport().get();
		// The single-quoted source evaluates to the plain string, so the document name carries no
		// quotes.
		assertEquals("orders", layoutReport.getDocumentName().asString());
		// The view name resolves to nothing in this context, so no report name is set.
		assertFalse(layoutReport.getReportName().isDefined());
	}
}
