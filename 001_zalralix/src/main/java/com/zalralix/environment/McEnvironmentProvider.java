/*
 * Reads client settings from the environment at a path, accepting a string data value, a plain
 * string or a typed value, and turning unusable values into none or a default.
 */
package com.zalralix.environment;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

/**
 * Typed reads of client settings from the session environment.
 */
public final class McEnvironmentProvider {

	private McEnvironmentProvider() {
	}

	/**
	 * A delay in seconds; none when the value is missing, not a number or negative.
	 */
	public static MiOpt<Integer> getNotificationDelay(final String path) {
		final MiOpt<String> value = getString(path);
		if (value.isDefined()) {
			try {
				final int delay = Integer.parseInt(value.get().trim());
				// A string value decides on its own: " 30 " gives 30, while "-5" or "abc" gives
				// none without an integer value being checked.
				return delay >= 0 ? McOpt.opt(delay) : McOpt.<Integer> none();
			} catch (final NumberFormatException e) {
				return McOpt.none();
			}
		}
		final MiOpt<Integer> number = getEnvironment(path).getValueOpt(Integer.class);
		return number.isDefined() && number.get() < 0 ? McOpt.<Integer> none() : number;
	}

	/**
	 * True unless the environment says otherwise.
	 */
	public static boolean getCalculateNotificationsInBackground(final String path) {
		final MiEnvironment environment = getEnvironment(path);
		final MiOpt<McBooleanDataValue> booleanValue = environment.getValueOpt(McBooleanDataValue.class);
		if (booleanValue.isDefined()) {
			return booleanValue.get().booleanValue();
		}
		final MiOpt<String> value = getString(path);
		// Any string other than "true", ignoring case, gives false; only a missing value keeps the
		// default of true.
		return value.isNone() || Boolean.parseBoolean(value.get().trim());
	}

	private static MiOpt<String> getString(final String path) {
		final MiOpt<McStringDataValue> value = getEnvironment(path).getValueOpt(McStringDataValue.class);
		// A string data value takes precedence over a plain String at the same path.
		return value.isDefined() ? McOpt.opt(value.get().stringValue()) : getEnvironment(path).getValueOpt(String.class);
	}

	private static MiEnvironment getEnvironment(final String path) {
		return McEnvironmentManager.getEnvironment().getEnvironment(path);
	}
}
