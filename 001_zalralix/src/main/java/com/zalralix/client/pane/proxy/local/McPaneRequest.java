/*
 * Carries one pane request. The type, pane name and request id are fixed at construction; optional
 * parts such as the restriction, record value, row numbers, action, report, layout and foreign key
 * are set afterwards by code of the same package through the package-private fields. The getters
 * wrap absent parts as options or fall back to defaults, so callers do not handle the nullable
 * fields themselves. The data providers are transient, so only the instance kept on the client
 * still has them. Both side effects and the refresh of all panes are derived from the request type
 * alone.
 */
package com.zalralix.client.pane.proxy.local;

import com.zalralix.api.container.McParameters;
import com.zalralix.api.container.MiParameters;
import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.pane.request.MeRequestType;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.client.pane.proxy.MiPaneProxy4Workspace;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.eclipse.MiPluginId;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.util.ArrayList;
import java.util.List;

import jaxb.mwsl.structure.XeComponentType;

/**
 * A pane's request as it travels to the server; each creator of the request factory fills the parts of its kind. The data
 * providers stay on the client.
 */
public final class McPaneRequest implements MiPaneProxy4Workspace.MiPaneRequest {

	private static final long serialVersionUID = 1L;

	final MeRequestType requestType;
	final MiContainerPaneName paneName;
	final MiIdentifier requestId;
	MiRestriction restriction;
	MiRestoreData restoreData;
	MiRecordValue recordValue;
	/**
	 * Both row numbers start at -1 for no row. toString prints the row only when it is 0 or more,
	 * so a request for row 3 shows "... row 3" and one with row -1 shows no row part.
	 */
	int rowNumber = -1;
	int secondaryRowNumber = -1;
	Integer navigateRow;
	boolean keepFocus;
	MiKey actionName;
	MiParameters parameters;
	/**
	 * The document, report and layout names default to undefined keys rather than null, so their
	 * getters return them as they are, without options.
	 */
	MiKey documentName = McKey.undefined();
	MiKey reportName = McKey.undefined();
	MeReportOutputType outputType;
	XeComponentType paneType;
	MiPluginId pluginId;
	MiLayoutName layoutFileName = McLayoutName.undefined();
	MiForeignKeyDescriptor fkDescriptor;
	/**
	 * Transient: a deserialized copy has null here, so getDataProviders reports none for it.
	 */
	transient List<MiDataProvider> dataProviders;

	McPaneRequest(final MeRequestType requestType, final MiContainerPaneName paneName, final MiIdentifier requestId) {
		this.requestType = requestType;
		this.paneName = paneName;
		this.requestId = requestId;
	}

	@Override
	public MeRequestType getRequestType() {
		return this.requestType;
	}

	@Override
	public MiContainerPaneName getPaneName() {
		return this.paneName;
	}

	@Override
	public MiIdentifier getRequestId() {
		return this.requestId;
	}

	/**
	 * The field's list is copied before conversion, so later changes to the field's list do not
	 * reach the returned list. A null field gives an empty option, while an empty list gives a
	 * present but empty one.
	 */
	@Override
	public MiOpt<MiList<MiDataProvider>> getDataProviders() {
		return this.dataProviders == null ? McOpt.none() : McOpt.opt(McTypeSafe.convertList(new ArrayList<>(this.dataProviders)));
	}

	/** Changes data on the server (or may, for an action). */
	@Override
	public boolean actionImpliesSideEffects() {
		// ACTION counts as changing data whatever the action does. Every type not listed, for
		// example REFRESH or NAVIGATE_TO_ROW, reads only.
		switch(this.requestType) {
		case UPDATE_CARD:
		case UPDATE_ROW:
		case DELETE_CARD:
		case DELETE_ROW:
		case CREATE:
		case MOVE_ROW_AFTER:
		case INDENT_ROW_BENEATH:
		case OUTDENT_ROW_AFTER:
		case ACTION:
			return true;
		default:
			return false;
		}
	}

	/** A change can show in every pane of the workspace, so all of them read again. */
	@Override
	public boolean outdateDataForAllPanes() {
		return actionImpliesSideEffects();
	}

	@Override
	public XeComponentType getPaneType() {
		return this.paneType;
	}

	@Override
	public MiOpt<MiPluginId> getPluginId() {
		return McOpt.opt(this.pluginId);
	}

	@Override
	public MiLayoutName getLayoutFileName() {
		return this.layoutFileName;
	}

	@Override
	public boolean keepFocusOnRecord() {
		return this.keepFocus;
	}

	@Override
	public MiOpt<MiKey> getActionName() {
		return McOpt.opt(this.actionName);
	}

	/**
	 * With no parameters set, each call returns a newly created parameter set instead of null.
	 */
	@Override
	public MiParameters getActionParameters() {
		return this.parameters != null ? this.parameters : McParameters.create();
	}

	@Override
	public MiOpt<MiRestriction> getRestriction() {
		return McOpt.opt(this.restriction);
	}

	@Override
	public MiOpt<MiRestoreData> getRestoreData() {
		return McOpt.opt(this.restoreData);
	}

	@Override
	public MiOpt<MiRecordValue> getRecordValue() {
		return McOpt.opt(this.recordValue);
	}

	@Override
	public int getRowNumber() {
		return this.rowNumber;
	}

	@Override
	public int getSecondaryRowNumber() {
		return this.secondaryRowNumber;
	}

	@Override
	public MiOpt<MiForeignKeyDescriptor> getFkDescriptor() {
		return McOpt.opt(this.fkDescriptor);
	}

	@Override
	public MiKey getDocumentName() {
		return this.documentName;
	}

	@Override
	public MiKey getReportName() {
		return this.reportName;
	}

	@Override
	public MeReportOutputType getReportOutputType() {
		return this.outputType;
	}

	@Override
	public MiOpt<Integer> getNavigateRow() {
		return McOpt.opt(this.navigateRow);
	}

	@Override
	public String toString() {
		// The record value is printed only when set and the row only when it is not negative,
		// keeping the text short for plain requests.
		return "McPaneRequest [" + this.requestType + " " + this.paneName + " " + this.requestId + (this.rowNumber >= 0 ? " row " + this.rowNumber : "")
				+ (this.recordValue != null ? " " + this.recordValue : "") + "]";
	}
}
