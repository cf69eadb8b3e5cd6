package com.zalralix.client.field.proxy;

import com.zalralix.api.data.type.MiDataType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiWrap;

/**
 * Field proxy facet seen by the model; the model gets here by wrapping a pane request's field
 * proxy.
 */
public interface MiFieldProxy4Model {

	/**
	 *  This factory is used to construct field requests, which implement the MiFieldRequest interface.
	 */
	public interface MiFieldRequestFactory {

		/**
		 * Requests come back wrapped, typed as MiFieldProxy4Pane.MiFieldRequest.
		 */
		MiWrap<MiFieldProxy4Pane.MiFieldRequest> createFieldRequest(MiKey fieldId, MiDataType dataType, MiIdentifier dataValue);
	}

	MiFieldRequestFactory getRequestFactory();
}
