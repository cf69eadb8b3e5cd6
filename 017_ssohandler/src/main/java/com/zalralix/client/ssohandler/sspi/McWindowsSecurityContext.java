package com.zalralix.client.ssohandler.sspi;

import com.zalralix.util.MiOpt;
import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.platform.win32.Sspi;
import com.sun.jna.platform.win32.SspiUtil;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinError;
import com.sun.jna.ptr.IntByReference;

/**
 * Owns a client security context and the output token of its last successful
 * InitializeSecurityContext call. Closing it deletes the context.
 */
public final class McWindowsSecurityContext implements AutoCloseable {
	/**
	 * Output token capacity: 0xFFFF = 65535 bytes.
	 */
	private static final int MAX_TOKEN_SIZE = 0xFFFF;
	private final SspiUtil.ManagedSecBufferDesc token;
	private final Sspi.CtxtHandle ctx;

	/** Creates the security context for given credentials and token in case of followup call. Handles the SEC_I_CONTINUE_NEEDED case. */
	public static McWindowsSecurityContext initialize(
		McWindowsCredentials cred,
		String targetName,
		MiOpt<byte[]> contextToken) {
		final IntByReference attr = new IntByReference();

		// A null input buffer means there is no incoming token yet.
		SspiUtil.ManagedSecBufferDesc contextBuffer = contextToken.isDefined()
			? new SspiUtil.ManagedSecBufferDesc(Sspi.SECBUFFER_TOKEN, contextToken.get())
			: null;

		SspiUtil.ManagedSecBufferDesc bufferDesc = new SspiUtil.ManagedSecBufferDesc(Sspi.SECBUFFER_TOKEN, MAX_TOKEN_SIZE);

		Sspi.CtxtHandle ctx = new Sspi.CtxtHandle();
		while(true) {
			// The call passes a null context so SSPI creates one into ctx.
			int rc = Secur32.INSTANCE.InitializeSecurityContext(
				cred.getHandle(),
				ctx.isNull() ? null : ctx,
				targetName,
				Sspi.ISC_REQ_CONNECTION,
				0,
				Sspi.SECURITY_NATIVE_DREP,
				contextBuffer,
				0,
				ctx,
				bufferDesc,
				attr,
				null);

			switch(rc) {
				case WinError.SEC_I_CONTINUE_NEEDED:
					// context not complete yet: the caller sends this first token and does not continue the context
					return new McWindowsSecurityContext(ctx, bufferDesc);
				case WinError.SEC_E_OK:
					return new McWindowsSecurityContext(ctx, bufferDesc);
				// Any other status, including other informational codes, ends in a Win32Exception.
				default:
					// errors
					throw new Win32Exception(rc);
			}
		}
	}

	private McWindowsSecurityContext(Sspi.CtxtHandle ctx, SspiUtil.ManagedSecBufferDesc token) {
		this.ctx = ctx;
		this.token = token;
	}

	/**
	 * Bytes of the first output buffer as left by the call that returned SEC_E_OK or SEC_I_CONTINUE_NEEDED.
	 */
	public byte[] getToken() {
		return token.getBuffer(0).getBytes();
	}

	@Override
	public void close() throws Win32Exception {
		if(!ctx.isNull()) {
			int rc = Secur32.INSTANCE.DeleteSecurityContext(this.ctx);
			if(rc != WinError.SEC_E_OK) {
				throw new Win32Exception(rc);
			}
		}
	}
}
