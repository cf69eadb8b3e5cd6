/*
 * Answers, per popup type, the configured sort order and restraining expression. An entry stored
 * under an undefined key acts as the fallback for every type. The builder merges maps with putAll,
 * so for equal keys a later map replaces an earlier one's entry. build passes the builder's own
 * maps to the configuration, so later adds on that builder also show up in it.
 */
package com.zalralix.api.configuration.coupling;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.util.Map;

public final class McPopupConfiguration implements MiPopupConfiguration {

	private final Map<MiKey, MePopupSortOrder> sortOrders;
	private final Map<MiKey, MiExpression<McBooleanDataValue>> restrains;

	private McPopupConfiguration(final Builder builder) {
		this.sortOrders = builder.sortOrders;
		this.restrains = builder.restrains;
	}

	/**
	 * Scans every entry: a defined key equal to the type is returned at once. Otherwise the value
	 * under an undefined key is returned, or none if there is no such key. Example: with entries
	 * {undefined→A, x→B}, type x gives B and any other type gives A.
	 */
	private static <V> MiOpt<V> lookup(final Map<MiKey, V> map, final MiKey popupType) {
		V all = null;
		for(final Map.Entry<MiKey, V> entry : map.entrySet()) {
			if(!entry.getKey().isDefined()) {
				all = entry.getValue();
			} else if(entry.getKey().equalsTS(popupType)) {
				return McOpt.opt(entry.getValue());
			}
		}
		return McOpt.opt(all);
	}

	@Override
	public MiOpt<MePopupSortOrder> getSortOrder(final MiKey popupType) {
		return lookup(this.sortOrders, popupType);
	}

	@Override
	public MiOpt<MiExpression<McBooleanDataValue>> getRestrain(final MiKey popupType) {
		return lookup(this.restrains, popupType);
	}

	public static final class Builder {
		private final Map<MiKey, MePopupSortOrder> sortOrders = new java.util.LinkedHashMap<>();
		private final Map<MiKey, MiExpression<McBooleanDataValue>> restrains = new java.util.LinkedHashMap<>();

		public Builder addPopupOrders(final Map<MiKey, MePopupSortOrder> orders) {
			this.sortOrders.putAll(orders);
			return this;
		}

		public Builder addPopupRestrains(final Map<MiKey, MiExpression<McBooleanDataValue>> popupRestrains) {
			this.restrains.putAll(popupRestrains);
			return this;
		}

		public MiPopupConfiguration build() {
			return new McPopupConfiguration(this);
		}
	}
}
