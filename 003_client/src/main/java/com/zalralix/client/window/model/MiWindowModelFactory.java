package com.zalralix.client.window.model;

import com.zalralix.client.window.proxy.MiWindowProxy4Model;
import com.zalralix.util.MiWrap;

/**
 * Returns only the client-facing interface; the state-facing one comes from getWindowModel4State
 * on the result.
 */
public interface MiWindowModelFactory {

	/**
	 * Create a window model.
	 * @param windowModel4ClientCallback - called from the WindowModel to interact with the WindowFramework it has been created in
	 * @param windowFrameworkData - data from the WindowFramework, needed when making a WindowState out of a WindowSpec received from coupling
	 * @param windowProxy4Model - the proxy used to communicate with coupling.
	 * @return the created window model
	 */
	public MiWindowModel4Client createWindowModel(MiWindowModel4Client.MiCallback windowModel4ClientCallback, MiWindowModel4Client.MiWindowFrameworkData windowFrameworkData, MiWrap<MiWindowProxy4Model> windowProxy4Model);
}
