/*
 * Keeps the version-information provider the client registers and answers queries with it, or with
 * the not-applicable text while none is registered.
 */
package com.zalralix.util.debug;

/**
 * The version part of the debug dump, supplied by the client.
 */
public final class McDebugVersionInformationDump {

	private static volatile MiDebugVersionInformationDump versionDump;

	private McDebugVersionInformationDump() {
	}

	public static void setDebugEnvironmentDump(final MiDebugVersionInformationDump dump) {
		versionDump = dump;
	}

	public static String getVersionInformation(final String indentation, final String indentationDelta) {
		// The volatile field is read once into a local, so a concurrent reset between the null
		// check and the call cannot lead to a null dereference.
		final MiDebugVersionInformationDump dump = versionDump;
		return dump != null ? dump.getVersionInformation(indentation, indentationDelta) : McDebugFormattingUtil.NotApplicable();
	}

	public interface MiDebugVersionInformationDump {

		String getVersionInformation(String indentation, String indentationDelta);
	}
}
