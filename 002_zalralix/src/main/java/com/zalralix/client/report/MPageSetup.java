package com.zalralix.client.report;

import com.zalralix.ws.mswsr.PaperformatdefType;
import com.zalralix.ws.mswsr.PaperorientationdefType;

/**
 * The user's answer to the page setup prompt.
 */
public class MPageSetup {
	private final PaperformatdefType paperFormat;
	private final PaperorientationdefType orientation;
	private final boolean userPressedCancel;
	private final boolean userPressedPrint;

	public MPageSetup(PaperformatdefType paperFormat, PaperorientationdefType orientation, boolean userPressedCancel, boolean userPressedPrint) {
		this.paperFormat = paperFormat;
		this.orientation = orientation;
		this.userPressedCancel = userPressedCancel;
		this.userPressedPrint = userPressedPrint;
	}

	public PaperformatdefType getPaperFormat() {
		return paperFormat;
	}

	public PaperorientationdefType getOrientation() {
		return orientation;
	}

	public boolean getUserPressedCancel() {
		return userPressedCancel;
	}

	/** @return whether the user chose to print at once with this setup */
	public boolean getUserPressedPrint() {
		return userPressedPrint;
	}
}
