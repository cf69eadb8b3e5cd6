package com.zalralix.api.data.panevalue;

import com.zalralix.api.data.MiRestoreData;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * A window of rows: rowCount rows from rowOffset on, of totalRowCount when known.
 */
public interface MiBasicDataSetDescriptor {

	int getRowCount();

	int getRowOffset();

	MiOpt<Integer> getTotalRowCount();

	MiOpt<Integer> getCurrentRow();

	MiRecordValue getRecord(int index);

	/**
	 * The restriction that selects the row on the server; none by default.
	 */
	default MiOpt<MiRestriction> getRestriction(final MiOpt<Integer> row) {
		return McOpt.none();
	}

	default MiRestoreData getRestoreData(final MiOpt<Integer> row) {
		return McRestoreData.UNDEFINED;
	}
}
