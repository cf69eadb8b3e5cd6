package com.zalralix.widgets.models.table;

import com.zalralix.util.MiIdentifier;

/** Identifies a table row independently of its position. */
public interface MiTableRowIdentifier {

	MiIdentifier getId();
}
