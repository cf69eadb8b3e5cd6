/*
 * Builds foreign-key query descriptors for one foreign key. It pulls the current record from a
 * pane callback each time a descriptor is created. Responses pass through the base's prepare/get
 * cycle.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.requestrunner.request.MeDataFetchOptimizationVariant;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;
import com.zalralix.requestrunner.request.MiDataProvider;
import com.zalralix.util.MiOpt;

public final class McForeignKeyQueryDataProvider extends McAbstractZalralixDataProvider implements MiDataProvider {

	final private MiForeignKeyDescriptor foreignKeyDescriptor;
	final private MiPaneCallback paneCallback;

	public McForeignKeyQueryDataProvider(final MiForeignKeyDescriptor foreignKeyDescriptor, final MiPaneCallback paneCallback) {
		this.foreignKeyDescriptor = foreignKeyDescriptor;
		this.paneCallback = paneCallback;
	}

	@Override
	public MiDataFetchCommandDescriptor getDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate) {
		// The callback is asked at build time, so the descriptor keeps the record that was current
		// then. The initialize flag is not passed on.
		return new McForeignKeyQueryDataFetchCommandDescriptor(foreignKeyDescriptor, fieldList, paneCallback.getCurrentRecord());
	}
	
	@Override
	public MiDataFetchCommandDescriptor getOptimizedDataFetchCommandDescriptor(final MiFieldList fieldList, final boolean toBeInititializedBeforeCreate, final MeDataFetchOptimizationVariant optimizationVariant) {
		// LOCAL_REFRESH and NO_REFRESH both reuse the record value last set on the provider,
		// whatever the initialize flag is. Every other variant runs a full foreign-key query.
		if (optimizationVariant == MeDataFetchOptimizationVariant.LOCAL_REFRESH || optimizationVariant == MeDataFetchOptimizationVariant.NO_REFRESH) {
			return getReuseDataFetchCommandDescriptor(fieldList);
		}
		// fall back to a full fetch
		return getDataFetchCommandDescriptor(fieldList, toBeInititializedBeforeCreate);
	}
	
	public static interface MiPaneCallback {
		public MiOpt<MiRecordValue> getCurrentRecord();
	}

}
