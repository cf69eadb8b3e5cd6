/*
 * Holds the user information plus the server-issued secret, and converts itself to and from a byte
 * token with Java serialization. makeReconnectToken writes this whole object, and createFromToken
 * reads one back and must find an McReconnectCredentials there. withUserInformation keeps the
 * secret while swapping the user information.
 */
package com.zalralix.api.credentials;

import com.zalralix.api.security.McZalralixUserInformation;
import com.zalralix.util.errorhandling.McError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

/**
 * The user's information and the secret the server issued for it. The reconnect token is the serialized credentials, so a
 * restarted client (--token) logs in with the same secret.
 */
public final class McReconnectCredentials implements MiReconnectCredentials {

	private static final long serialVersionUID = 1L;

	private final McZalralixUserInformation userInformation;
	private final byte[] secret;

	public McReconnectCredentials(final McZalralixUserInformation userInformation, final byte[] secret) {
		this.userInformation = userInformation;
		// Copied so later changes to the caller's array do not alter the stored secret. A null
		// secret throws here.
		this.secret = Arrays.copyOf(secret, secret.length);
	}

	/** Same secret, other user information (e.g. another role): the server checks the secret and switches. */
	public static MiReconnectCredentials withUserInformation(final MiReconnectCredentials credentials, final McZalralixUserInformation userInformation) {
		// Only this class holds the secret field needed to carry it over, so any other
		// implementation is rejected.
		if(!(credentials instanceof McReconnectCredentials)) {
			throw McError.create("Unexpected reconnect credentials: " + credentials);
		}
		return new McReconnectCredentials(userInformation, ((McReconnectCredentials)credentials).secret);
	}

	public static MiUserCredentials createFromToken(final byte[] token) {
		try(ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(token))) {
			// The filter admits classes in com.zalralix and java packages and their subpackages,
			// and rejects every other class found in the stream.
			in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("com.zalralix.**;java.**;!*"));
			return (McReconnectCredentials)in.readObject();
		} catch(final IOException | ClassNotFoundException | ClassCastException e) {
			throw McError.create("Invalid reconnect token", e);
		}
	}

	public byte[] makeReconnectToken() {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(this);
		} catch(final IOException e) {
			throw McError.create(e);
		}
		return bytes.toByteArray();
	}

	public byte[] getSecret() {
		return Arrays.copyOf(this.secret, this.secret.length);
	}

	@Override
	public McZalralixUserInformation getUserInformation() {
		return this.userInformation;
	}

	@Override
	public String getLoginName() {
		return this.userInformation.getUserName();
	}

	@Override
	public boolean isComplete() {
		// Only the secret decides: an empty secret makes these credentials incomplete whatever the
		// user information holds.
		return this.secret.length > 0;
	}

	@Override
	public String toString() {
		return "McReconnectCredentials [" + this.userInformation + "]";
	}
}
