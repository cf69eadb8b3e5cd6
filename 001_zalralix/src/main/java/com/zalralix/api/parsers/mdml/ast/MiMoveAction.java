package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The move action, vertical (up and down) or horizontal (indent and outdent).
 */
public interface MiMoveAction extends MiBaseAction {
}
