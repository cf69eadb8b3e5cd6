package com.zalralix.api.parsers.mdml.filter;

import com.zalralix.api.parsers.mdml.ast.util.MiFilterConfiguration;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;

import jaxb.mdml.structure.XFilterConfiguration;
import jaxb.mdml.structure.XGlobal;

public final class McFilterConfiguration implements MiFilterConfiguration {

	/**
	 * None when the global section has no filter element.
	 */
	public static MiOpt<MiFilterConfiguration> create(final XGlobal global) {
		final XFilterConfiguration filter = global.getFilter();
		if (filter == null) {
			return McOpt.none();
		}
		return McOpt.<MiFilterConfiguration> opt(new McFilterConfiguration(text(filter.getExactMatchShadowTitle()), text(filter.getWildcardShadowTitle())));
	}

	private static MiText text(final String text) {
		return text == null ? McText.undefined() : McText.text(text);
	}

	private final MiText exactMatchShadowTitle;
	private final MiText wildcardShadowTitle;

	private McFilterConfiguration(final MiText exactMatchShadowTitle, final MiText wildcardShadowTitle) {
		this.exactMatchShadowTitle = exactMatchShadowTitle;
		this.wildcardShadowTitle = wildcardShadowTitle;
	}

	@Override
	public MiText getExactMatchShadowTitle() {
		return this.exactMatchShadowTitle;
	}

	@Override
	public MiText getWildcardShadowTitle() {
		return this.wildcardShadowTitle;
	}
}
