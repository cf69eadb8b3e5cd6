package com.zalralix.util;

/** The user name, certificate image and token the workspace client hands to its Java analyzer. */
public class MAnalyzerLoginCredentials extends MLoginCredentials {
	/** Fetches new credentials when the token has expired; null when none can be had. */
	public interface MAnalyzerLoginCredentialsRenewer {
		MAnalyzerLoginCredentials renewAnalyzerLoginCredentials();
	}

	private static final MAnalyzerLoginCredentialsRenewer EMPTY = () -> null;

	private final String userName;
	private final byte[] userImage;
	private final byte[] userToken;

	public MAnalyzerLoginCredentials(final String userName, final byte[] userImage, final byte[] userToken) {
		this.userName = userName;
		this.userImage = userImage;
		this.userToken = userToken;
	}

	public static MAnalyzerLoginCredentialsRenewer emptyAnalyzerLoginCredentialsRenewer() {
		return EMPTY;
	}

	@Override
	public String getUserName() {
		return this.userName;
	}

	public byte[] getUserImage() {
		return this.userImage;
	}

	public byte[] getUserToken() {
		return this.userToken;
	}
}
