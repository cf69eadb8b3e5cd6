package com.zalralix.api.links;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * One pane on the way to a link's target: its name, the record to focus (key field values), a restriction and the field
 * to focus.
 */
public interface MiPaneLink extends Serializable {

	MiKey getPaneName();

	MiDataValueMap getFocusKeyMap();

	MiOpt<MiRestrictionProvider> getRestrictionProvider();

	/** Undefined when no field is to get the focus. */
	MiKey getTargetPaneField();
}
