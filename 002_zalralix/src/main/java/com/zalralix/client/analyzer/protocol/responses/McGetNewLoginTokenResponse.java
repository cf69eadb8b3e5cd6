/*
 * Response carrying a new user name, image bytes and login token bytes. Arrays are copied on the
 * way in and out, so callers cannot change the stored data.
 */
package com.zalralix.client.analyzer.protocol.responses;

import java.io.IOException;
import java.util.Arrays;

public class McGetNewLoginTokenResponse extends McAbstractWSCResponse {

	private static final long serialVersionUID = 1L;

	final String newUserName;
	final byte[] newUserImage;
	final byte[] newUserToken;

	/**
	 * Success constructor; the null asserts only run with assertions enabled, otherwise a null
	 * array fails at clone with NullPointerException.
	 */
	public McGetNewLoginTokenResponse(String newUserName, byte[] newUserImage, byte[] newUserToken) {
		super(true);
		assert newUserName != null : "'newUserName' is null";
		assert newUserImage != null : "'newUserImage' is null";
		assert newUserToken != null : "'newUserToken' is null";
		this.newUserName = newUserName;
		this.newUserImage = newUserImage.clone();
		this.newUserToken = newUserToken.clone();
	}

	/**
	 * Failure constructor: ok is false and every field is empty rather than null, so the getters
	 * and toString still work.
	 */
	public McGetNewLoginTokenResponse() {
		super(false);
		this.newUserName = "";
		this.newUserImage = new byte[0];
		this.newUserToken = new byte[0];
	}

	public String getNewUserName() {
		return newUserName;
	}

	public byte[] getNewUserImage() {
		return newUserImage.clone();
	}

	public byte[] getNewUserToken() {
		return newUserToken.clone();
	}

	@Override
	public boolean accept(MiWSCResponse.MiVisitor visitor) throws IOException, InterruptedException {
		return visitor.getNewLoginTokenResponse(this);
	}

	@Override
	public String toString() {
		// The image is printed byte by byte but the token only as its length, e.g. "<32 bytes>",
		// so its contents stay out of logs.
		return super.toString() + "  [newUserName = " + newUserName + " newUserImage = " + Arrays.toString(newUserImage) + " newUserToken = <" + newUserToken.length + " bytes>]";
	}
}
