/*
 * Client for a SOAP report service. Each public method builds an Axis request object stamped with
 * the shared protocol version and a debug flag, wraps it with an Action and the caller's receiver
 * in an MWebServiceRequest, and passes it to the inherited addRequest. handleRequest later takes
 * one such request and maps its action number back to Action. It re-encodes the request, calls the
 * matching stub operation, re-encodes the response and reports to the receiver. createStub must
 * have built the stub field before any of this, and it also checks that the server speaks the same
 * protocol version.
 */
package com.zalralix.api.report;

import com.zalralix.api.appcall.MAppCall;
import com.zalralix.api.appcall.MServerCall;
import com.zalralix.api.axis.MSocketFactory;
import com.zalralix.api.axis.MWebServiceCall;
import com.zalralix.api.axis.MWebServiceCallReceiver;
import com.zalralix.api.axis.MWebServiceRequest;
import com.zalralix.client.MClientGlobals;
import com.zalralix.util.MLogger;
import com.zalralix.util.MThisPlatform;
import com.zalralix.ws.mswsr.CachesetupType;
import com.zalralix.ws.mswsr.ClosesessionfaultType;
import com.zalralix.ws.mswsr.ClosesessionoptionsType;
import com.zalralix.ws.mswsr.ClosesessionrequestType;
import com.zalralix.ws.mswsr.ClosesessionresponseType;
import com.zalralix.ws.mswsr.ColumnselectiondataType;
import com.zalralix.ws.mswsr.DatasourceType;
import com.zalralix.ws.mswsr.ExportfaultType;
import com.zalralix.ws.mswsr.ExportoptionsType;
import com.zalralix.ws.mswsr.ExportrequestType;
import com.zalralix.ws.mswsr.ExportresponseType;
import com.zalralix.ws.mswsr.FiledefType;
import com.zalralix.ws.mswsr.FiletypeType;
import com.zalralix.ws.mswsr.GetinfofaultType;
import com.zalralix.ws.mswsr.GetinfooptionsType;
import com.zalralix.ws.mswsr.GetinforequestType;
import com.zalralix.ws.mswsr.GetinforesponseType;
import com.zalralix.ws.mswsr.GetlistfaultType;
import com.zalralix.ws.mswsr.GetlistoptionsType;
import com.zalralix.ws.mswsr.GetlistrequestType;
import com.zalralix.ws.mswsr.GetlistresponseType;
import com.zalralix.ws.mswsr.GetpagesetupfaultType;
import com.zalralix.ws.mswsr.GetpagesetupoptionsType;
import com.zalralix.ws.mswsr.GetpagesetuprequestType;
import com.zalralix.ws.mswsr.GetpagesetupresponseType;
import com.zalralix.ws.mswsr.ImportfaultType;
import com.zalralix.ws.mswsr.ImportoptionsType;
import com.zalralix.ws.mswsr.ImportrequestType;
import com.zalralix.ws.mswsr.ImportresponseType;
import com.zalralix.ws.mswsr.LayoutselectiondataType;
import com.zalralix.ws.mswsr.MaintenancefaultType;
import com.zalralix.ws.mswsr.MaintenanceoptionsType;
import com.zalralix.ws.mswsr.MaintenancerequestType;
import com.zalralix.ws.mswsr.MaintenanceresponseType;
import com.zalralix.ws.mswsr.OutputformatType;
import com.zalralix.ws.mswsr.PrintselectiondataType;
import com.zalralix.ws.mswsr.ProtocolversionType;
import com.zalralix.ws.mswsr.ReportType;
import com.zalralix.ws.mswsr.Report_BindingStub;
import com.zalralix.ws.mswsr.ReportgroupelementstartType;
import com.zalralix.ws.mswsr.RowselectiondataType;
import com.zalralix.ws.mswsr.RunfaultType;
import com.zalralix.ws.mswsr.RunoptionsType;
import com.zalralix.ws.mswsr.RunrequestType;
import com.zalralix.ws.mswsr.RunresponseType;
import com.zalralix.ws.mswsr.SavefaultType;
import com.zalralix.ws.mswsr.SavefoldersfaultType;
import com.zalralix.ws.mswsr.SavefoldersoptionsType;
import com.zalralix.ws.mswsr.SavefoldersrequestType;
import com.zalralix.ws.mswsr.SavefoldersresponseType;
import com.zalralix.ws.mswsr.SaveoptionsType;
import com.zalralix.ws.mswsr.SaverequestType;
import com.zalralix.ws.mswsr.SaveresponseType;
import com.zalralix.ws.mswsr.SearchType;
import com.zalralix.ws.mswsr.SearchgetrestrictionfaultType;
import com.zalralix.ws.mswsr.SearchgetrestrictionoptionsType;
import com.zalralix.ws.mswsr.SearchgetrestrictionrequestType;
import com.zalralix.ws.mswsr.SearchgetrestrictionresponseType;
import com.zalralix.ws.mswsr.SearchtargetfieldvaluesType;
import com.zalralix.ws.mswsr.SetpagesetupfaultType;
import com.zalralix.ws.mswsr.SetpagesetupoptionsType;
import com.zalralix.ws.mswsr.SetpagesetuprequestType;
import com.zalralix.ws.mswsr.SetpagesetupresponseType;
import com.zalralix.ws.mswsr.ShowbyselectiondataType;

import java.net.URL;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

/**
 * Building a request and sending it are kept apart. The public methods only enqueue, and every
 * stub call happens in handleRequest, so callers get results only through their
 * MWebServiceCallReceiver. exportReport and importReport are the MImportExportReports operations.
 */
public class MReportWebService extends MWebServiceCall implements MImportExportReports {
	/**
	 * Version 1.0 is sent in every request built here. createStub also compares it, part by part,
	 * with the version the server reports.
	 */
	static final ProtocolversionType protocolVersion = new ProtocolversionType(1, 0);

	/**
	 * This sub-logger writes to the client's debug log stream. handleRequest uses it to log each
	 * response's debug text under the key of its operation.
	 */
	private static final MLogger.SubLogger logger = MLogger.makeSubLogger(MClientGlobals.getDebugLogPrintStream(), "api:reporting");

	// logger debug flags
	public static final String debugGetInfo = "api:reporting:getInfo";
	/**
	 * Each key is used twice. isLogging(key) sets the debug option of the request, and the same
	 * key tags the logger.debug call for that response's debug text. A builder method and its case
	 * in handleRequest must therefore use the same key.
	 */
	public static final String debugGetList = "api:reporting:getList";
	public static final String debugRun = "api:reporting:run";
	public static final String debugSave = "api:reporting:save";
	public static final String debugSaveFolders = "api:reporting:saveFolders";
	public static final String debugGetSearchRestriction = "api:reporting:getSearchRestriction";
	public static final String debugCloseSession = "api:reporting:closeSession";
	public static final String debugExport = "api:reporting:export";
	public static final String debugImport = "api:reporting:import";
	public static final String debugGetPageSetup = "api:reporting:getPageSetup";
	public static final String debugSetPageSetup = "api:reporting:setPageSetup";

	/**
	 * handleRequest recovers the action from an int index into values(), so the order of the
	 * constants is part of the encoding. Reordering them, or inserting one before an existing one,
	 * changes which case a queued request reaches. UNKNOWN matches no case in the switch, so a
	 * request mapped to it does nothing.
	 */
	public static enum Action {
		GET_LIST, GET_INFO, RUN, SAVE_FOLDERS, SAVE, GET_SEARCH_RESTRICTION, CLOSE_SESSION, MAINTENANCE, EXPORT, IMPORT, GET_PAGE_SETUP, SET_PAGE_SETUP, UNKNOWN
	}

	/**
	 * The stub is assigned only in createStub, before the protocol check, so it stays set even
	 * when that check fails. While it is null, each stub call in handleRequest throws a
	 * NullPointerException, and that case's catch reports it to the receiver as a failed call.
	 */
	private Report_BindingStub stub;

	/**
	 * Everything is passed to MWebServiceCall; the stub is not created here.
	 */
	public MReportWebService(MAppCall appCall, ExceptionHandler exceptionHandler) {
		super(appCall, exceptionHandler);
	}

	/**
	 * The four list calls differ only in the first four Booleans of GetlistoptionsType. The fifth
	 * carries the debug flag, and the third is false in all four methods. Here the first, second
	 * and fourth are true. No report is passed, so the request property for a list call names only
	 * the action.
	 */
	public void getAllReports(MWebServiceCallReceiver receiver) {
		GetlistoptionsType options = new GetlistoptionsType(Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE, isLogging(debugGetList));
		GetlistrequestType request = new GetlistrequestType(MReportWebService.protocolVersion, options, null);
		addRequest(new MWebServiceRequest(MReportWebService.Action.GET_LIST, request, receiver));
	}

	/**
	 * Only the second flag is true.
	 */
	public void getMyReports(MWebServiceCallReceiver receiver) {
		GetlistoptionsType options = new GetlistoptionsType(Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, isLogging(debugGetList));
		GetlistrequestType request = new GetlistrequestType(MReportWebService.protocolVersion, options, null);
		addRequest(new MWebServiceRequest(MReportWebService.Action.GET_LIST, request, receiver));
	}

	/**
	 * Only the first flag is true.
	 */
	public void getReportTemplates(MWebServiceCallReceiver receiver) {
		GetlistoptionsType options = new GetlistoptionsType(Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, isLogging(debugGetList));
		GetlistrequestType request = new GetlistrequestType(MReportWebService.protocolVersion, options, null);
		addRequest(new MWebServiceRequest(MReportWebService.Action.GET_LIST, request, receiver));
	}

	/**
	 * Only the fourth flag is true.
	 */
	public void getLastUsedReports(MWebServiceCallReceiver receiver) {
		GetlistoptionsType options = new GetlistoptionsType(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, isLogging(debugGetList));
		GetlistrequestType request = new GetlistrequestType(MReportWebService.protocolVersion, options, null);
		addRequest(new MWebServiceRequest(MReportWebService.Action.GET_LIST, request, receiver));
	}

	/**
	 * Each of the three maintenance calls sends an empty CachesetupType and sets exactly one of
	 * the five MaintenanceoptionsType Booleans. Here it is the third, in clearLastUsedReports the
	 * fourth, and in rebuildMyReports the fifth; the first two are false in all of them. None of
	 * them passes an isLogging value, and handleRequest logs nothing for MAINTENANCE.
	 */
	public void clearReportCache(MWebServiceCallReceiver receiver) {
		MaintenanceoptionsType options = new MaintenanceoptionsType(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE);
		MaintenancerequestType request = new MaintenancerequestType(MReportWebService.protocolVersion, options, new CachesetupType());
		addRequest(new MWebServiceRequest(MReportWebService.Action.MAINTENANCE, request, receiver));
	}

	/**
	 * This request has the same shape as clearReportCache, with only the fourth flag set.
	 */
	public void clearLastUsedReports(MWebServiceCallReceiver receiver) {
		MaintenanceoptionsType options = new MaintenanceoptionsType(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE, Boolean.FALSE);
		MaintenancerequestType request = new MaintenancerequestType(MReportWebService.protocolVersion, options, new CachesetupType());
		addRequest(new MWebServiceRequest(MReportWebService.Action.MAINTENANCE, request, receiver));
	}

	/**
	 * Only the fifth flag is set.
	 */
	public void rebuildMyReports(MWebServiceCallReceiver receiver) {
		MaintenanceoptionsType options = new MaintenanceoptionsType(Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
		MaintenancerequestType request = new MaintenancerequestType(MReportWebService.protocolVersion, options, new CachesetupType());
		addRequest(new MWebServiceRequest(MReportWebService.Action.MAINTENANCE, request, receiver));
	}

	// *********** //
	// getReportInfo
	// *********** //
	public void getReportInfo(ReportType report, MWebServiceCallReceiver receiver) {
		// Search definitions are asked for in every info call, and no parameter turns this off.
		GetinfooptionsType options = new GetinfooptionsType();
		options.setDebug(isLogging(debugGetInfo));
		options.setSearchdefs(Boolean.TRUE);

		// The constructor takes protocol version, report and options in that order. getReportType
		// and getReportId later read the report back for the request property and the error text.
		GetinforequestType request = new GetinforequestType(protocolVersion, report, options);
		addRequest(new MWebServiceRequest(MReportWebService.Action.GET_INFO, request, receiver));
	}

	// ********* //
	// runReport
	// ********* //
	public void runReport(ReportType report, OutputformatType outputFormat, ColumnselectiondataType columnSelectionData, RowselectiondataType rowSelectionData, ShowbyselectiondataType showBySelectionData, LayoutselectiondataType layoutSelectionData, PrintselectiondataType printSelectionData, DatasourceType datasource, boolean getInfo, MWebServiceCallReceiver receiver) {
		// getInfo and datasource travel inside the options, not as fields of the request.
		RunoptionsType options = new RunoptionsType();
		options.setDebug(isLogging(debugRun));
		options.setDatasource(datasource);
		options.setGetinfo(getInfo);
		// The international format string is read from the app call's preferences when the request
		// is built, not when it is sent.
		options.setIntlformat(getAppCall().getPreferences().getINTLString());

		// The five selection-data objects go to the setters exactly as given, nulls included, and
		// are not checked here.
		RunrequestType request = new RunrequestType();
		request.setProtocolversion(protocolVersion);
		request.setReport(report);
		request.setOutputformat(outputFormat);
		request.setColumnselectiondata(columnSelectionData);
		request.setRowselectiondata(rowSelectionData);
		request.setShowbyselectiondata(showBySelectionData);
		request.setLayoutselectiondata(layoutSelectionData);
		request.setPrintselectiondata(printSelectionData);
		request.setOptions(options);
		addRequest(new MWebServiceRequest(MReportWebService.Action.RUN, request, receiver));
	}

	// *************** //
	// saveReportFolders
	// *************** //
	public void saveReportFolders(ReportgroupelementstartType group, MWebServiceCallReceiver receiver) {
		// The group element is sent as given. handleRequest reports the result to the receiver
		// before it logs the debug text.
		SavefoldersoptionsType options = new SavefoldersoptionsType(isLogging(debugSaveFolders));
		SavefoldersrequestType request = new SavefoldersrequestType(MReportWebService.protocolVersion, group, options);
		addRequest(new MWebServiceRequest(MReportWebService.Action.SAVE_FOLDERS, request, receiver));
	}

	// *********** //
	// saveReport
	// *********** //
	public void saveReport(ReportType report, ColumnselectiondataType columnSelectionData, RowselectiondataType rowSelectionData, ShowbyselectiondataType showBySelectionData, LayoutselectiondataType layoutSelectionData, PrintselectiondataType printSelectionData, String[] saveAsFolder, String reportTitle, MWebServiceCallReceiver receiver) {
		// If saveAsFolder or reportTitle is null, the save-as fields stay unset. A call with only
		// one of the two then sends the same options as a call with neither.
		SaveoptionsType options = new SaveoptionsType();
		options.setDebug(isLogging(debugSave));

		if (saveAsFolder != null && reportTitle != null) {
			options.setSaveas(Boolean.TRUE);
			options.setSaveasfolder(saveAsFolder);
			options.setReporttitle(reportTitle);
		}

		// Unlike runReport, this sets no output format and no run options, but the selection data
		// still travels with the report.
		SaverequestType request = new SaverequestType();
		request.setProtocolversion(protocolVersion);
		request.setReport(report);
		request.setColumnselectiondata(columnSelectionData);
		request.setRowselectiondata(rowSelectionData);
		request.setShowbyselectiondata(showBySelectionData);
		request.setLayoutselectiondata(layoutSelectionData);
		request.setPrintselectiondata(printSelectionData);
		request.setOptions(options);

		addRequest(new MWebServiceRequest(MReportWebService.Action.SAVE, request, receiver));
	}

	// ************ //
	// exportReport
	// ************ //
	@Override
	public void exportReport(ReportType report, MWebServiceCallReceiver receiver) {
		// Only the debug flag is set. On failure, the error text names the report through
		// getReportId.
		ExportoptionsType options = new ExportoptionsType();
		options.setDebug(isLogging(debugExport));

		ExportrequestType request = new ExportrequestType();
		request.setProtocolversion(protocolVersion);
		request.setReport(report);
		request.setOptions(options);
		addRequest(new MWebServiceRequest(MReportWebService.Action.EXPORT, request, receiver));
	}

	// ************ //
	// importReport
	// ************ //
	@Override
	public void importReport(String reportTitle, byte[] fileData, String[] saveAsFolder, MWebServiceCallReceiver receiver) {
		// The validate option is read from the global environment each time an import is built, so
		// the setting in force at build time applies to that request.
		ImportoptionsType options = new ImportoptionsType();
		options.setDebug(isLogging(debugImport));
		options.setValidate(MClientGlobals.getClientGlobals().getGlobalDataModel().getEnvironment().getValidateAnalyzerReportsDuringImport());

		// The file bytes are sent as given, and the file type is fixed to bin whatever the
		// content.
		FiledefType fileDef = new FiledefType();
		fileDef.setFiledata(fileData);
		fileDef.setFiletype(FiletypeType.bin);

		// This request carries no ReportType, so getReportType returns null and the request
		// property names only the action. The error text uses reportTitle instead.
		ImportrequestType request = new ImportrequestType();
		request.setProtocolversion(protocolVersion);
		request.setReporttitle(reportTitle);
		request.setXrofile(fileDef);
		request.setSaveasfolder(saveAsFolder);
		request.setOptions(options);
		addRequest(new MWebServiceRequest(MReportWebService.Action.IMPORT, request, receiver));
	}

	// ************* //
	// getRGLPageSetup
	// ************* //
	public void getRGLPageSetup(MWebServiceCallReceiver receiver) {
		// No report is involved. The request holds only the options and the protocol version, and
		// its error text names no report.
		GetpagesetupoptionsType options = new GetpagesetupoptionsType();
		options.setDebug(isLogging(debugGetPageSetup));

		GetpagesetuprequestType request = new GetpagesetuprequestType();
		request.setOptions(options);
		request.setProtocolversion(protocolVersion);
		addRequest(new MWebServiceRequest(MReportWebService.Action.GET_PAGE_SETUP, request, receiver));
	}

	// ************* //
	// setRGLPageSetup
	// ************* //
	public void setRGLPageSetup(PrintselectiondataType printSelectionData, MWebServiceCallReceiver receiver) {
		// The print selection data is the only payload. As with getRGLPageSetup, no report id
		// reaches the request property.
		SetpagesetupoptionsType options = new SetpagesetupoptionsType();
		options.setDebug(isLogging(debugSetPageSetup));

		SetpagesetuprequestType request = new SetpagesetuprequestType();
		request.setOptions(options);
		request.setProtocolversion(protocolVersion);
		request.setPrintselectiondata(printSelectionData);
		addRequest(new MWebServiceRequest(MReportWebService.Action.SET_PAGE_SETUP, request, receiver));
	}

	// ***************************** //
	// getSearchRestriction
	// ***************************** //
	public void getSearchRestriction(ReportType report, String targetQualifiedId, SearchtargetfieldvaluesType targetFieldValues, MWebServiceCallReceiver receiver) {

		SearchgetrestrictionoptionsType options = new SearchgetrestrictionoptionsType();
		options.setDebug(isLogging(debugGetSearchRestriction));

		// The report and target id go into a nested SearchType, not into the request itself.
		// getReportType does not look inside it, so this request's property shows only the action.
		// The error text reads the report through getSearch().
		SearchType search = new SearchType();
		search.setReport(report);
		search.setTargetqualifiedid(targetQualifiedId);

		SearchgetrestrictionrequestType request = new SearchgetrestrictionrequestType();
		request.setOptions(options);
		request.setProtocolversion(protocolVersion);
		request.setSearchtargetfieldvalues(targetFieldValues);
		request.setSearch(search);
		addRequest(new MWebServiceRequest(MReportWebService.Action.GET_SEARCH_RESTRICTION, request, receiver));
	}

	// ************* //
	// closeSession
	// ************* //
	public void closeSession(ReportType report, MWebServiceCallReceiver receiver) {
		// This request carries the report whose session is closed. getReportType reads it, so the
		// request property includes its ids.
		ClosesessionoptionsType options = new ClosesessionoptionsType();
		options.setDebug(isLogging(debugCloseSession));

		ClosesessionrequestType request = new ClosesessionrequestType();
		request.setOptions(options);
		request.setProtocolversion(protocolVersion);
		request.setReport(report);
		addRequest(new MWebServiceRequest(MReportWebService.Action.CLOSE_SESSION, request, receiver));
	}

	/**
	 * Every case follows the same pattern: cast, re-encode the request, call the stub, re-encode
	 * the response, then log and hand the response to the receiver. When any case except RUN
	 * fails, the receiver gets handleException and then handleResult with a null response, so
	 * receivers must accept null. RUN stops after handleException. On OutOfMemoryError, RUN calls
	 * handleOutOfMemoryError and returns without a result.
	 */
	@Override
	protected void handleRequest(MWebServiceRequest request) {
		MWebServiceCallReceiver receiver = request.getReceiver();
		Object argument = request.getArgument();
		MAppCall appCall = MSocketFactory.getAppCall();
		// The appCall comes from MSocketFactory, not getAppCall(). If it is null, no property is
		// set and rp stays null. A description such as
		// MReportWebService.executeroe(RUN);templateId=t1;reportId=r2 is attached while this
		// request runs. The finally block restores it, even after the early return or an Error.
		MServerCall.SetRequestProperty rp = (appCall != null) ? appCall.setRequestProperty("Zalralix-Request", makeRequestDescription(request)) : null;

		// The outer catch sees only exceptions that escape the per-case handling. Examples are a
		// ClassCastException when the argument does not match the action, or an exception thrown
		// by a receiver callback. These are printed and never passed to the receiver.
		try {
			// An UNKNOWN action matches no case, so it leaves the switch without a stub call or a
			// callback.
			switch(getAction(request)) {
			case GET_LIST:
				GetlistrequestType listRequest = (GetlistrequestType)argument;
				GetlistresponseType listResponse = null;
				try { // report getlist call
					// Each case creates fresh reencoder instances: one for the request before
					// sending and one for the response after it arrives. A failure in either of
					// them, or in the stub call, lands in the same catch as a server fault.
					new MSOAPReencoder.SOAPRequestReencoder().reencode(listRequest);
					listResponse = stub.getlist(listRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(listResponse);
				} catch(Exception e) {
					// The message lists the flags the request asked for and the request's report.
					// For the list methods above that report is null, and getReportId turns it
					// into the text null.
					GetlistoptionsType options = listRequest.getOptions();
					String exceptionMessage = "Error getting report lists from server: \n" +
							"report templates=" + options.getReporttemplates() + "\n" +
							"reports=" + options.getReports() + "\n" +
							"last used reports=" + options.getLastusedreports() + "\n";
					exceptionMessage += "related reports=" + options.getRelatedreports() + "\n" +
							"for report " + getReportId(listRequest.getReport());
					// A server fault adds its own error message, and any other Axis fault adds its
					// fault string, each after messageFromServerString. Any other exception adds
					// nothing to the text but is still passed to the receiver.
					if(e instanceof GetlistfaultType)
						exceptionMessage += messageFromServerString + ((GetlistfaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage += messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				// Debug text is logged only for a non-null response, but handleResult is called
				// either way.
				if(listResponse != null) logger.debug(MReportWebService.debugGetList, listResponse.getDebug());
				receiver.handleResult(listResponse);
				break;
			case GET_INFO:
				GetinforequestType infoRequest = (GetinforequestType)argument;
				GetinforesponseType infoResponse = null;
				try { // report getinfo call
					new MSOAPReencoder.SOAPRequestReencoder().reencode(infoRequest);
					infoResponse = stub.getinfo(infoRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(infoResponse);
				} catch(Exception e) {
					String exceptionMessage = "Error getting info on report " + getReportId(infoRequest.getReport());
					if(e instanceof GetinfofaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((GetinfofaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();

					receiver.handleException(exceptionMessage, e);
				}
				if(infoResponse != null) logger.debug(MReportWebService.debugGetInfo, infoResponse.getDebug());
				receiver.handleResult(infoResponse);
				break;
			case RUN:
				RunrequestType runRequest = (RunrequestType)argument;
				RunresponseType runResponse = null;
				try { // report run call
					new MSOAPReencoder.SOAPRequestReencoder().reencode(runRequest);
					runResponse = stub.run(runRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(runResponse);
				} catch(OutOfMemoryError oome) {
					// catch(Exception) does not catch an OutOfMemoryError, so it gets its own
					// callback here. The return skips handleResult, and finally still restores the
					// request property. No other case has this catch, so an Error there leaves
					// handleRequest after the finally block.
					receiver.handleOutOfMemoryError("Error running report " + getReportId(runRequest.getReport()), oome);
					return;
				} catch(Exception e) {
					String exceptionMessage = "Error running report " + getReportId(runRequest.getReport());
					if(e instanceof RunfaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((RunfaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
					// This break skips handleResult, so a RUN receiver gets either a result or an
					// exception, never both.
					break;
				}
				if(runResponse != null) logger.debug(MReportWebService.debugRun, runResponse.getDebug());
				receiver.handleResult(runResponse);
				break;
			case SAVE_FOLDERS:
				SavefoldersrequestType foldersRequest = (SavefoldersrequestType)argument;
				SavefoldersresponseType foldersResponse = null;
				try { // report savefolders call
					new MSOAPReencoder.SOAPRequestReencoder().reencode(foldersRequest);
					foldersResponse = stub.savefolders(foldersRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(foldersResponse);
				} catch(Exception e) {
					String exceptionMessage = "Error saving report folders ";
					if(e instanceof SavefoldersfaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((SavefoldersfaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				// Here the receiver is called before the debug text is logged, the reverse of the
				// other cases.
				receiver.handleResult(foldersResponse);
				if(foldersResponse != null) logger.debug(MReportWebService.debugSaveFolders, foldersResponse.getDebug());
				break;
			case SAVE:
				SaverequestType saveRequest = (SaverequestType)argument;
				SaveresponseType saveResponse = null;
				try { // report save call
					new MSOAPReencoder.SOAPRequestReencoder().reencode(saveRequest);
					saveResponse = stub.save(saveRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(saveResponse);
				} catch(Exception e) {
					String exceptionMessage = "Error saving report " + getReportId(saveRequest.getReport());
					if(e instanceof SavefaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((SavefaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				if(saveResponse != null) logger.debug(MReportWebService.debugSave, saveResponse.getDebug());
				receiver.handleResult(saveResponse);
				break;
			case GET_SEARCH_RESTRICTION:
				SearchgetrestrictionrequestType searchRequest = (SearchgetrestrictionrequestType)argument;
				SearchgetrestrictionresponseType searchResponse = null;
				try { // report searchgetrestriction call
					new MSOAPReencoder.SOAPRequestReencoder().reencode(searchRequest);
					searchResponse = stub.searchgetrestriction(searchRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(searchResponse);
				} catch(Exception e) {
					// The report is read through the nested search object built in
					// getSearchRestriction.
					String exceptionMessage = "Error getting search restriction for " + getReportId(searchRequest.getSearch().getReport());
					if(e instanceof SearchgetrestrictionfaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((SearchgetrestrictionfaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				if(searchResponse != null) logger.debug(MReportWebService.debugGetSearchRestriction, searchResponse.getDebug());
				receiver.handleResult(searchResponse);
				break;
			case CLOSE_SESSION:
				ClosesessionrequestType closeSessionRequest = (ClosesessionrequestType)argument;
				ClosesessionresponseType closeSessionResponse = null;
				try { // close session
					new MSOAPReencoder.SOAPRequestReencoder().reencode(closeSessionRequest);
					closeSessionResponse = stub.closesession(closeSessionRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(closeSessionResponse);
				} catch(Exception e) {
					String exceptionMessage = "Error closing session for " + getReportId(closeSessionRequest.getReport());
					if(e instanceof ClosesessionfaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((ClosesessionfaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				if(closeSessionResponse != null) logger.debug(MReportWebService.debugCloseSession, closeSessionResponse.getDebug());
				receiver.handleResult(closeSessionResponse);
				break;
			case MAINTENANCE:
				MaintenancerequestType maintenanceRequest = (MaintenancerequestType)argument;
				MaintenanceresponseType maintenanceResponse = null;
				try { // report maintenance call
					new MSOAPReencoder.SOAPRequestReencoder().reencode(maintenanceRequest);
					maintenanceResponse = stub.maintenance(maintenanceRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(maintenanceResponse);
				} catch(Exception e) {
					String exceptionMessage = "Error in maintenance request";
					if(e instanceof MaintenancefaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((MaintenancefaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				// No debug logging follows a maintenance call. The response goes straight to the
				// receiver, and after a failure it is null.
				receiver.handleResult(maintenanceResponse);
				break;
			case EXPORT:
				ExportrequestType exportRequest = (ExportrequestType)argument;
				ExportresponseType exportResponse = null;
				try {
					new MSOAPReencoder.SOAPRequestReencoder().reencode(exportRequest);
					exportResponse = stub.export(exportRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(exportResponse);
				} catch(Exception e) {
					String exceptionMessage = "Error exporting report " + getReportId(exportRequest.getReport());
					if(e instanceof ExportfaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((ExportfaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				if(exportResponse != null) logger.debug(MReportWebService.debugExport, exportResponse.getDebug());
				receiver.handleResult(exportResponse);
				break;
			case IMPORT:
				ImportrequestType importRequest = (ImportrequestType)argument;
				ImportresponseType importResponse = null;
				try {
					new MSOAPReencoder.SOAPRequestReencoder().reencode(importRequest);
					importResponse = stub._import(importRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(importResponse);
				} catch(Exception e) {
					// Import requests carry no ReportType, so the message names the report by the
					// title sent with it.
					String exceptionMessage = "Error importing report " + importRequest.getReporttitle();
					if(e instanceof ImportfaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((ImportfaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				if(importResponse != null) logger.debug(MReportWebService.debugImport, importResponse.getDebug());
				receiver.handleResult(importResponse);
				break;
			case GET_PAGE_SETUP:
				GetpagesetuprequestType getPageSetupRequest = (GetpagesetuprequestType)argument;
				GetpagesetupresponseType getPageSetupResponse = null;
				try {
					new MSOAPReencoder.SOAPRequestReencoder().reencode(getPageSetupRequest);
					getPageSetupResponse = stub.getpagesetup(getPageSetupRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(getPageSetupResponse);
				} catch(Exception e) {
					String exceptionMessage = "Error getting page setup";
					if(e instanceof GetpagesetupfaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((GetpagesetupfaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				if(getPageSetupResponse != null) logger.debug(MReportWebService.debugGetPageSetup, getPageSetupResponse.getDebug());
				receiver.handleResult(getPageSetupResponse);
				break;
			case SET_PAGE_SETUP:
				SetpagesetuprequestType setPageSetupRequest = (SetpagesetuprequestType)argument;
				SetpagesetupresponseType setPageSetupResponse = null;
				try {
					new MSOAPReencoder.SOAPRequestReencoder().reencode(setPageSetupRequest);
					setPageSetupResponse = stub.setpagesetup(setPageSetupRequest);
					new MSOAPReencoder.SOAPResponseReencoder().reencode(setPageSetupResponse);
				} catch(Exception e) {
					String exceptionMessage = "Error setting page setup";
					if(e instanceof SetpagesetupfaultType)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((SetpagesetupfaultType)e).getErrormessage();
					else if(e instanceof AxisFault)
						exceptionMessage = exceptionMessage + MWebServiceCall.messageFromServerString + ((AxisFault)e).getFaultString();
					receiver.handleException(exceptionMessage, e);
				}
				if(setPageSetupResponse != null) logger.debug(MReportWebService.debugSetPageSetup, setPageSetupResponse.getDebug());
				receiver.handleResult(setPageSetupResponse);
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(rp != null) rp.restore();
		}
	}

	/**
	 * The stored action number is turned back into an Action by indexing into values(), and a
	 * negative or too-large number gives UNKNOWN. For example, 2 gives RUN. The 13 constants
	 * occupy indexes 0 to 12, so 12 gives UNKNOWN itself and 13 falls out of range and also gives
	 * UNKNOWN.
	 */
	private static Action getAction(MWebServiceRequest request) {
		int action = request.getAction();
		Action[] actions = Action.values();
		if(action >= 0 && action < actions.length)
			return actions[action];
		return Action.UNKNOWN;
	}

	/**
	 * The ReportType is pulled from the six request types that hold one directly. Save-folders,
	 * search, maintenance, import and page-setup requests yield null. So does a list request built
	 * by the list methods, since they pass a null report.
	 */
	private static ReportType getReportType(MWebServiceRequest request) {
		Object object = request.getArgument();
		if(object instanceof ClosesessionrequestType)
			return ((ClosesessionrequestType)object).getReport();
		if(object instanceof ExportrequestType)
			return ((ExportrequestType)object).getReport();
		if(object instanceof GetinforequestType)
			return ((GetinforequestType)object).getReport();
		if(object instanceof GetlistrequestType)
			return ((GetlistrequestType)object).getReport();
		if(object instanceof RunrequestType)
			return ((RunrequestType)object).getReport();
		if(object instanceof SaverequestType)
			return ((SaverequestType)object).getReport();
		/* not possible to get templateid and reportid of import report request */
		return null;
	}

	/**
	 * Builds the text for the request property: the class name, the fixed word executeroe, the
	 * action in parentheses, then the template id and, if present, the report id. For example, a
	 * close-session request for template t1 with no report id gives
	 * MReportWebService.executeroe(CLOSE_SESSION);templateId=t1. The template id is appended even
	 * when it is null.
	 */
	private static String makeRequestDescription(MWebServiceRequest request) {
		Action action = getAction(request);
		ReportType report = getReportType(request);
		StringBuilder sb = new StringBuilder();
		sb.append(MReportWebService.class.getSimpleName()).append(".").append("executeroe").append("(").append(action).append(")");
		if(report != null) {
			String templateId = report.getTemplateid();
			String reportId = report.getReportid();
			sb.append(";").append("templateId=").append(templateId);
			if(reportId != null)
				sb.append(";").append("reportId=").append(reportId);
		}
		return sb.toString();
	}

	/**
	 * Picks the label used in error messages: the report id, or the template id when the report id
	 * is null or empty. For example, an empty report id with template id t1 gives t1. A null
	 * ReportType gives the text null. A null template id in the fallback is returned as null and
	 * concatenates as null.
	 */
	private String getReportId(ReportType reportType) {
		if(reportType == null)
			return "null";
		String id = reportType.getReportid();
		if(id == null || id.equals(""))
			id = reportType.getTemplateid();
		return id;
	}

	/**
	 * Builds the Axis Service from the WSDL resource on the classpath and its service QName, then
	 * applies the inherited standard engine options. It then creates the stub and makes a
	 * getprotocolversion round trip. A version mismatch is thrown inside the same try as a
	 * connection failure, so both reach createStubFailed. The exception is any failure during
	 * logout on the applet platform, which is dropped.
	 */
	@Override
	protected void createStub(MAppCall appCall) {
		try {
			Service service = new Service(getClass().getResource("/MSWSR/mswsreport.wsdl"), new QName("http://zalralix.com/ws/mswsr", "mswsreport"));
			setStandardOptions(service.getEngine());
			stub = new Report_BindingStub(new URL("http://mswsr.zalralix.com"), service);
			// The server's version is fetched through the new stub, which makes this the first
			// server call. If it fails, stub is already assigned.
			ProtocolversionType protocolversion = stub.getprotocolversion().getProtocolversion();
			// Both main and sub must match exactly, so a server reporting 1.1 fails against client
			// 1.0 just as 2.0 would.
			if(protocolversion.getMain() != MReportWebService.protocolVersion.getMain() || protocolversion.getSub() != MReportWebService.protocolVersion.getSub())
				throw new Exception("Report client protocol version (" + MReportWebService.protocolVersion.getMain() + "." + MReportWebService.protocolVersion.getSub() + ") does not match report server protocol version (" + protocolversion.getMain() + "." + protocolversion.getSub() + ")");
		} catch(Exception e) {
			// Ignore exception when logging out from an applet.
			if(isLogout() && MThisPlatform.getThisPlatform().isApplet())
				return;
			// Every failure other than the applet logout case is handed to the exception handler
			// from MWebServiceCall.
			getExceptionHandler().createStubFailed(e);
		}
	}
}
