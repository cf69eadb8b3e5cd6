/*
 * Pairs a table row id with a tree context value to identify a row. Only the row id is exposed
 * through the widget interface; the tree context is reached through getTreeContextId on this
 * class.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.McRowId;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiRowId;
import com.zalralix.widgets.models.table.MiTableRowIdentifier;

/**
 * <b>System layer:</b> Zalralix
 */
class McTableRowIdentifier implements MiTableRowIdentifier {

	private final MiRowId id;
	private final McDataValue treeContextId;

	public McTableRowIdentifier(final MiRowId id, final McDataValue treeContextId) {
		this.id = id;
		this.treeContextId = treeContextId;
	}

	@Override
	public MiIdentifier getId() {
		return this.id;
	}

	public McDataValue getTreeContextId() {
		return this.treeContextId;
	}

	/**
	 * Placeholder identifier built from the undefined row id and a null row id data value.
	 */
	public static MiTableRowIdentifier undefined() {
		return new McTableRowIdentifier(McRowId.UNDEFINED, McRowIdDataValue.getNull());
	}

}
