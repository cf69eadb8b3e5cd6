package com.zalralix.client.report;

import com.zalralix.client.MJAlerts;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.alerts.MIAlertPreferences;

import javax.annotation.Nonnull;

/**
 * The alerts of the report windows; without alert preferences, warnings start on OK (Yes).
 */
public class AlertHandler extends MJAlerts {
	public AlertHandler(MIAlertPreferences alertPreferences, @Nonnull MINonNullComponentReference<?> owner) {
		super(alertPreferences != null ? alertPreferences : new MIAlertPreferences() {
			@Override
			public boolean useOKAsDefaultInWarnings() {
				return true;
			}
		}, owner);
	}
}
