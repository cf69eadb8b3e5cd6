package com.zalralix.widgets.models;

/** The parts of a browser widget's control bar. */
public enum MeBrowserConfiguration {
	NAVIGATION_TOOLBAR, ADDRESSBAR, REPORT_TOOLBAR, PROGRESS_INDICATOR, STATUS
}
