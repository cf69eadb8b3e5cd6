package com.zalralix.api.report;

import com.zalralix.api.axis.MWebServiceCallReceiver;

/** Import and export of analyzer reports as files. */
public interface MImportExportReports {
	void exportReport(com.zalralix.ws.mswsr.ReportType report, MWebServiceCallReceiver receiver);

	void importReport(String reportTitle, byte[] fileData, String[] saveAsFolder, MWebServiceCallReceiver receiver);
}
