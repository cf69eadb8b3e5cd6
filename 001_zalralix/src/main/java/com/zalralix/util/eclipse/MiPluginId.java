package com.zalralix.util.eclipse;

import java.io.Serializable;

import com.zalralix.util.MiEqualsTS;
import com.zalralix.util.MiKey;

/**
 * The id of a plug-in or of an extension point; compared case-sensitively, like the platform does.
 */
public interface MiPluginId extends MiEqualsTS<MiPluginId>, Serializable {

	boolean isDefined();

	String asString();

	MiKey asKey();
}
