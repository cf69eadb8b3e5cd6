package com.zalralix.api.parsers.mdml.references;

import com.zalralix.util.MiKey;
import com.zalralix.util.collections.MiRichIterable;
import com.zalralix.util.typesafe.MiSet;

/**
 * The field references of a pane's layout.
 */
public interface MiPaneReferences {

	/**
	 * Every reference of the layout.
	 */
	MiRichIterable<MiAnnotatedReference> getGlobalReferences();

	/**
	 * The fields that the element of the given name refers to; empty for an unknown element.
	 */
	MiSet<MiKey> getRequiredFields(MiKey elementName);
}
