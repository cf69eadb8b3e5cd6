/*
 * Runs the client side of an SSPI handshake for the current Windows user through JNA calls into
 * Secur32. getCurrent acquires outbound credentials of the named package, ties them and the user
 * name to a new context, and runs the first InitializeSecurityContext round. Later rounds pass the
 * previous handle and the service's reply token back to initialize. Each context owns its
 * credentials: dispose deletes the context handle and frees them, and getCurrent frees them itself
 * if the first round throws.
 */
package com.zalralix.gss.client.sspi;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.platform.win32.Sspi;
import com.sun.jna.platform.win32.SspiUtil.ManagedSecBufferDesc;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.ptr.IntByReference;

/** The security context of the current Windows user with a service, through SSPI. */
public final class WindowsSecurityContextImpl implements IWindowsSecurityContext {
	/** The current user's outbound credentials of a security package. */
	private static final class Credentials implements IWindowsCredentialsHandle {
		private final String securityPackage;
		private Sspi.CredHandle handle;

		Credentials(final String securityPackage) {
			this.securityPackage = securityPackage;
		}

		@Override
		public void initialize() {
			this.handle = new Sspi.CredHandle();
			// Null principal and auth data ask SSPI for the logged-on user's own credentials; any
			// code other than OK throws to getCurrent's caller.
			final int rc = Secur32.INSTANCE.AcquireCredentialsHandle(null, this.securityPackage, Sspi.SECPKG_CRED_OUTBOUND, null, null, null, null, this.handle,
					new Sspi.TimeStamp());
			if (rc != WinError.SEC_E_OK) {
				throw new Win32Exception(rc);
			}
		}

		@Override
		public Sspi.CredHandle getHandle() {
			return this.handle;
		}

		@Override
		public void dispose() {
			// Skips the call when the handle was never created or never filled.
			if (this.handle != null && !this.handle.isNull()) {
				Secur32.INSTANCE.FreeCredentialsHandle(this.handle);
			}
		}
	}

	private final IWindowsCredentialsHandle credentials;
	private final String principalName;
	private Sspi.CtxtHandle ctx;
	private ManagedSecBufferDesc token;
	private boolean continueFlag;

	private WindowsSecurityContextImpl(final IWindowsCredentialsHandle credentials, final String principalName) {
		this.credentials = credentials;
		this.principalName = principalName;
	}

	/** The current user's context with the service targetName, after its first token. */
	public static IWindowsSecurityContext getCurrent(final String securityPackage, final String targetName) {
		final Credentials credentials = new Credentials(securityPackage);
		credentials.initialize();
		final WindowsSecurityContextImpl c = new WindowsSecurityContextImpl(credentials, Advapi32Util.getUserName());
		try {
			c.initialize(null, null, targetName);
		} catch (final RuntimeException e) {
			credentials.dispose();
			throw e;
		}
		return c;
	}

	@Override
	public void initialize(final Sspi.CtxtHandle continueCtx, final Sspi.SecBufferDesc continueToken, final String targetName) {
		final IntByReference attributes = new IntByReference();
		// A fresh handle for each round; the earlier round's context comes in as continueCtx.
		this.ctx = new Sspi.CtxtHandle();
		// The output buffer starts at MAX_TOKEN_SIZE and grows by that much each time SSPI reports
		// it too small, so tries use 1x, 2x, 3x that size until another code comes back.
		int size = Sspi.MAX_TOKEN_SIZE;
		int rc;
		do {
			this.token = new ManagedSecBufferDesc(Sspi.SECBUFFER_TOKEN, size);
			rc = Secur32.INSTANCE.InitializeSecurityContext(this.credentials.getHandle(), continueCtx, targetName, Sspi.ISC_REQ_CONNECTION, 0,
					Sspi.SECURITY_NATIVE_DREP, continueToken, 0, this.ctx, this.token, attributes, null);
			size += Sspi.MAX_TOKEN_SIZE;
		} while (rc == WinError.SEC_E_INSUFFICIENT_MEMORY || rc == WinError.SEC_E_BUFFER_TOO_SMALL);
		// CONTINUE_NEEDED means getToken must go to the service and its answer must be fed back;
		// OK ends the handshake; any other code throws.
		if (rc == WinError.SEC_I_CONTINUE_NEEDED) {
			this.continueFlag = true;
		} else if (rc == WinError.SEC_E_OK) {
			this.continueFlag = false;
		} else {
			throw new Win32Exception(rc);
		}
	}

	@Override
	public Sspi.CtxtHandle getHandle() {
		return this.ctx;
	}

	@Override
	public boolean getContinue() {
		return this.continueFlag;
	}

	@Override
	public byte[] getToken() {
		// The token is in the descriptor's first buffer.
		return this.token == null ? null : this.token.getBuffer(0).getBytes();
	}

	@Override
	public String getPrincipalName() {
		return this.principalName;
	}

	@Override
	public void dispose() {
		if (this.ctx != null && !this.ctx.isNull()) {
			Secur32.INSTANCE.DeleteSecurityContext(this.ctx);
		}
		this.credentials.dispose();
	}
}
