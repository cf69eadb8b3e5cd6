/*
 * Holds one license row: a sort priority, a title, and the license as a URL, plain text or HTML,
 * with a property-change setter for each so bound views follow edits. Rows built by
 * McLicenseListModel carry null in the content fields they do not use.
 */
package com.zalralix.client.about;

public class McLicenseListRowModel extends McAbstractBean {
	private int bundlePriority = 0;
	private String licenseTitle = "";
	private String licenseURL = "";
	private String licenseTXT = "";
	private String licenseHTML = "";

	/**
	 * Stores the arguments as given, nulls included, replacing the empty-string defaults.
	 */
	public McLicenseListRowModel(int initialBundlePriority, String initialLicenseTitle, String initalLicenseURL, String initialLicenseTXT, String initialLicenseHTML) {
		this.bundlePriority = initialBundlePriority;
		this.licenseTitle = initialLicenseTitle;
		this.licenseURL = initalLicenseURL;
		this.licenseTXT = initialLicenseTXT;
		this.licenseHTML = initialLicenseHTML;
	}

	public String getLicenseTitle() {
		return licenseTitle;
	}

	public void setLicenseTitle(String newLicenseTitle) {
		final String oldLicenseTitle = this.licenseTitle;
		// Replaces the value and notifies listeners only when the new value is a different
		// reference; two nulls count as no change.
		if (((oldLicenseTitle != newLicenseTitle) || ((oldLicenseTitle != null) && (!oldLicenseTitle.equals(newLicenseTitle))))) {
			this.licenseTitle = newLicenseTitle;
			firePropertyChange("licenseTitle", oldLicenseTitle, newLicenseTitle);
		}
	}

	/**
	 * Primary key when McLicenseListModel sorts its rows.
	 */
	public int getBundlePriority() {
		return bundlePriority;
	}

	public void setBundlePriority(int newBundlePriority) {
		final int oldBundlePriority = this.bundlePriority;
		// Compared by value, so setting the same priority fires nothing.
		if (oldBundlePriority != newBundlePriority) {
			this.bundlePriority = newBundlePriority;
			firePropertyChange("bundlePriority", oldBundlePriority, newBundlePriority);
		}
	}

	public String getLicenseURL() {
		return licenseURL;
	}

	public void setLicenseURL(String newLicenseURL) {
		final String oldLicenseURL = this.licenseURL;
		if (((oldLicenseURL != newLicenseURL) || ((oldLicenseURL != null) && (!oldLicenseURL.equals(newLicenseURL))))) {
			this.licenseURL = newLicenseURL;
			firePropertyChange("licenseURL", oldLicenseURL, newLicenseURL);
		}
	}

	/**
	 * Builds an anchor element whose href and visible text are both the stored URL.
	 */
	public String getLicenseURLAsHTML() {
		return new StringBuilder("<a href=\"").append(licenseURL).append("\">").append(licenseURL).append("</a>").toString();
	}
	
	public String getLicenseTXT() {
		return this.licenseTXT;
	}
	
	public void setLicenseTXT(String newLicenseTXT) {
		final String oldLicense = this.licenseTXT;
		if (((oldLicense != newLicenseTXT) || ((oldLicense != null) && (!oldLicense.equals(newLicenseTXT))))) {
			this.licenseTXT = newLicenseTXT;
			firePropertyChange("licenseTXT", oldLicense, newLicenseTXT);
		}
	}	
	
	public String getLicenseHTML() {
		return this.licenseHTML;
	}	
	
	public void setLicenseHTML(String newLicenseHTML) {
		final String oldLicense = this.licenseHTML;
		if (((oldLicense != newLicenseHTML) || ((oldLicense != null) && (!oldLicense.equals(newLicenseHTML))))) {
			this.licenseHTML = newLicenseHTML;
			firePropertyChange("licenseHTML", oldLicense, newLicenseHTML);
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McLicenseListRowModel: ").append(super.toString());
		return sb.toString();
	}
}
