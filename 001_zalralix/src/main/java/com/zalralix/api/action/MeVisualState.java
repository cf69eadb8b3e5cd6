package com.zalralix.api.action;

/**
 * How an action is shown: icon and title, icon only, title only, or not at all.
 */
public enum MeVisualState {
	ALL, ICON, TITLE, HIDDEN
}
