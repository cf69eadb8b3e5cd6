package com.zalralix.api.data.recordvalue;

import com.zalralix.api.container.MiParameters;

/**
 * Gives the arguments of an action at the time it runs.
 */
public interface MiParameterProvider {

	MiParameters getParameters();
}
