package com.zalralix.api.pane.response;

import com.zalralix.api.data.panevalue.MiPaneDataValue;
import com.zalralix.util.MiIdentifier;

import java.io.Serializable;
import java.util.List;

/**
 * A pane's data after a request, and the ids of the pane requests it answers.
 */
public interface MiPaneDataResponse extends Serializable {

	MiPaneDataValue getPaneDataValue();

	List<MiIdentifier> getPaneRequestIds();
}
