package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The insert action.
 */
public interface MiInsertAction extends MiBaseAction {
}
