package com.zalralix.api.utils.container;

import java.io.Serializable;

import com.zalralix.util.MiKey;

/**
 * The name of a container (a dialog source) on the server.
 */
public interface MiContainerName extends Serializable {

	MiKey getName();

	/**
	 * The name; with markPopup, the container of an enumeration type is marked as such.
	 */
	MiKey getFullName(boolean markPopup);

	boolean isDefined();

	String asString();
}
