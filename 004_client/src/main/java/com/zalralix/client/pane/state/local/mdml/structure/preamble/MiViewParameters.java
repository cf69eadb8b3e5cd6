/*
 * Groups view parameters and exposes them both as a map keyed by name and as an iterable of the
 * parameters.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble;

import com.zalralix.util.MiKey;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.typesafe.MiMap;

public interface MiViewParameters {

	MiMap<MiKey, MiViewParameter> getViewParameters();

	MiRichIterable<MiViewParameter> getAllParameters();

	
}
