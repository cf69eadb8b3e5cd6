package com.zalralix.api.data.panevalue;

import java.io.Serializable;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

/**
 * Which actions the server enables, by server token.
 */
public interface MiActionStateMap extends Serializable {

	/**
	 * None when the server reported nothing for the action.
	 */
	MiOpt<Boolean> isActionEnabled(MiKey serverToken);
}
