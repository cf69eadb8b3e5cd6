package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.tagparser.MIdTagValue;

/** A variable of a pane: a value the dialog keeps that is no column of the relation. */
public class MDSVariable extends MDSFieldOrVariable {
	MDSVariable(final MIdTagValue name, final MEnumTypeList list, final MEnumFieldTypeTagValue layoutNameTypeEnum, final MDSDialog dialog, final MDSPaneSpec paneSpec,
			final int paneSpecIndex) {
		super(name, list, layoutNameTypeEnum, dialog, paneSpec, paneSpecIndex);
	}

	@Override
	String getDescText() {
		return "Variable";
	}

	@Override
	public boolean isLineNoControl() {
		return false;
	}
}
