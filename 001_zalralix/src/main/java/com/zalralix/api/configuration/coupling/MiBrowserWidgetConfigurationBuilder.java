package com.zalralix.api.configuration.coupling;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;

public interface MiBrowserWidgetConfigurationBuilder {

	MiBrowserWidgetConfigurationBuilder source(MiKey source);

	/** Appends an argument; an undefined name makes it positional only. */
	MiBrowserWidgetConfigurationBuilder argument(MiKey name, McDataValue value);

	MiBrowserWidgetConfiguration build();
}
