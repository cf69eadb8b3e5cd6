/*
 * Holds the metadata keys used by the client main code, each created once from a fixed string when
 * the class loads.
 */
package com.zalralix.client.main.local;

import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.util.McKey;

public final class McClientMainMetadataKeys {
	/**
	 * Private constructor keeps the class a constant holder that is never instantiated.
	 */
	private McClientMainMetadataKeys() {}

	public static final MiMetadataKey USERNAME = McMetadataKey.create(McKey.key("username"));
	public static final MiMetadataKey ADDRESS = McMetadataKey.create(McKey.key("address"));
	public static final MiMetadataKey PORT = McMetadataKey.create(McKey.key("port"));
	public static final MiMetadataKey CONNECTION = McMetadataKey.create(McKey.key("connection"));
	public static final MiMetadataKey DATABASE = McMetadataKey.create(McKey.key("database"));
	public static final MiMetadataKey ALLOW_RECONFIGURATION = McMetadataKey.create(McKey.key("allow-reconfiguration"));
	public static final MiMetadataKey CONNECT_WITHOUT_ASKING = McMetadataKey.create(McKey.key("ConnectWithoutAsking"));
}
