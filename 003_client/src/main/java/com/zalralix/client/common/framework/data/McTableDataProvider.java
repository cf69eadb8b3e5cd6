/*
 * Creates fetch descriptors for the table of one fixed pane. The plain variant always yields a
 * table fetch for that pane. The optimized variant returns a reuse-existing-data descriptor when
 * NO_REFRESH is requested, built from the current record value held by the superclass.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataProvider;

public class McTableDataProvider extends McAbstractZalralixDataProvider implements MiDataProvider {

	private final MiContainerPaneName paneName;

	public McTableDataProvider(final MiContainerPaneName paneName) {
		this.paneName = paneName;
	}

	@Override
	public MiDataFetchCommandDescriptor getDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate) {
		return new McTableDataFetchCommandDescriptor(this.paneName, toBeInititializedBeforeCreate, fieldList);
	}

	@Override
	public MiDataFetchCommandDescriptor getOptimizedDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate,
			final MeDataFetchOptimizationVariant optimizationVariant) {
		// Only NO_REFRESH avoids a new fetch. Every other variant, and null, falls through to a
		// full table fetch.
		if (optimizationVariant == MeDataFetchOptimizationVariant.NO_REFRESH) {
			// Takes the inherited current record as it stands at the time of this call. The
			// initialize-before-create flag plays no part on this path.
			return new McReuseExistingDataCommandDescriptor(this.currentRecordValue, fieldList);
		} else {
			return this.getDataFetchCommandDescriptor(fieldList, toBeInititializedBeforeCreate);
		}
	}

	public MiContainerPaneName getPaneName() {
		return this.paneName;
	}

}
