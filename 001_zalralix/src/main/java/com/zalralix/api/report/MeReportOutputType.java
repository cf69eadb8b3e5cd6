package com.zalralix.api.report;

/**
 * The format a report is produced in.
 */
public enum MeReportOutputType {
	PDF, HTML, EXCEL, CSV;

	public static MeReportOutputType getDefault() {
		return PDF;
	}
}
