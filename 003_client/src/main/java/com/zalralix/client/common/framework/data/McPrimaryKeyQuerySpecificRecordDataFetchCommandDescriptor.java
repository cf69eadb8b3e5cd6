/*
 * Describes a primary-key query aimed at one particular record. It carries three optional values:
 * the record to refresh, that record's current row index, and the row index of a record added on
 * the server. The pane name and field list go to the superclass. The getters hand back the stored
 * optionals unchanged, so a reader of the MiPrimaryKeyQueryContext sees exactly what was passed
 * in.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public class McPrimaryKeyQuerySpecificRecordDataFetchCommandDescriptor extends McPrimaryKeyQueryDataFetchCommandDescriptor implements MiDataFetchCommandDescriptor, MiDataFetchCommandDescriptor.MiPrimaryKeyQueryContext {

	private final MiOpt<MiRecordValue> refreshRecord;
	private final MiOpt<Integer> refreshRecordCurrentRowIndex;
	private final MiOpt<Integer> addedRecordRowIndex; // index of the record added on the server, if any

	public McPrimaryKeyQuerySpecificRecordDataFetchCommandDescriptor(final MiContainerPaneName paneName, final MiFieldList fieldList, final MiRecordValue refreshRecord,
			final Integer refreshRecordCurrentRowIndex, final MiOpt<Integer> addedRecordRowIndex) {
		super(paneName, fieldList);
		// The record and its row index arrive as plain references and are wrapped here, while the
		// added-row index already comes as an MiOpt and is stored as given.
		this.refreshRecord = McOpt.opt(refreshRecord);
		this.refreshRecordCurrentRowIndex = McOpt.opt(refreshRecordCurrentRowIndex);
		this.addedRecordRowIndex = addedRecordRowIndex;
	}

	public McPrimaryKeyQuerySpecificRecordDataFetchCommandDescriptor(final MiContainerPaneName paneName, final MiFieldList fieldList, final MiOpt<Integer> addedRecordRowIndex) {
		// Delegates with null for the record and its row index, so this form carries only the
		// added-row index.
		this(paneName, fieldList, null, null, addedRecordRowIndex);
	}

	@Override
	public MeCommandCategory getCommandCategory() {
		return MeCommandCategory.PRIMARY_KEY_QUERY_SPECIFIC_RECORD;
	}

	@Override
	public MiOpt<MiRecordValue> getSpecificRecordValue() {
		return this.refreshRecord;
	}

	@Override
	public MiOpt<Integer> getSpecificRecordCurrentRowIndex() {
		return this.refreshRecordCurrentRowIndex;
	}

	@Override
	public MiOpt<Integer> getAddedRecordRowIndex() {
		return this.addedRecordRowIndex;
	}
}
