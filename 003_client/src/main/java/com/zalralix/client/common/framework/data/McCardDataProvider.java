/*
 * Supplies card-data fetch descriptors for the pane fixed at construction, and takes responses
 * through the prepare/get cycle of its base.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataProvider;

public final class McCardDataProvider extends McAbstractZalralixDataProvider implements MiDataProvider {

	final private MiContainerPaneName paneName;

	public McCardDataProvider(final MiContainerPaneName paneName) {
		this.paneName = paneName;
	}

	@Override
	public MiDataFetchCommandDescriptor getDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate) {
		return new McCardDataFetchCommandDescriptor(paneName, toBeInititializedBeforeCreate, fieldList);
	}

	@Override
	public MiDataFetchCommandDescriptor getOptimizedDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate, final MeDataFetchOptimizationVariant optimizationVariant) {
		// Decision table: initialize-before-create always gets a full card fetch, even with
		// NO_REFRESH. Otherwise NO_REFRESH reuses the current record value, and every other
		// variant, LOCAL_REFRESH included, gets a full card fetch. For example, (false,
		// NO_REFRESH) yields a reuse descriptor over the given field list, while (true,
		// NO_REFRESH) yields a card descriptor with the initialize flag set.
		if (toBeInititializedBeforeCreate) {
			// no optimization when initializing before create, always fetch fully
			return getDataFetchCommandDescriptor(fieldList, toBeInititializedBeforeCreate);
		} else {
			if (optimizationVariant == MeDataFetchOptimizationVariant.NO_REFRESH) {
				return getReuseDataFetchCommandDescriptor(fieldList);
			}
			// fall back
			return getDataFetchCommandDescriptor(fieldList, toBeInititializedBeforeCreate);
		}
	}

	public MiContainerPaneName getPaneName() {
		return paneName;
	}

}
