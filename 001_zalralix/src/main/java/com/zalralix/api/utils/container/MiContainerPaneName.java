package com.zalralix.api.utils.container;

import java.io.Serializable;

import com.zalralix.util.MiEqualsTS;
import com.zalralix.util.MiKey;

/**
 * A pane of a container: the container's name, the pane's name and kind.
 */
public interface MiContainerPaneName extends MiEqualsTS<MiContainerPaneName>, Serializable {

	MiContainerName getContainerName();

	MiPaneName getPaneName();

	/**
	 * "container.pane".
	 */
	MiKey getFullName();

	String asString();

	boolean isDefined();
}
