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

	/**
	 * One line per item; items not yet known are shown as not applicable.
	 */
	public static String getSummary() {
		final String notApplicable = McDebugFormattingUtil.NotApplicable();
		final MiDebugSummaryDump dump = summaryDump;
		final StringBuilder sb = new StringBuilder();
		sb.append("Client version: ").append(clientVersion != null ? clientVersion : notApplicable).append('\n');
		sb.append("User: ").append(dump != null ? dump.getUserNameInformation() : notApplicable).append('\n');
		sb.append("Server address: ").append(dump != null ? dump.getServerAddress() : notApplicable).append('\n');
		sb.append("Server port: ").append(dump != null ? dump.getServerPort() : notApplicable).append('\n');
		sb.append("Connection type: ").append(dump != null ? dump.getConnectionType() : notApplicable).append('\n');
		sb.append("Database: ").append(dump != null ? dump.getDatabaseShortname() : notApplicable).append('\n');
		return sb.toString();
	}

	public interface MiDebugSummaryDump {

		String getUserNameInformation();

		String getServerAddress();

		String getServerPort();

		String getConnectionType();

		String getDatabaseShortname();
	}
}
