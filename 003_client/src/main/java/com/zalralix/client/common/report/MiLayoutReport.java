package com.zalralix.client.common.report;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.util.MiKey;

/**
 * Names a report by document and report name, with its output format and arguments.
 */
public interface MiLayoutReport {
	MiKey getDocumentName();

	MiKey getReportName();

	MeReportOutputType getReportOutputFormat();

	MiDataValueMap getReportArguments();

	boolean isDefined();

}
