package com.zalralix.api.workspace.request.strategy;

import java.io.Serializable;

/**
 * Where the server puts the focus of a pane after a request; a pane sends several, the first that applies wins.
 */
public interface MiFocusStrategy extends Serializable {

	enum MeKind {
		NO_FOCUS, CURRENT_RECORD, ADDED_RECORD, MATCHING_RECORD, SPECIFIC_ROW, KEEP_LINE, NEAR_LINE, TOP_OF_PAGE, FIRST
	}

	MeKind getKind();
}
