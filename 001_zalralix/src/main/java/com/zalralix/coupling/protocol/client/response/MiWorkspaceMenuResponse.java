/*
 * Pairs a window id with its menu spec so that the client can match each menu to its window.
 */
package com.zalralix.coupling.protocol.client.response;

import com.zalralix.api.menu.MiMenuSpec;
import com.zalralix.util.MiIdentifier;

import java.io.Serializable;

/**
 * The menu of a window.
 */
public interface MiWorkspaceMenuResponse extends Serializable {

	MiIdentifier getWindowId();

	MiMenuSpec getMenuSpec();
}
