package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The indent or outdent action.
 */
public interface MiIndentAction extends MiBaseAction {
}
