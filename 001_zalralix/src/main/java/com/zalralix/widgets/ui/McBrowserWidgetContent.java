package com.zalralix.widgets.ui;

import org.eclipse.swt.browser.Browser;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.MiKey;

/** Plain web pages: the browser shows the pane's address. */
public class McBrowserWidgetContent implements MiBrowserWidgetContent {

	protected Browser browser;

	@Override
	public void install(final Browser newBrowser) {
		this.browser = newBrowser;
	}

	@Override
	public void showUrl(final MiKey url, final boolean forceRefresh) {
		final String address = url.isDefined() ? url.asString() : "about:blank";
		if (forceRefresh || !address.equals(this.browser.getUrl())) {
			this.browser.setUrl(address);
		}
	}

	/** Without a provided widget there is nothing to update. */
	@Override
	public void updateWidget(final MiBrowserWidgetConfiguration configuration, final MiKey paneName) {
	}

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
