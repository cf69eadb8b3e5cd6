/*
 * Shared base for descriptors whose fetch is tied to one container pane. It stores the pane name
 * and field list given at construction and returns them unchanged. Category, adapter lookup and
 * visiting are left to the concrete subclasses.
 */
package com.zalralix.client.common.framework.data;

import com.zalralix.api.field.MiFieldList;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.requestrunner.request.MiDataFetchCommandDescriptor;

abstract class McAbstractPaneRelatedDataFetchCommandDescriptor extends McAbstractDataFetchCommandDescriptor implements MiDataFetchCommandDescriptor, MiDataFetchCommandDescriptor.MiPaneContext {

	final private MiContainerPaneName paneName;
	final private MiFieldList fieldList;

	public McAbstractPaneRelatedDataFetchCommandDescriptor(final MiContainerPaneName paneName, final MiFieldList fieldList) {
		this.paneName = paneName;
		this.fieldList = fieldList;
	}

	@Override
	public MiContainerPaneName getPaneName() {
		return paneName;
	}

	@Override
	public MiFieldList getFieldList() {
		return fieldList;
	}

}
