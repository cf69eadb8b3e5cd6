/*
 * Walks a report syntax tree and fills a single McLayoutReport builder. visitReportView must run
 * first: it resolves the document name and fails if that name has no value. It then sets the
 * report name, output format and auto refresh, and visits the children. Control bars, query
 * arguments and selected conditional branches add configuration and arguments to the same builder
 * before the report is built. Every visit other than the report view returns none.
 */
package com.zalralix.client.pane.state.local.mdml.structure.report;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.toolkit.McStr;
import com.zalralix.api.parsers.mdml.ast.MiActionArgument;
import com.zalralix.api.parsers.mdml.ast.MiConditional;
import com.zalralix.api.parsers.mdml.ast.MiConditionalBranch;
import com.zalralix.api.parsers.mdml.ast.MiReportControlBar;
import com.zalralix.api.parsers.mdml.ast.MiReportQuery;
import com.zalralix.api.parsers.mdml.ast.MiReportView;
import com.zalralix.api.parsers.mdml.ast.util.McAstVisitor;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.client.common.browser.McBrowserConfiguration;
import com.zalralix.client.common.browser.MiBrowserConfiguration;
import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;

public class McLayoutReportVisitor extends McAstVisitor<MiOpt<MiLayoutReport>>{

	private final MiEvaluationContext env;
	
	/**
	 * Created in visitReportView and filled in by the child visits. It is null until then, and
	 * visitReportArgument asserts against that.
	 */
	private McLayoutReport.McBuilder layoutReportBuilder;
	
	McLayoutReportVisitor(MiEvaluationContext env){
		this.env = env;
	}
	
	@Override
	public MiOpt<MiLayoutReport> visitReportView(MiReportView reportView) {
		// Each attribute is resolved against env before cache() is read for its outcome. A
		// document name with no outcome raises an error.
		reportView.getDocumentName().resolve(env);
		MiOpt<McDataValue> documentName = reportView.getDocumentName().cache();
		if(documentName.isNone()) throw McError.create("The Report Source element could not be resolved: " + reportView.getDocumentName().toString());
		layoutReportBuilder = new McLayoutReport.McBuilder(McKey.key(McStr.of(documentName.get())));
		reportView.getReportName().resolve(env);
		MiOpt<McDataValue> reportName = reportView.getReportName().cache();
		// An unresolved report name leaves the builder's undefined default in place.
		if(reportName.isDefined()) layoutReportBuilder.reportName(McKey.key(McStr.of(reportName.get())));
		layoutReportBuilder.reportOutputFormat(reportView.getReportOutputFormat());
		// Must be set before traverseChildren, because visitReportControlBar reads it to derive
		// invocationEnabled.
		layoutReportBuilder.autoRefresh(resolveExpression(reportView.getAutoRefresh()));
		traverseChildren(reportView);
		return McOpt.opt(layoutReportBuilder.build());
	}

	@Override
	public MiOpt<MiLayoutReport> visitReportControlBar(MiReportControlBar reportControlBar){
		// Manual invocation is enabled only when auto refresh is off, so auto refresh true gives
		// invocationEnabled false. Each other switch comes from a control bar attribute and is
		// false when unresolved.
		MiBrowserConfiguration configuration = new McBrowserConfiguration.McBuilder()
			.addressBarEnabled(resolveExpression(reportControlBar.getAddress()))
			.invocationEnabled(!layoutReportBuilder.isAutoRefresh())
			.navigationEnabled(resolveExpression(reportControlBar.getNavigation()))
			.progressBarEnabled(resolveExpression(reportControlBar.getProgress()))
			.statusBarEnabled(resolveExpression(reportControlBar.getStatus()))
			.build();
		layoutReportBuilder.configuration(configuration);
		return McOpt.none();
	}
	
	/**
	 * Resolves a boolean attribute and treats a missing value as false, so every absent switch is
	 * off.
	 */
	private boolean resolveExpression(MiExpressionAttribute<McBooleanDataValue> expressionAttribute){
		expressionAttribute.resolve(env);
		MiOpt<McBooleanDataValue> cache = expressionAttribute.cache();
		if(cache.isDefined()) return cache.get().booleanValue();
		else{
			return false;				
		}
	}

	@Override
	public MiOpt<MiLayoutReport> visitReportQuery(MiReportQuery reportQuery) {
		// Visits the query's children so its argument nodes reach visitReportArgument. The query
		// node itself adds nothing.
		traverseChildren(reportQuery);
		return McOpt.none();
	}
	
	@Override
	public MiOpt<MiLayoutReport> visitReportArgument(MiActionArgument actionArgument) {
		McAssert.assertNotNull(this.layoutReportBuilder, "The visit report arguments before a report view has been visited");
		MiKey argumentName = actionArgument.getParameterName();
		// The expression is stored unevaluated. McMdmlReport evaluates all arguments after the
		// report is built.
		MiExpression<? extends McDataValue> argumentValue = actionArgument.getValue();
		this.layoutReportBuilder.addArgument(argumentName, argumentValue);
		return McOpt.none();
	}

	@Override
	public MiOpt<MiLayoutReport> visitConditional(MiConditional conditional) {
		conditional.resolve(env);
		// Only the branch chosen by resolving the conditional is visited. When no branch is
		// chosen, its contents are skipped.
		if(conditional.cache().isDefined()) conditional.cache().get().accept(this);
		return McOpt.none();
	}

	@Override
	public MiOpt<MiLayoutReport> visitConditionalBranch(MiConditionalBranch conditionalBranch) {
		traverseChildren(conditionalBranch);
		return McOpt.none();
	}
	
	@Override
	public MiOpt<MiLayoutReport> defaultBehavior(MiAstNode node) {
		// Returns none without visiting the node's children.
		return McOpt.none();
	}
}
