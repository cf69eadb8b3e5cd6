package com.zalralix.gss.client.sspi;

import com.sun.jna.platform.win32.Sspi;

/** A Windows (SSPI) security context with a service: the tokens of its handshake. */
public interface IWindowsSecurityContext {
	/** Makes the next token, from the service's last token (null at the start). */
	void initialize(Sspi.CtxtHandle continueCtx, Sspi.SecBufferDesc continueToken, String targetName);

	Sspi.CtxtHandle getHandle();

	/** True while the handshake needs another round. */
	boolean getContinue();

	byte[] getToken();

	String getPrincipalName();

	void dispose();
}
