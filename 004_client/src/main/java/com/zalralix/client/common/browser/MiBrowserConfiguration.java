/*
 * Read-only view of browser settings: script and refresh flags, the widget configuration, and the
 * ordered list of control-bar elements to show.
 */
package com.zalralix.client.common.browser;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeBrowserConfiguration;

public interface MiBrowserConfiguration {

	public boolean isJavascriptEnabled();

	public boolean isAutoRefreshEnabled();

	public boolean isBrowserRefreshEnabled();

	public MiBrowserWidgetConfiguration getWidgetConfiguration();

	public MiList<MeBrowserConfiguration> getControlBarConfiguration();

}
