package com.zalralix.api.data.panevalue;

import java.io.Serializable;

import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.MiOpt;

/**
 * The server's answer for one data provider of a pane.
 */
public interface MiDataPartitionValue extends Serializable {

	MiOpt<MiPaneValue> getPaneValue();

	MiOpt<Integer> getFocusedRow();

	MiOpt<MiRestriction> getInputRestriction();

	MePaneState getPaneState();

	/**
	 * True when the server sends no rows because the client may keep those it holds.
	 */
	boolean isReuseData();
}
