/*
 * Action that runs a report for a pane along one of three paths. A layout report defined on the
 * pane state wins: its document, report name, output format and arguments drive the run. Otherwise
 * the engine type from the action properties picks either a BusinessObjects run, using the names
 * resolved at construction, or an Analyzer link invoked after the GUI step. Any other engine type
 * only merges the focus request runner.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.recordvalue.MiParameterProvider;
import com.zalralix.api.links.McAnalyzerLink;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.common.action.MiActionSpec;
import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.client.common.requestrunner.McRequestRunnerPane;
import com.zalralix.client.common.requestrunner.MiRequestRunner;
import com.zalralix.client.pane.model.MiZalralixPaneModel4State;
import com.zalralix.client.pane.state.local.mdml.local.McReportType;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class McPaneStateReportAction extends McAbstractSpecAction<McPaneStateZalralix> {
	private static final Logger logger = LoggerFactory.getLogger(McPaneStateReportAction.class);
	private final MiKey documentName;
	private final MiKey reportName;

	McPaneStateReportAction(final MiKey actionName, final MiKey actionModelName, final MiActionSpec actionSpec, final McPaneStateZalralix paneState,
			final MiActionProperties actionProperties) {
		super(actionModelName, actionSpec, false, "com.zalralix.client.command.report", paneState, actionProperties);
		// Document and report names are evaluated once, against the context current at
		// construction, and reused on every execution.
		final MiEvaluationContext env = paneState.getEvaluationContext();
		this.documentName = actionProperties.getDocumentName(env);
		this.reportName = actionProperties.getReportName(env);
	}

	@Override
	protected void execute(final McPaneStateZalralix paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		executeRunReport(paneState, executingPaneModel, builderPane);
	}

	private void executeRunReport(final McPaneStateZalralix paneState, final MiZalralixPaneModel4State executingPaneModel, final MiRequestRunner.MiBuilderPane builderPane) {
		if ( logger.isDebugEnabled() ) {
			logger.debug("'RunReport' is executed in pane '{}'", this.getTitle().asString());
		}
		final MiActionProperties actionProperties = this.getActionProperties();
		// This merge runs before any branch, so the focus runner's work joins the request even
		// when no engine branch matches.
		paneState.mergeWithFocusRequestRunner(builderPane);
		final McReportType.MeEngine engineTypeEnum = McReportType.create(actionProperties.getEngineType());
		// The static flag is evaluated against the dynamic context at run time and passed as
		// requireNoData to whichever report or link call runs.
		final MiOpt<Boolean> requireNoData = actionProperties.isStatic(paneState.getDynamicEvaluationContext());
		if ( paneState.getLayoutReport().isDefined() ) {
			final MiLayoutReport layoutReport = paneState.getLayoutReport();

			// @formatter:off
			final MiParameterProvider parameterProvider = new MiParameterProvider() {
				@Override
				public MiParameters getParameters() {
					return paneState.evaluateActionArguments((MiMap<MiKey, MiExpression<?>>) (MiMap) layoutReport.getReportArguments());
				}
			};
			// @formatter:off
			executingPaneModel.runReport(
					layoutReport.getDocumentName(),
					layoutReport.getReportName(),
					layoutReport.getReportOutputFormat(),
					parameterProvider,
					builderPane,
					requireNoData );// @formatter:on

		} else if ( engineTypeEnum == McReportType.MeEngine.BUSINESSOBJECTS ) {
			// Arguments come from the action properties under the dynamic context. A missing
			// output type falls back to the default.
			final MiParameterProvider parameterProvider = new McNamedActionArgumentProvider(paneState, actionProperties.getActionArguments(paneState.getDynamicEvaluationContext()));
			executingPaneModel.runReport(this.documentName, this.reportName, actionProperties.getReportOutputType().getElse(MeReportOutputType.getDefault()), parameterProvider,
					builderPane, requireNoData);
		} else if ( engineTypeEnum == McReportType.MeEngine.ANALYZER ) {
			// The document name serves as the Analyzer report path. The link is invoked in a
			// post-GUI runnable on a fresh runner, which is then merged with the caller's builder.
			final MiKey reportPath = this.documentName;
			final McAnalyzerLink analyzerLink = new McAnalyzerLink.Builder().setAnalyzerLink(reportPath).build();
			final MiRequestRunner.MiBuilderPane link = new McRequestRunnerPane();
			link.createPostGui(new MiRequestRunner.MiRunnable() {
				@Override
				public void run() {
					executingPaneModel.invokeLink(analyzerLink);
				}
			});
			link.merge(builderPane);
			executingPaneModel.performLinkAction(link, requireNoData);
		}
	}
}
