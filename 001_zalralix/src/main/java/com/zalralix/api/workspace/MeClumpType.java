package com.zalralix.api.workspace;

/**
 * The kinds of pane groups (clumps) in a workspace.
 */
public enum MeClumpType {
	Base, Assistant, Detached, Expansion, Empty
}
