package com.zalralix.client.analyzer.protocol.responses;

import java.io.IOException;
import java.util.Arrays;

public class McGetNewLoginTokenResponse extends McAbstractWSCResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Call was OK - handling responded.
	 * @param newUserName user name
	 * @param newUserImage user image - picture as byte array
	 * @param newUserToken user token (signature)
	 */
	public McGetNewLoginTokenResponse(String newUserName, byte[] newUserImage, byte[] newUserToken) {
		super(true);
		// Asserts run only when assertions are enabled; otherwise a null array fails at clone
		// below, and a null name is stored.
		assert newUserName != null : "'newUserName' is null";
		assert newUserImage != null : "'newUserImage' is null";
		assert newUserToken != null : "'newUserToken' is null";
		this.newUserName = newUserName;
		// Copies, so later changes to the caller's arrays do not reach this response.
		this.newUserImage = newUserImage.clone();
		this.newUserToken = newUserToken.clone();
	}

	/**
	 * Unable to handle request at all!
	 */
	public McGetNewLoginTokenResponse() {
		super(false);
		// The failure response uses empty values, not nulls, so the getters and toString work the
		// same.
		this.newUserName = "";
		this.newUserImage = new byte[0];
		this.newUserToken = new byte[0];
	}

	public String getNewUserName() {
		return this.newUserName;
	}

	public byte[] getNewUserImage() {
		// Returns a copy; changing it leaves this response unchanged.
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
		// The token is a login secret, so only its length is shown.
		StringBuilder stringBuilder = new StringBuilder().
				append(super.toString()).
				append(" ").
				append(" [newUserName = ").
				append(this.newUserName).
				append(" newUserImage = ").
				append(Arrays.toString(this.newUserImage)).
				append(" newUserToken = <").
				append(this.newUserToken.length).
				append(" bytes>").
				append("]");
		return stringBuilder.toString();
	}

	final String newUserName;
	final byte[] newUserImage;
	final byte[] newUserToken;

}
