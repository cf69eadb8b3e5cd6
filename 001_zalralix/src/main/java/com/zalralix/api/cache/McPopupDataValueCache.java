/*
 * Keeps one in-memory store of popup values for the whole process. Values are grouped by the
 * canonical form of the popup type and, within a type, keyed by the canonical literal name. Every
 * method synchronizes on the single instance, so stores and reads from different threads do not
 * interleave.
 */
package com.zalralix.api.cache;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The enumeration (popup) values the server sent, by popup type, in the order received; a value stored again replaces
 * the one with its literal name.
 */
public enum McPopupDataValueCache {
	INSTANCE;

	private final Map<String, Map<String, McPopupDataValue>> values = new LinkedHashMap<>();
	private final Map<String, MiKey> typeNames = new LinkedHashMap<>();

	public synchronized void store(final McPopupDataValue popup) {
		final String type = popup.getPopupType().asCanonical();
		// putIfAbsent keeps the first MiKey seen for a type, so later keys with the same canonical
		// form do not replace it in getPopupTypeNames.
		this.typeNames.putIfAbsent(type, popup.getPopupType());
		this.values.computeIfAbsent(type, t -> new LinkedHashMap<>()).put(popup.getLiteralName().asCanonical(), popup);
	}

	public synchronized MiList<McPopupDataValue> fetch(final MiKey popupTypeName) {
		final Map<String, McPopupDataValue> typeValues = this.values.get(popupTypeName.asCanonical());
		// An unknown type gives an empty list rather than null. Values are copied into a new
		// ArrayList, so later stores do not change a list already fetched.
		final List<McPopupDataValue> list = typeValues == null ? new ArrayList<>() : new ArrayList<>(typeValues.values());
		return McTypeSafe.convertList(list);
	}

	public synchronized MiSet<MiKey> getPopupTypeNames() {
		final MiSet<MiKey> names = McTypeSafe.createHashSet();
		names.addAll(this.typeNames.values());
		return names;
	}
}
