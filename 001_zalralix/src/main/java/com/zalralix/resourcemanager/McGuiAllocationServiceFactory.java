/*
 * Holds the one allocation service of the process. Its budget comes from the system property
 * zalralix.gui.handleBudget, and it falls back to 9000 when the property is unset or not an
 * integer.
 */
package com.zalralix.resourcemanager;

public final class McGuiAllocationServiceFactory {

	private static final McGuiAllocationService SERVICE = new McGuiAllocationService(
			Integer.getInteger("zalralix.gui.handleBudget", McGuiAllocationService.DEFAULT_HANDLE_BUDGET));

	private McGuiAllocationServiceFactory() {
	}

	public static McGuiAllocationService getAllocationService() {
		return SERVICE;
	}
}
