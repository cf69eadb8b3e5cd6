package com.zalralix.api.workspace.request.connection;

import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.field.MiFieldOpeness;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A foreign key of a pane (the host): which host fields hold the key of which fields of the foreign (search) pane, and
 * which supplement fields come along. A switched key applies only when the switch field has its case value.
 */
public interface MiForeignKeyDescriptor extends Serializable {

	MiKey getName();

	MiText getTitle();

	MiContainerPaneName getHostContainerPaneName();

	MiContainerPaneName getSearchContainerPaneName();

	MiFieldMap getLinkFieldMap();

	MiFieldMap getSupplementFieldMap();

	MiSet<MiKey> getHostFieldNames();

	/** The foreign field a host link or supplement field maps to. */
	MiKey getForeignFieldName(MiKey hostFieldName);

	boolean isSupplementField(MiKey hostFieldName);

	MiOpt<MiKey> getSwitchFieldName();

	/** Switched by a field. */
	boolean isDynamic();

	boolean isPopup();

	/** A key for searching only, not for binding panes. */
	boolean isIncomplete();

	/** Applies to the record (always, unless switched). */
	boolean isEnabled(MiOpt<MiRecordValue> record);

	/** The host field is open for input in the pane's mode, so a search may fill it. */
	boolean isSearchEnabled(MiKey hostFieldName, MePaneState mode, MiFieldOpeness openness);

	/** The name under which a popup key is registered. */
	MiKey createGeneratedPopupForeignKeyName();

	MiReversedForeignKeyDescriptor reverse();

	/** This key with the link fields of the reversed one added. */
	MiForeignKeyDescriptor combine(MiReversedForeignKeyDescriptor reversed);

	MiGenericForeignKeyDescriptor asGeneric();

	/** Host field to foreign field, in order. */
	interface MiFieldMap extends Map<MiKey, MiKey>, Serializable {
		List<Map.Entry<MiKey, MiKey>> entrySetTS();

		MiList<MiKey> keySetTS();

		MiList<MiKey> valuesTS();

		MiPair<MiList<MiKey>, MiList<MiKey>> getKeyValueLists();
	}
}
