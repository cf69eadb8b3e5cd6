/*
 * Edits a copy of the current preferences as text. The constructor snapshots the values, setters
 * change the copy without checks, and the isValid methods let the caller check each field. applyOp
 * saves the copy on the server and only then installs it into the shared MPreferencesImpl. Call
 * the isValid checks before applyOp, which checks nothing itself and parses the decimals string
 * with Integer.parseInt.
 */
package com.zalralix.api.preferences;

import java.io.IOException;

import com.zalralix.api.appcall.MAppCall;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.util.MExternalError;

/**
 * A change of the number and date formats: the new values are set as text, checked, and applied
 * together, saved on the server for the user.
 */
public class MUpdatePreferences {
	/** Shows the changed preferences. */
	public interface IUpdateGUI {
		void update();
	}

	private final MPreferencesImpl preferences;
	private final MAppCall appCall;
	private String dateFormat;
	private String timeFormat;
	private String noOfDecimals;
	private char decimalSymbol;
	private char digitGroupingSymbol;

	public MUpdatePreferences(final MPreferencesImpl preferences, final MAppCall appCall) {
		this.preferences = preferences;
		this.appCall = appCall;
		this.dateFormat = preferences.getDateFormat().getDateFormatString();
		this.timeFormat = preferences.getTimeFormat().getTimeFormatString();
		this.noOfDecimals = Integer.toString(preferences.getNoOfDecimals());
		this.decimalSymbol = preferences.getRealDecimalSymbol();
		this.digitGroupingSymbol = preferences.getRealDigitGroupingSymbol();
	}

	public void setDateFormatString(final String s) {
		this.dateFormat = s;
	}

	public void setTimeFormatString(final String s) {
		this.timeFormat = s;
	}

	public void setNoOfDecimalsString(final String s) {
		this.noOfDecimals = s;
	}

	public void setDecimalSymbol(final char c) {
		this.decimalSymbol = c;
	}

	/** '0' or MPreferences.NO_DIGIT_GROUPING: no grouping. */
	public void setDigitGroupingSymbol(final char c) {
		this.digitGroupingSymbol = c == '0' ? MPreferences.NO_DIGIT_GROUPING : c;
	}

	public boolean isValidDateFormatString() {
		return MPreferencesImpl.isValidDateFormat(this.dateFormat);
	}

	public boolean isValidTimeFormatString() {
		return MPreferencesImpl.isValidTimeFormat(this.timeFormat);
	}

	public boolean isValidNoOfDecimalsString() {
		// Allows 0 to 19, so "7" and "15" pass, but "20" and "07" do not.
		return this.noOfDecimals != null && this.noOfDecimals.matches("\\d|1\\d");
	}

	public boolean isValidDecimalSymbol() {
		return this.decimalSymbol == '.' || this.decimalSymbol == ',';
	}

	public boolean isValidDigitGroupingSymbol() {
		// The grouping symbol must differ from the decimal symbol and be '.', ',', an apostrophe,
		// a space or none; ',' together with a ',' decimal symbol fails.
		return this.digitGroupingSymbol != this.decimalSymbol
				&& (this.digitGroupingSymbol == MPreferences.NO_DIGIT_GROUPING || ".,' ".indexOf(this.digitGroupingSymbol) >= 0);
	}

	/** Saves the new values for the user on the server, then makes them current and tells gui. */
	public void applyOp(final IUpdateGUI gui) throws NotLoggedInException, MExternalError {
		// An empty grouping value is what MPreferencesImpl.parse reads back as NO_DIGIT_GROUPING.
		final String grouping = this.digitGroupingSymbol == MPreferences.NO_DIGIT_GROUPING ? "" : String.valueOf(this.digitGroupingSymbol);
		// Written as the Key=Value lines that MPreferencesImpl.parse reads, e.g.
		// "DateFormat=dd-MM-yyyy" on the first line.
		final String data = "DateFormat=" + this.dateFormat + "\nTimeFormat=" + this.timeFormat + "\nNoOfDecimals=" + this.noOfDecimals + "\nDecimalSymbol="
				+ this.decimalSymbol + "\nDigitGroupingSymbol=" + grouping + "\n";
		try {
			// The reply of the save call is closed unread. An IOException becomes MExternalError
			// before anything local changes, so a failed save leaves the current preferences as
			// they were.
			this.appCall.getServerCall().callSavePreferences(this.appCall.getEnvironment(), null, false, this.appCall.getLoginData().userName, data).close();
		} catch (final IOException e) {
			throw new MExternalError(e);
		}
		// Local values change only after the save has returned; update notifies its listeners
		// before gui.update runs.
		this.preferences.update(new MPreferences.DateFormat(this.dateFormat), new MPreferences.TimeFormat(this.timeFormat), Integer.parseInt(this.noOfDecimals),
				this.decimalSymbol, this.digitGroupingSymbol);
		gui.update();
	}
}
