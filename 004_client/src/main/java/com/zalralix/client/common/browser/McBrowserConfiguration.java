/*
 * Builds a browser configuration value through a fluent builder. The builder collects script and
 * refresh flags, a widget source and arguments, and five control-bar flags, then build() hands
 * itself to the private constructor. The constructor copies the script and refresh flags, builds
 * the widget configuration, and turns the control-bar flags into an ordered list of control-bar
 * entries. Equality, hashing and the text form then work on these final fields.
 */
package com.zalralix.client.common.browser;

import com.zalralix.api.configuration.coupling.McBrowserWidgetConfigurationBuilder;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfigurationBuilder;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.MeBrowserConfiguration;

public final class McBrowserConfiguration implements MiBrowserConfiguration {

	/**
	 * Only auto refresh starts on; every other flag starts off, so build() on a fresh builder
	 * gives an auto-refreshing configuration with an empty control-bar list. Each setter returns
	 * this so calls can be chained.
	 */
	public static class McBuilder implements MiBuilder<MiBrowserConfiguration> {

		private boolean javascriptEnabled = false;
		private boolean autoRefreshEnabled = true;
		private boolean browserRefreshEnabled = false;
		/**
		 * Shared by all the widget setters: source and arguments go into it as they are set, and
		 * it is built only when build() runs.
		 */
		private final MiBrowserWidgetConfigurationBuilder widget = new McBrowserWidgetConfigurationBuilder();

		private boolean addressBarEnabled = false;
		private boolean navigationEnabled = false;
		private boolean progressBarEnabled = false;
		private boolean statusBarEnabled = false;
		private boolean invocationEnabled = false;

		public McBuilder() { /* nothing */}

		public McBuilder javascriptEnabled(final boolean newJavascriptEnabled) {
			this.javascriptEnabled = newJavascriptEnabled;
			return this;
		}

		public McBuilder autoRefreshEnabled(final boolean newAutoRefreshEnabled) {
			this.autoRefreshEnabled = newAutoRefreshEnabled;
			return this;
		}

		public McBuilder browserRefreshEnabled(final boolean newBrowserRefreshEnabled) {
			this.browserRefreshEnabled = newBrowserRefreshEnabled;
			return this;
		}

		public McBuilder widgetSource(final MiKey source) {
			this.widget.source(source);
			return this;
		}

		/**
		 * Each value is passed with an undefined key instead of a name, in the list's iteration
		 * order; an empty list passes nothing.
		 */
		public McBuilder widgetArguments(final MiList<McDataValue> argumentValues) {
			for (final McDataValue argumenValue : argumentValues) {
				this.widget.argument(McKey.undefined(), argumenValue);
			}
			return this;
		}

		/**
		 * Named form of widgetArguments. Both feed the same widget builder, so named and unnamed
		 * arguments can be mixed in call order.
		 */
		public McBuilder widgetArgument(final MiKey name, final McDataValue value) {
			this.widget.argument(name, value);
			return this;
		}

		public McBuilder addressBarEnabled(final boolean newAddressBarEnabled) {
			this.addressBarEnabled = newAddressBarEnabled;
			return this;
		}

		public McBuilder statusBarEnabled(final boolean newStatusBarEnabled) {
			this.statusBarEnabled = newStatusBarEnabled;
			return this;
		}

		public McBuilder navigationEnabled(final boolean newNavigationEnabled) {
			this.navigationEnabled = newNavigationEnabled;
			return this;
		}

		public McBuilder progressBarEnabled(final boolean newProgressBarEnabled) {
			this.progressBarEnabled = newProgressBarEnabled;
			return this;
		}

		/**
		 * This flag becomes the REPORT_TOOLBAR entry in the built control-bar list.
		 */
		public McBuilder invocationEnabled(final boolean newInvocationEnabled) {
			this.invocationEnabled = newInvocationEnabled;
			return this;
		}

		/**
		 * Each call makes a new configuration from the builder's current flags and calls build()
		 * on the shared widget builder again.
		 */
		@Override
		public MiBrowserConfiguration build() {
			return new McBrowserConfiguration(this);
		}

	}

	private final boolean javascriptEnabled;
	private final boolean autoRefreshEnabled;
	private final boolean browserRefreshEnabled;
	private final MiBrowserWidgetConfiguration widgetConfiguration;
	/**
	 * Filled only by the constructor. Its order comes from the constructor, not from the order in
	 * which the setters were called.
	 */
	private final MiList<MeBrowserConfiguration> configurationList = McTypeSafe.createArrayList();

	/**
	 * Entries are added in a fixed order: navigation toolbar, address bar, report toolbar, status,
	 * progress indicator. For example, navigation and progress bar enabled gives
	 * [NAVIGATION_TOOLBAR, PROGRESS_INDICATOR]. A disabled flag adds no entry.
	 */
	private McBrowserConfiguration(final McBuilder builder) {
		this.javascriptEnabled = builder.javascriptEnabled;
		this.autoRefreshEnabled = builder.autoRefreshEnabled;
		this.browserRefreshEnabled = builder.browserRefreshEnabled;
		this.widgetConfiguration = builder.widget.build();
		if (builder.navigationEnabled) {
			configurationList.add(MeBrowserConfiguration.NAVIGATION_TOOLBAR);
		}
		if (builder.addressBarEnabled) {
			configurationList.add(MeBrowserConfiguration.ADDRESSBAR);
		}
		if (builder.invocationEnabled) {
			configurationList.add(MeBrowserConfiguration.REPORT_TOOLBAR);
		}
		if (builder.statusBarEnabled) {
			configurationList.add(MeBrowserConfiguration.STATUS);
		}
		if (builder.progressBarEnabled) {
			configurationList.add(MeBrowserConfiguration.PROGRESS_INDICATOR);
		}
	}

	@Override
	public boolean isJavascriptEnabled() {
		return this.javascriptEnabled;
	}

	@Override
	public boolean isAutoRefreshEnabled() {
		return this.autoRefreshEnabled;
	}

	@Override
	public boolean isBrowserRefreshEnabled() {
		return this.browserRefreshEnabled;
	}

	@Override
	public MiBrowserWidgetConfiguration getWidgetConfiguration() {
		return widgetConfiguration;
	}

	@Override
	public MiList<MeBrowserConfiguration> getControlBarConfiguration() {
		// Returns the list held by this instance, in the constructor's fixed entry order.
		return this.configurationList;
	}

	/**
	 * Each boolean adds 1231 for true and 1237 for false, the values Boolean.hashCode uses. For
	 * example, with javascriptEnabled true the first step gives 31*1+1231 = 1262. The widget
	 * configuration is dereferenced directly.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (javascriptEnabled ? 1231 : 1237);
		result = prime * result + (autoRefreshEnabled ? 1231 : 1237);
		result = prime * result + (browserRefreshEnabled ? 1231 : 1237);
		result = prime * result + widgetConfiguration.hashCode();
		result = prime * result + ((configurationList == null) ? 0 : configurationList.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final McBrowserConfiguration other = (McBrowserConfiguration)obj;
		if (javascriptEnabled != other.javascriptEnabled) {
			return false;
		}
		if (autoRefreshEnabled != other.autoRefreshEnabled) {
			return false;
		}
		if (browserRefreshEnabled != other.browserRefreshEnabled) {
			return false;
		}
		// The widget configuration is compared with its own equals. The control-bar list is
		// compared with the typesafe list's equalsTS rather than equals.
		if (!widgetConfiguration.equals(other.widgetConfiguration)) {
			return false;
		}
		if (configurationList == null) {
			if (other.configurationList != null) {
				return false;
			}
		} else if (!configurationList.equalsTS(other.configurationList)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McBrowserConfiguration [javascriptEnabled=");
		builder.append(javascriptEnabled);
		builder.append(", autoRefreshEnabled=");
		builder.append(autoRefreshEnabled);
		builder.append(", widget=");
		builder.append(widgetConfiguration);
		builder.append(", configurationList=");
		builder.append(configurationList);
		builder.append("]");
		return builder.toString();
	}

}
