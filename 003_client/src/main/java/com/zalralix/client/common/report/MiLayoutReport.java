package com.zalralix.client.common.report;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.client.common.browser.MiBrowserConfiguration;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiMap;

/**
 * Names a report by document and report name, with its output format, its argument expressions,
 * whether it runs by itself and the browser that shows it.
 */
public interface MiLayoutReport {
	MiKey getDocumentName();

	MiKey getReportName();

	MeReportOutputType getReportOutputFormat();

	boolean isInvokeAutomatically();

	MiMap<MiKey, MiExpression<? extends McDataValue>> getReportArguments();

	MiBrowserConfiguration getConfiguration();

	boolean isDefined();

}
