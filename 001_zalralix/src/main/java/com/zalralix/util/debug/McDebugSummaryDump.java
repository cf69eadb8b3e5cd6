package com.zalralix.util.debug;

/**
 * The one-screen summary of the client for the debug dump; its parts are supplied by the client
 * when they become known.
 */
public final class McDebugSummaryDump {

	private static volatile String clientVersion;
	private static volatile MiDebugSummaryDump summaryDump;

	private McDebugSummaryDump() {
	}

	public static void setClientVersion(final String version) {
		clientVersion = version;
	}

	public static void setDebugSummaryDump(final MiDebugSummaryDump dump) {
		summaryDump = dump;
	}

	public interface MiDebugSummaryDump {

		String getUserNameInformation();

		String getServerAddress();

		String getServerPort();

		String getConnectionType();

		String getDatabaseShortname();
	}
}
