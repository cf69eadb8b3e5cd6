/*
 * Collects view parameters through a builder and stores them in an unmodifiable map keyed by name
 * that keeps insertion order. The builder creates each parameter with McViewParameter.create and
 * appends it to a list. build passes that list to the private constructor, which indexes it by
 * name. A builder with no parameters returns one shared empty instance instead of creating a new
 * object.
 */
package com.zalralix.client.pane.state.local.mdml.structure.preamble.internal;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiViewParameter;
import com.zalralix.client.pane.state.local.mdml.structure.preamble.MiViewParameters;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.collections.McRichIterable;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.LinkedHashMap;

public final class McViewParameters implements MiViewParameters {

	/**
	 * Shared by empty() and by build() when nothing was added, so every empty result is this same
	 * instance.
	 */
	private final static MiViewParameters EMPTY_VIEW_PARAMETERS = new McViewParameters(McTypeSafe.<MiViewParameter> emptyList());

	public static MiViewParameters empty() {
		return EMPTY_VIEW_PARAMETERS;
	}

	public static McBuilder builder() {
		return new McBuilder();
	}

	public static final class McBuilder {
		private final MiList<MiViewParameter> viewParameters = McTypeSafe.createArrayList();

		private McBuilder() {
			// Left intentionally blank
		}

		public McBuilder viewParameter(MiKey name, MiDataType.MeType type, MiOpt<MiExpression<McDataValue>> defaultValue) {
			MiViewParameter viewParameter = McViewParameter.create(name, type, defaultValue);
			this.viewParameters.add(viewParameter);
			return this;
		}

		public MiViewParameters build() {
			if (this.viewParameters.isEmpty()) {
				return McViewParameters.empty();
			}
			// The builder's list is passed as is, but the constructor copies its entries into a
			// new map, so later viewParameter calls on the builder do not change this result.
			return new McViewParameters(this.viewParameters);
		}
	}

	private final MiMap<MiKey, MiViewParameter> viewParameters;

	private McViewParameters(MiList<MiViewParameter> viewParameters) {
		this.viewParameters = initializeViewParameters(viewParameters);
	}

	private static MiMap<MiKey, MiViewParameter> initializeViewParameters(MiList<MiViewParameter> viewParameters) {
		if (viewParameters.isEmpty()) {
			return McTypeSafe.<MiKey, MiViewParameter> emptyMap();
		}
		LinkedHashMap<MiKey, MiViewParameter> mapping = new LinkedHashMap<>(viewParameters.size());
		for (MiViewParameter viewParameter : viewParameters) {
			// A duplicate name replaces the earlier value but keeps the key's first position in
			// the LinkedHashMap. For example, adding a, b and then a second a gives {a=second a,
			// b}.
			mapping.put(viewParameter.getName(), viewParameter);
		}
		return McTypeSafe.unmodifiableMap(mapping);
	}

	@Override
	public MiMap<MiKey, MiViewParameter> getViewParameters() {
		return this.viewParameters;
	}

	@Override
	public MiRichIterable<MiViewParameter> getAllParameters() {
		// Wraps the map's values, so a name added twice yields only its last parameter.
		return McRichIterable.wrap(this.viewParameters.values());
	}

	@Override
	public String toString() {
		return new StringBuilder("McViewParameters [viewParameters=").append(viewParameters).append("]").toString();
	}
}
