package com.zalralix.api.pane.response;

import com.zalralix.api.data.panevalue.MiDataPartitionValue;
import com.zalralix.util.MiIdentifier;

import java.io.Serializable;

/**
 * The data of one data provider of a pane.
 */
public interface MiDataPartitionResponse extends Serializable {

	MiIdentifier getId();

	MiDataPartitionValue getValue();
}
