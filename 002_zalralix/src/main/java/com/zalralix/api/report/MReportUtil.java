/*
 * Static helpers for report web-service types: index lookups into field and search definition
 * arrays, a partial copy of a report group element, and a title lookup that falls back to
 * localized text.
 */
package com.zalralix.api.report;

import com.zalralix.api.MGlobalDataModel;
import com.zalralix.client.MClientGlobals;
import com.zalralix.client.local.MText;
import com.zalralix.client.local.MTextFactory;
import com.zalralix.ws.mswsr.FielddefType;
import com.zalralix.ws.mswsr.FielddefsType;
import com.zalralix.ws.mswsr.ReportType;
import com.zalralix.ws.mswsr.ReportgroupelementType;
import com.zalralix.ws.mswsr.SearchdefType;
import com.zalralix.ws.mswsr.SearchdefsType;

public class MReportUtil {
	public static FielddefType getFieldDefinition(FielddefsType js, Integer fieldNo) {
		if (js != null && fieldNo != null) {
			FielddefType[] fields = js.getFielddef();
			// Only the upper bound is checked; fieldNo 5 against 5 definitions gives null rather
			// than an exception.
			if (fieldNo < fields.length) { return fields[fieldNo]; }
		}
		return null;
	}

	public static SearchdefType getSearchDefinition(SearchdefsType js, Integer fieldNo) {
		if (js != null && fieldNo != null) {
			SearchdefType[] fields = js.getSearchdef();
			if (fieldNo < fields.length) { return fields[fieldNo]; }
		}
		return null;
	}

	public static ReportgroupelementType cloneReportElement(ReportgroupelementType r) {
		ReportType rt = null;
		// Only the report, element type, title and description carry over; the report is rebuilt
		// from its report id, template id and session id, and the other constructor slots are left
		// null.
		if (r.getReport() != null) {
			rt = new ReportType(r.getReport().getReportid(), r.getReport().getTemplateid(), r.getReport().getSessionid());
		}
		return new ReportgroupelementType(null, rt, null, r.getElementtype(), r.getTitle(), r.getDescription());
	}

	public static String getTitle(ReportgroupelementType r) {
		MText mtext = null;
		// Text comes from the global data model when both the client globals and the model exist;
		// otherwise the unlocalizing text source supplies the fallback name used for a null title.
		final MClientGlobals cg = MClientGlobals.getClientGlobals();
		if (cg != null) {
			final MGlobalDataModel gdm = cg.getGlobalDataModel();
			if (gdm != null) {
				mtext = gdm.getMText();
			} else {
				mtext = MTextFactory.getUnlocalizingMText();
			}
		} else {
			mtext = MTextFactory.getUnlocalizingMText();
		}
		String title = r.getTitle();
		if (title == null) {
			title = mtext.BlankReportGroupName();
		}
		return title;
	}
}
