package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MTagValue;

/** What a link reference resolves to: the link and the invocation of the field referred to. */
public class MLinkReferenceHolder {
	private final MDSLink mdslink;
	private final MTagValue value;

	MLinkReferenceHolder(final MDSLink mdslink, final MTagValue value) {
		this.mdslink = mdslink;
		this.value = value;
	}

	public MDSLink getMdslink() {
		return this.mdslink;
	}

	public MTagValue getValue() {
		return this.value;
	}
}
