package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The update (submit) action.
 */
public interface MiUpdateAction extends MiBaseAction {
}
