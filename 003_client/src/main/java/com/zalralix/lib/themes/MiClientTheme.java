package com.zalralix.lib.themes;

/**
 * The look of the parts of the application; the client's theme under its library name.
 */
public interface MiClientTheme extends com.zalralix.client.layer.gui.theme.MiClientTheme {
}
