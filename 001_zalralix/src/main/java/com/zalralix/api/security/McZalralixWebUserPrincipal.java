/*
 * Holds a web analyzer user's credentials, image bytes and login token for a database and locale.
 * Both byte arrays are copied in and out, so callers never share the internal arrays. Only the
 * token can change, through invalidate, which overwrites its bytes with zeros and then swaps in an
 * empty array. Token access is synchronized, while the fixed image is read without locking.
 */
package com.zalralix.api.security;

import com.zalralix.api.credentials.MiUserCredentials;
import com.zalralix.util.MiKey;

import java.util.Arrays;
import java.util.Locale;

/**
 * A user of the web analyzer: the server's user image and login token, valid until invalidated (one token per analyzer
 * start).
 */
public final class McZalralixWebUserPrincipal extends McZalralixPrincipal {

	private static final long serialVersionUID = 1L;

	private final MiUserCredentials userInformation;
	private final byte[] userImage;
	private byte[] userToken;

	public McZalralixWebUserPrincipal(final MiUserCredentials userInformation, final MiKey databaseShortname, final Locale locale, final byte[] userImage,
			final byte[] userToken) {
		super(databaseShortname, locale);
		this.userInformation = userInformation;
		this.userImage = Arrays.copyOf(userImage, userImage.length);
		this.userToken = Arrays.copyOf(userToken, userToken.length);
	}

	public MiUserCredentials getUserInformation() {
		return this.userInformation;
	}

	public String getUserName() {
		// The user name is the credentials' login name.
		return this.userInformation.getLoginName();
	}

	public byte[] getUserImage() {
		return Arrays.copyOf(this.userImage, this.userImage.length);
	}

	/** Empty once invalidated. */
	public synchronized byte[] getUserToken() {
		return Arrays.copyOf(this.userToken, this.userToken.length);
	}

	public synchronized void invalidate() {
		// Zeroing before replacing clears the old bytes in the array that held them. Copies handed
		// out earlier by getUserToken keep their contents.
		Arrays.fill(this.userToken, (byte)0);
		this.userToken = new byte[0];
	}

	@Override
	public String getName() {
		return getUserName();
	}
}
