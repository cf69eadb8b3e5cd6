/*
 * Factory interface whose single method yields a popup configuration.
 */
package com.zalralix.api.configuration.coupling;

public interface MiPopupConfigurationFactory {

	MiPopupConfiguration create();
}
