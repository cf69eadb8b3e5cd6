package com.zalralix.api.parsers.mdml.ast.util;

import com.zalralix.util.MiText;

/**
 * The global filter settings: the shadow titles of the filter fields.
 */
public interface MiFilterConfiguration {

	MiText getExactMatchShadowTitle();

	MiText getWildcardShadowTitle();
}
