package com.zalralix.widgets.ui;

import org.eclipse.swt.browser.Browser;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.MiKey;

/** What a browser widget shows: plain web pages, or a page a provided widget builds. */
public interface MiBrowserWidgetContent {

	/** Called once with the browser the content is shown in. */
	void install(Browser browser);

	void showUrl(MiKey url, boolean forceRefresh);

	/** Shows the provided widget with the configuration's arguments. */
	void updateWidget(MiBrowserWidgetConfiguration configuration, MiKey paneName);
}
