package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;

/**
 * A report action.
 */
public interface MiReportAction extends MiBaseAction {
}
