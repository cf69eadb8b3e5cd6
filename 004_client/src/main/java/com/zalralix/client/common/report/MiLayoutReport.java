/*
 * Read-only description of a report attached to a layout: the document and report to run, the
 * output format, whether it runs automatically, argument expressions keyed by name, and a browser
 * configuration.
 */
package com.zalralix.client.common.report;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.client.common.browser.MiBrowserConfiguration;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiMap;

public interface MiLayoutReport {

	MiKey getDocumentName();

	MiKey getReportName();

	MeReportOutputType getReportOutputFormat();

	boolean isInvokeAutomatically();

	MiMap<MiKey, MiExpression<? extends McDataValue>> getReportArguments();

	MiBrowserConfiguration getConfiguration();

	boolean isDefined();
}
