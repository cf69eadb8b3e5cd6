package com.zalralix.api.configuration.coupling;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.MiKey;

import java.io.Serializable;

/**
 * The arguments of a browser widget, by position (all arguments in order) or by name; a missing one is an empty string.
 */
public interface MiBrowserWidgetArguments extends Serializable {

	McDataValue get(int index);

	McDataValue get(MiKey name);
}
