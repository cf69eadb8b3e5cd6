/*
 * Holds an outbound SSPI credentials handle and its principal name; the handle is acquired through
 * Secur32, released by close, and visible only inside this package.
 */
package com.zalralix.client.ssohandler.sspi;

import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.platform.win32.Secur32Util;
import com.sun.jna.platform.win32.Sspi;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinError;

/** Wrapper around a Windows SSPI credentials handle acquired for outbound authentication. */
public final class McWindowsCredentials implements AutoCloseable {

	private final Sspi.CredHandle handle;
	private final String principalName;

	public static McWindowsCredentials getCurrent(String principal, String package_) throws Win32Exception {
		final Sspi.CredHandle handle = new Sspi.CredHandle();
		final Sspi.TimeStamp ts = new Sspi.TimeStamp();

		// The four nulls leave the optional logon ID, authentication data and key callback
		// arguments unset, and the expiry written to ts is not kept.
		int rc = Secur32.INSTANCE.AcquireCredentialsHandle(
			principal,
			package_,
			Sspi.SECPKG_CRED_OUTBOUND,
			null, null, null, null,
			handle, ts);

		// Any status other than SEC_E_OK becomes a Win32Exception, and no object is created.
		if(rc != WinError.SEC_E_OK) {
			throw new Win32Exception(rc);
		}

		return new McWindowsCredentials(handle, principal);
	}

	public static McWindowsCredentials getCurrent(String package_) throws Win32Exception {
		// The name is taken in SAM-compatible form and is also what getPrincipalName later
		// reports.
		String principal = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameSamCompatible);
		return getCurrent(principal, package_);
	}

	private McWindowsCredentials(Sspi.CredHandle handle, String principalName) {
		this.handle = handle;
		this.principalName = principalName;
	}

	Sspi.CredHandle getHandle() {
		return this.handle;
	}

	public String getPrincipalName() {
		return principalName;
	}

	@Override
	public void close() throws Win32Exception {
		// A handle that was never filled is skipped, and a failed release surfaces as a
		// Win32Exception.
		if(!handle.isNull()) {
			int rc = Secur32.INSTANCE.FreeCredentialsHandle(this.handle);
			if(rc != WinError.SEC_E_OK) {
				throw new Win32Exception(rc);
			}
		}
	}
}
