package com.zalralix.api.pane;

/**
 * Whether a pane searches only when the user asks.
 */
public interface MiPaneSearchConfiguration {

	boolean isManualSearch();
}
