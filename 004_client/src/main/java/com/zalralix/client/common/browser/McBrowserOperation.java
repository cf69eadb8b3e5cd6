/*
 * Describes one browser command as a value holding a type, a URL key and an optional widget
 * configuration, set once in a private constructor. Instances come only from the static factories.
 * GO carries either a URL or a widget configuration, and every other type carries an undefined URL
 * and no configuration. For GO, whether the configuration is present shows which form was used.
 */
package com.zalralix.client.common.browser;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McBrowserOperation implements MiBrowserOperation {

	private final MiKey url;
	private final MeType type;
	private final MiOpt<MiBrowserWidgetConfiguration> browserWidgetConfigurationPtr;

	/**
	 * URL form, used by every factory except go(configuration). The configuration is always empty
	 * here.
	 */
	private McBrowserOperation(final MeType type, final MiKey url) {
		this.type = type;
		this.url = url;
		browserWidgetConfigurationPtr = McOpt.none();
	}

	/**
	 * Configuration form: the URL is set to undefined, so only the configuration describes the
	 * target.
	 */
	private McBrowserOperation(final MeType type, final MiBrowserWidgetConfiguration configuration) {
		this.type = type;
		this.url = McKey.undefined();
		this.browserWidgetConfigurationPtr = McOpt.opt(configuration);
	}

	@Override
	public MiKey getUrl() {
		return this.url;
	}

	@Override
	public MeType getType() {
		return this.type;
	}

	@Override
	public MiOpt<MiBrowserWidgetConfiguration> getBrowserWidgetConfiguration() {
		return this.browserWidgetConfigurationPtr;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McBrowserOperation [type=").append(this.type).append(", url=").append(this.url).append("]");
		return builder.toString();
	}

	public static MiBrowserOperation back() {
		return new McBrowserOperation(MeType.BACK, McKey.undefined());
	}

	public static MiBrowserOperation forward() {
		return new McBrowserOperation(MeType.FORWARD, McKey.undefined());
	}

	/**
	 * Takes the string content of the data value, wraps it as a key, and then builds the same
	 * operation as go(MiKey).
	 */
	public static MiBrowserOperation go(final McStringDataValue urlVal) {
		final MiKey url = McKey.key(urlVal.stringValue());
		return new McBrowserOperation(MeType.GO, url);
	}

	public static MiBrowserOperation go(final MiBrowserWidgetConfiguration configuration) {
		return new McBrowserOperation(MeType.GO, configuration);
	}

	public static MiBrowserOperation go(final MiKey url) {
		return new McBrowserOperation(MeType.GO, url);
	}

	/**
	 * Like every factory below, passes an undefined URL and so leaves the configuration empty.
	 */
	public static MiBrowserOperation reload() {
		return new McBrowserOperation(MeType.RELOAD, McKey.undefined());
	}

	public static MiBrowserOperation refresh() {
		return new McBrowserOperation(MeType.REFRESH, McKey.undefined());
	}

	public static MiBrowserOperation stop() {
		return new McBrowserOperation(MeType.STOP, McKey.undefined());
	}

	public static MiBrowserOperation runPaneReport() {
		return new McBrowserOperation(MeType.RUNPANEREPORT, McKey.undefined());
	}

	public static MiBrowserOperation dontEmbed() {
		return new McBrowserOperation(MeType.DONT_EMBED, McKey.undefined());
	}

	public static MiBrowserOperation showWarningText() {
		return new McBrowserOperation(MeType.SHOW_WARNING_TEXT, McKey.undefined());
	}

	public static MiBrowserOperation showEmptyPage() {
		return new McBrowserOperation(MeType.SHOW_EMPTY_PAGE, McKey.undefined());
	}

	public static MiBrowserOperation finished() {
		return new McBrowserOperation(MeType.FINISHED, McKey.undefined());
	}

	public static MiBrowserOperation finishedOnEmptyPage() {
		return new McBrowserOperation(MeType.FINISHED_ON_EMPTY_PAGE, McKey.undefined());
	}

}
