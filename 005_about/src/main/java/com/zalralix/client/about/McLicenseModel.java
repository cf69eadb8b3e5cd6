/*
 * Holds the license being shown and keeps a visible flag in step with it: the flag is true
 * whenever the license text or the license URL is non-null and non-empty.
 */
package com.zalralix.client.about;

public class McLicenseModel extends McAbstractBean {

	private String license = "";
	private String licenseURL = "";
	private boolean visible = false;

	/**
	 * For example, an empty license with a URL set gives true; clearing both then gives false and
	 * fires a visible change.
	 */
	private void updateVisible() {
		setVisible((license != null && !"".equals(license)) || (licenseURL != null && !"".equals(licenseURL)));
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String newLicense) {
		final String oldLicense = license;
		if (oldLicense != newLicense || (oldLicense != null && !oldLicense.equals(newLicense))) {
			license = newLicense;
			// The property's own event fires before updateVisible, so listeners see the content
			// change first and any visible change after it.
			firePropertyChange("license", oldLicense, newLicense);
			updateVisible();
		}
	}

	public String getLicenseURL() {
		return licenseURL;
	}

	public void setLicenseURL(String newLicenseURL) {
		final String oldLicenseURL = licenseURL;
		if (oldLicenseURL != newLicenseURL || (oldLicenseURL != null && !oldLicenseURL.equals(newLicenseURL))) {
			licenseURL = newLicenseURL;
			firePropertyChange("licenseURL", oldLicenseURL, newLicenseURL);
			updateVisible();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean newVisible) {
		final boolean oldVisible = visible;
		if (oldVisible != newVisible) {
			visible = newVisible;
			firePropertyChange("visible", oldVisible, newVisible);
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McLicenseModel: ").append(super.toString());
		return sb.toString();
	}

}
