package com.zalralix.api.workspace.request.strategy;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.util.MiOpt;

public interface MiFocusStrategyFactory {

	MiFocusStrategy createNoFocus();

	MiFocusStrategy createFocusOnCurrentRecord();

	/** The record just created, found by its key fields. */
	MiFocusStrategy createFocusOnAddedRecord(MiFieldList keyFields);

	/** The record with these values, looked for near the row hint first. */
	MiFocusStrategy createFocusOnMatchingRecord(MiDataValueMap values, MiOpt<Integer> rowIndexHint);

	MiFocusStrategy createFocusOnSpecificRow(int row);

	MiFocusStrategy createKeepFocusOnLine(MiOpt<Integer> row);

	MiFocusStrategy createSetFocusNearLine(MiOpt<Integer> row);

	MiFocusStrategy createSetFocusAtTopOfPage();

	MiFocusStrategy createSetFocusFirst();
}
