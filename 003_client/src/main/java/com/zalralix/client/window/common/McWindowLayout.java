/*
 * Immutable window layout held as XML text, read from and written back to a metadata context under
 * one fixed key. Layouts from metadata or from a string are visible; only the shared EMPTY
 * instance is invisible.
 */
package com.zalralix.client.window.common;

import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.util.McKey;

public final class McWindowLayout implements MiWindowLayout {

	public static final McWindowLayout EMPTY = new McWindowLayout("", false); //$NON-NLS-1$
	private final String xml;
	private final boolean visible;

	private static final MiMetadataKey METADATA_KEY = McMetadataKey.create(McKey.key("windowLayout"));

	private McWindowLayout(String xml, boolean visible) {
		this.xml = xml;
		this.visible = visible;
	}

	public static MiWindowLayout create(MiMetadataContext metadataContext) {
		String xml = metadataContext.pullMetadata(METADATA_KEY, McMetadataDefaultValueProvider.<String>empty()).stringValue();
		// Marked visible even when the pulled XML is empty.
		return new McWindowLayout(xml, true);
	}

	public static MiWindowLayout create(String xml) {
		return new McWindowLayout(xml, true);
	}

	@Override
	public String getXml() {
		return xml;
	}

	@Override
	public void store(MiMetadataContext metadataContext) {
		metadataContext.pushMetadata(METADATA_KEY, McMetadataValue.create(xml), MeMetadataPushPolicy.NO_DEFAULT);
	}

	@Override
	public boolean isEmpty() {
		// Checks the XML text only, not visibility, so create("") is empty yet visible.
		return xml.isEmpty();
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

}
