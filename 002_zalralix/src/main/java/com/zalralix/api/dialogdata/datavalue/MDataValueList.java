package com.zalralix.api.dialogdata.datavalue;

import java.util.ArrayList;

/** The values of one record, in field order. */
public class MDataValueList extends ArrayList<MDataValue> {
	private static final long serialVersionUID = 1L;

	/** @return the app call strings of the values, separated by tabs. */
	public String makeCallString() {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < size(); i++) {
			if (i > 0) {
				sb.append('\t');
			}
			sb.append(MStringDataValue.escape(get(i).getAppCallString()));
		}
		return sb.toString();
	}
}
