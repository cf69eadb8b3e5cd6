/*
 * Picks one client OS tool when the class is initialized, based on the operating system that
 * McOSToolbox reports. Every caller of getClientOsTool then shares that single instance, so the
 * choice is made once per class loader.
 */
package com.zalralix.client.os;

import com.zalralix.client.os.linux.McClientLinuxTool;
import com.zalralix.client.os.macos.McClientMacOSTool;
import com.zalralix.client.os.windows.McClientWindowsTool;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.util.errorhandling.McError;

public class McClientOSToolbox {
	/**
	 * Assigned only in the static initializer below.
	 */
	private static MiClientOSTool clientOsTool;
	static {
		if(McOSToolbox.getOS() == MeOS.WINDOWS) {
			clientOsTool = new McClientWindowsTool();
		} else if(McOSToolbox.getOS() == MeOS.MACOS) {
			clientOsTool = new McClientMacOSTool();
		} else if(McOSToolbox.getOS() == MeOS.LINUX) {
			clientOsTool = new McClientLinuxTool();
		} else {
			// On any OS other than Windows, macOS or Linux, class initialization fails, so
			// getClientOsTool never returns null.
			throw McError.create("Unknown operating system");
		}
	}

	public static MiClientOSTool getClientOsTool() {
		return clientOsTool;
	}

}
