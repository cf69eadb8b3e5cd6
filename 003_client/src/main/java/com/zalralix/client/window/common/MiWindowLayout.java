/*
 * Window layout as XML text that can be stored into metadata.
 */
package com.zalralix.client.window.common;

import com.zalralix.metadata.MiMetadataStoreable;

public interface MiWindowLayout extends MiMetadataStoreable {
	String getXml();
	boolean isEmpty();
	boolean isVisible();
}
