package com.zalralix.api.configuration.coupling;

import com.zalralix.util.MiKey;

import java.io.Serializable;

/**
 * Which provided widget a browser pane shows (its source) and with what arguments.
 */
public interface MiBrowserWidgetConfiguration extends Serializable {

	boolean isDefined();

	MiKey getSource();

	MiBrowserWidgetArguments getArguments();
}
