/*
 * Describes a single browser command: its kind, a URL key that may be undefined, and an optional
 * widget configuration that is used instead of a URL.
 */
package com.zalralix.client.common.browser;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public interface MiBrowserOperation {

	public enum MeType {
		RELOAD, GO, BACK, FORWARD, REFRESH, STOP, RUNPANEREPORT, DONT_EMBED, SHOW_WARNING_TEXT, SHOW_EMPTY_PAGE, FINISHED, FINISHED_ON_EMPTY_PAGE;
	}

	public MeType getType();

	public MiKey getUrl();

	public MiOpt<MiBrowserWidgetConfiguration> getBrowserWidgetConfiguration();

}
