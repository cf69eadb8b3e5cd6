/*
 * Immutable product name and version number; toString joins them with a single space.
 */
package com.zalralix.util.platform;

public final class McProductVersionInformation implements MiProductVersionInformation {

	private final String productName;
	private final String versionNumber;

	public McProductVersionInformation(final String productName, final String versionNumber) {
		this.productName = productName;
		this.versionNumber = versionNumber;
	}

	@Override
	public String getProductName() {
		return this.productName;
	}

	@Override
	public String getVersionNumber() {
		return this.versionNumber;
	}

	@Override
	public String toString() {
		return this.productName + " " + this.versionNumber;
	}
}
