package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The refresh action.
 */
public interface MiRefreshAction extends MiBaseAction {
}
