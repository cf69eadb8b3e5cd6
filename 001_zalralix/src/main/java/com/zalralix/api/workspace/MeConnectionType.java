package com.zalralix.api.workspace;

/**
 * How a child pane is connected to its parent in a workspace (MWSL): by the parent's key (BIND), as an included pane
 * (MOUNT), restricted by an expression (RESTRICTION), unrestricted (TRANSPARENT), or by explicit field pairs (WITH).
 */
public enum MeConnectionType {
	BIND, MOUNT, RESTRICTION, TRANSPARENT, WITH
}
