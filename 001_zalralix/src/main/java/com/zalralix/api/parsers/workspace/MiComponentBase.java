package com.zalralix.api.parsers.workspace;

import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;

/**
 * What a workspace parser builds as a pane (component).
 */
public interface MiComponentBase {

	/** Unique within the workspace. */
	MiKey getContextId();

	/** The name the workspace source gives the pane. */
	MiKey getSourceName();

	MiIdentifier getPaneContainerDesignator();
}
