package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.api.parsers.mdml.ast.util.MiUrlAttribute;
import com.zalralix.util.MiOpt;

/**
 * A link action: it opens the url given by the url attribute or the url element.
 */
public interface MiLinkAction extends MiBaseAction {

	MiOpt<MiUrlAttribute> getUrl();

	MiOpt<MiUrl> getUrlElement();
}
