package com.zalralix.util.alerts;

/** How alerts behave: which button a warning starts on. */
public abstract class MIAlertPreferences {
	/** True when the OK (Yes) button, not Cancel (No), is the default of a warning. */
	public abstract boolean useOKAsDefaultInWarnings();
}
