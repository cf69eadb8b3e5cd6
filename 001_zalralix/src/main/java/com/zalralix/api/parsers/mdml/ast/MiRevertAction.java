package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The revert action.
 */
public interface MiRevertAction extends MiBaseAction {
}
