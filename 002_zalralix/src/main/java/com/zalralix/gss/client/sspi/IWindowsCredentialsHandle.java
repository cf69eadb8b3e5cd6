package com.zalralix.gss.client.sspi;

import com.sun.jna.platform.win32.Sspi;

/** The Windows credentials of the current user for one security package. */
public interface IWindowsCredentialsHandle {
	void initialize();

	Sspi.CredHandle getHandle();

	void dispose();
}
