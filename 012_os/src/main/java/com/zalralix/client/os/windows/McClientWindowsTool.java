/*
 * Windows version: it counts the process's GDI objects through a User32 call bound with JNA, and
 * it reports a fixed limit of 9000.
 */
package com.zalralix.client.os.windows;

import com.zalralix.client.os.MiClientOSTool;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.win32.W32APIOptions;

public class McClientWindowsTool implements MiClientOSTool {

	/**
	 * The JNA binding to User32 is created when this interface is first used. GR_GDIOBJECTS (0) is
	 * the flag that asks GetGuiResources for the GDI object count.
	 */
	private static interface WinUserLocal extends Library {
		WinUserLocal INSTANCE = Native.load( "User32", WinUserLocal.class, W32APIOptions.DEFAULT_OPTIONS );
		static WinDef.DWORD GR_GDIOBJECTS = new WinDef.DWORD( 0 );

		WinDef.DWORD GetGuiResources( WinNT.HANDLE hProcess, WinDef.DWORD uiFlags );
	}

	private static final int HANDLE_NUMBER_LIMIT = 9000;

	// Number of GDI objects held by the current process
	@Override
	public int getHandlesInUse() {
		// GetCurrentProcess returns a pseudo-handle for the calling process, so nothing needs
		// closing.
		return WinUserLocal.INSTANCE.GetGuiResources( Kernel32.INSTANCE.GetCurrentProcess(), WinUserLocal.GR_GDIOBJECTS ).intValue();
	}

	@Override
	public int getHandleLimit() {
		return HANDLE_NUMBER_LIMIT;
	}

}
