/*
 * Type-safe map from request runner properties to optional values, backed by a new HashMap for
 * each instance.
 */
package com.zalralix.client.common.requestrunner;

import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafeMap;

import java.util.HashMap;

final class McPropertyMap extends McTypeSafeMap<MiRequestRunner.MeProperty, MiOpt<?>> implements MiRequestRunner.MiPropertyMap {

	private static final long serialVersionUID = 1L;

	McPropertyMap() {
		super(new HashMap<MiRequestRunner.MeProperty, MiOpt<?>>());
	}

}
