/*
 * A pane name together with its pane type, as implemented by McPaneName.
 */
package com.zalralix.api.utils.container;

import java.io.Serializable;

import com.zalralix.util.MiKey;

public interface MiPaneName extends Serializable {

	MiKey getName();

	MePaneType getPaneType();
}
