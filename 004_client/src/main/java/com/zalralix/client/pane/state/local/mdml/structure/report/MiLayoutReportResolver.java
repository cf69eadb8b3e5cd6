/*
 * Supplies the layout report produced from a report syntax tree.
 */
package com.zalralix.client.pane.state.local.mdml.structure.report;

import com.zalralix.client.common.report.MiLayoutReport;

interface MiLayoutReportResolver {

	MiLayoutReport getLayoutReport();

}
