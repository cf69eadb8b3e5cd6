package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The delete action.
 */
public interface MiDeleteAction extends MiBaseAction {
}
