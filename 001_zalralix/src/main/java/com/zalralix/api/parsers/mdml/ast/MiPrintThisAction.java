package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The print this action.
 */
public interface MiPrintThisAction extends MiBaseAction {
}
