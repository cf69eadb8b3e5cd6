/*
 * Supplies an installation page whose whole area is one license composite: createControl gives the
 * parent a single-column grid and fills it with that composite, stretched both ways.
 */
package com.zalralix.client.about;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.about.InstallationPage;

public class LicensePage extends InstallationPage {

	@Override
	public void createControl(Composite parent) {
		// A null parent yields an empty page and no error.
		if (parent != null) {
			parent.setLayout(new GridLayout(1, false));
			Composite aboutComposite = new McLicenseCompositeProgrammerManaged(parent, SWT.NONE);
			aboutComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("LicensePage: ").append(super.toString());
		return sb.toString();
	}

}
