package com.zalralix.api.parsers.mdml;

import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

/**
 * The MDML actions that are no standard pane action of their own.
 */
public enum MeMdmlActions {
	/**
	 * Move up and move down.
	 */
	MOVE_VERTICAL("MoveVertical"),
	/**
	 * Indent and outdent.
	 */
	MOVE_HORIZONTAL("MoveHorizontal"),
	/**
	 * Runs the report of a report pane.
	 */
	PANE_REPORT_ACTION("PaneReport"),
	RUNREPORT("RunReport");

	private final MiKey modelName;

	MeMdmlActions(final String modelName) {
		this.modelName = McKey.key(modelName);
	}

	public MiKey getModelName() {
		return this.modelName;
	}

	public boolean hasModelName(final MiKey name) {
		return this.modelName.equalsTS(name);
	}

	/**
	 * True when the action is this MDML action.
	 */
	public boolean equalsTS(final MiBaseAction action) {
		return action.hasModelName(this.modelName);
	}
}
