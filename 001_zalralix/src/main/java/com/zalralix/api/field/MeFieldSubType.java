package com.zalralix.api.field;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * A refinement of a field's data type, named in MDSL by its token.
 */
public enum MeFieldSubType {
	UNDEFINED(McKey.undefined()),
	TIME_DURATION(McKey.key("timeduration"));

	private final MiKey mdslToken;

	MeFieldSubType(final MiKey mdslToken) {
		this.mdslToken = mdslToken;
	}

	public MiKey getMdslToken() {
		return mdslToken;
	}
}
