package com.zalralix.api.parsers.mdml.macros;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.util.MiOpt;

import jaxb.mdml.structure.XFragment;

/**
 * Finds the fragment of a layout that another layout includes.
 */
public interface MiIncludedLayoutResolver {

	MiOpt<XFragment> findIncludedLayout(MiLayoutName layoutName);
}
