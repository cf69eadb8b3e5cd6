/*
 * Holds a single license URL as a bindable bean property.
 */
package com.zalralix.client.about;

public class McLicenseURLModel extends McAbstractBean {
	private String licenseURL = "";

	public String getLicenseURL() {
		return licenseURL;
	}

	public void setLicenseURL(String newLicenseURL) {
		final String oldLicenseURL = this.licenseURL;
		// Fires a licenseURL change only when a different reference is set; null to null fires
		// nothing.
		if (oldLicenseURL != newLicenseURL || (oldLicenseURL != null && !oldLicenseURL.equals(newLicenseURL))) {
			this.licenseURL = newLicenseURL;
			firePropertyChange("licenseURL", oldLicenseURL, newLicenseURL);
		}
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McLicenseURLModel: ").append(super.toString());
		return sb.toString();
	}
}
