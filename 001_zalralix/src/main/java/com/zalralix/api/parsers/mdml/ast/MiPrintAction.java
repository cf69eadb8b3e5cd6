package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * The print action.
 */
public interface MiPrintAction extends MiBaseAction {
}
