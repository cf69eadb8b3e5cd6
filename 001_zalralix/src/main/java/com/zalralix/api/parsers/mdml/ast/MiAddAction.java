package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The add action.
 */
public interface MiAddAction extends MiBaseAction {
}
