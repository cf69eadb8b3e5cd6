/*
 * Single-instance enum that looks up the environment under a fixed documentation constant and
 * reads it as an optional string value. Enablement repeats that lookup on every call, without
 * caching.
 */
package com.zalralix.client.help.external;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.util.MiOpt;

enum McExternalDocumentationUtil {

	INSTANCE;

	MiOpt<McStringDataValue> resolveUrl() {
		final MiEnvironment environment = McEnvironmentManager.getEnvironment().getEnvironment(MiConstants.DOCUMENTATION_URL);
		return environment.getValueOpt(McStringDataValue.class);
	}

	boolean isEnabled() {
		return resolveUrl().isDefined();
	}
}
