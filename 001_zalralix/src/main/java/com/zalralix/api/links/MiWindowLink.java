package com.zalralix.api.links;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

import java.io.Serializable;

/**
 * A link to open in a window (undefined name: the default window).
 */
public interface MiWindowLink extends Serializable {

	MiKey getTargetWindowName();

	MiOpt<MiLink> getLink();
}
