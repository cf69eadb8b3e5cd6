/*
 * Holds a flag saying whether no license is currently selected, as a bindable bean property.
 */
package com.zalralix.client.about;

public class McNoLicenseSelectedModel extends McAbstractBean {

	private boolean noLicenseSelected = false;

	public boolean isNoLicenseSelected() {
		return noLicenseSelected;
	}

	public void setNoLicenseSelected(boolean newNoLicenseSelected) {
		final boolean oldNoLicenseSelected = noLicenseSelected;
		// Compared by value, so setting the current value again fires no event.
		if (oldNoLicenseSelected != newNoLicenseSelected) {
			noLicenseSelected = newNoLicenseSelected;
			firePropertyChange("noLicenseSelected", oldNoLicenseSelected, newNoLicenseSelected);
		}
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McNoLicenseSelectedModel: ").append(super.toString());
		return sb.toString();
	}

}
