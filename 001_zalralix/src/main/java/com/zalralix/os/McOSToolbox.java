/*
 * Detects the operating system once from os.name and lazily creates one matching tool,
 * synchronized so concurrent callers share it.
 */
package com.zalralix.os;

import com.zalralix.os.linux.McLinuxTool;
import com.zalralix.os.macos.McMacOSTool;
import com.zalralix.os.windows.McWindowsTool;

public final class McOSToolbox {

	private static final MeOS OS = MeOS.fromOSName(System.getProperty("os.name"));

	private static MiOSTool tool;

	private McOSToolbox() {
	}

	public static MeOS getOS() {
		return OS;
	}

	public static synchronized MiOSTool getTool() {
		if (tool == null) {
			switch (OS) {
			case WINDOWS:
				tool = new McWindowsTool();
				break;
			case MACOS:
				tool = new McMacOSTool();
				break;
			// OTHER falls back to the Linux tool, the same as LINUX.
			default:
				tool = new McLinuxTool();
				break;
			}
		}
		return tool;
	}
}
