/*
 * Holds the current display preferences, built either with defaults or from server lines, and lets
 * MUpdatePreferences replace them later through update, which then notifies the registered
 * listeners. Most settings are checked as they are read, and an invalid value leaves the field as
 * it was. The same validation helpers back the checks in MUpdatePreferences.
 */
package com.zalralix.api.preferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.client.local.MText;

/**
 * The preferences, read from the server's "Key=Value" lines (DateFormat, TimeFormat,
 * NoOfDecimals, DecimalSymbol, DigitGroupingSymbol, OpenWindowsSeparately, UseDialogCache);
 * missing keys keep their defaults.
 */
public final class MPreferencesImpl implements MPreferences {
	/**
	 * The fields are volatile so that a thread reading them sees what update wrote on another
	 * thread.
	 */
	private volatile DateFormat dateFormat = new DateFormat("dd-MM-yyyy");
	private volatile TimeFormat timeFormat = new TimeFormat("HH:mm");
	private volatile int noOfDecimals = 2;
	private volatile char decimalSymbol = ',';
	private volatile char digitGroupingSymbol = '.';
	private volatile boolean openWindowsSeparately;
	private volatile boolean useDialogCache = true;
	/**
	 * A copy-on-write list lets listeners add or remove themselves while update is iterating over
	 * it.
	 */
	private final List<PreferencesListener> listeners = new CopyOnWriteArrayList<>();

	private MPreferencesImpl() {
	}

	public static MPreferences createDefault(final MZalralixIni iniFile, final MText mtext) {
		return new MPreferencesImpl();
	}

	public static MPreferences parse(final Reader reader, final MZalralixIni iniFile, final MText mtext) throws IOException {
		final MPreferencesImpl p = new MPreferencesImpl();
		final BufferedReader r = new BufferedReader(reader);
		String line;
		while ((line = r.readLine()) != null) {
			final int eq = line.indexOf('=');
			if (eq > 0) {
				// Only the key is trimmed and the value keeps its spaces, so a space can be the
				// digit grouping symbol, while "DateFormat= dd-MM-yyyy" fails validation and
				// leaves the default.
				p.set(line.substring(0, eq).trim(), line.substring(eq + 1));
			}
		}
		return p;
	}

	private void set(final String key, final String value) {
		switch (key) {
			case "DateFormat":
				if (isValidDateFormat(value)) {
					this.dateFormat = new DateFormat(value);
				}
				break;
			case "TimeFormat":
				if (isValidTimeFormat(value)) {
					this.timeFormat = new TimeFormat(value);
				}
				break;
			case "NoOfDecimals":
				// Accepts 0 to 99 decimals, whereas MUpdatePreferences allows only 0 to 19.
				if (value.matches("\\d{1,2}")) {
					this.noOfDecimals = Integer.parseInt(value);
				}
				break;
			case "DecimalSymbol":
				if (value.length() == 1) {
					this.decimalSymbol = value.charAt(0);
				}
				break;
			case "DigitGroupingSymbol":
				// An empty value means no grouping; otherwise the first character is taken without
				// a check.
				this.digitGroupingSymbol = value.isEmpty() ? NO_DIGIT_GROUPING : value.charAt(0);
				break;
			case "OpenWindowsSeparately":
				// Only "1" turns the setting on, and any other given value turns it off; the same
				// holds for UseDialogCache.
				this.openWindowsSeparately = "1".equals(value.trim());
				break;
			case "UseDialogCache":
				this.useDialogCache = "1".equals(value.trim());
				break;
			default:
				break;
		}
	}

	static boolean isValidDateFormat(final String f) {
		// Needs three runs of d, M and y separated by '-', '.', '/' or a space, with each letter
		// present, and java.time must accept the pattern: "dd-MM-yyyy" passes, while "dd-dd-yyyy"
		// fails.
		return f != null && f.matches("[dMy]+([-./ ][dMy]+){2}") && f.contains("d") && f.contains("M") && f.contains("y") && isPattern(f);
	}

	static boolean isValidTimeFormat(final String f) {
		// Checks the pattern in the form getFormatter hands to java.time, with "aa" shrunk to "a";
		// for example, "h:mm:ss aa" is tested as "h:mm:ss a".
		return f != null && f.matches("[Hh]{1,2}[-:.]mm([-:.]ss)?( a{1,2})?") && isPattern(f.replace("aa", "a"));
	}

	private static boolean isPattern(final String f) {
		try {
			DateTimeFormatter.ofPattern(f);
			return true;
		} catch (final IllegalArgumentException e) {
			return false;
		}
	}

	void update(final DateFormat df, final TimeFormat tf, final int decimals, final char decSym, final char groupSym) {
		this.dateFormat = df;
		this.timeFormat = tf;
		this.noOfDecimals = decimals;
		this.decimalSymbol = decSym;
		this.digitGroupingSymbol = groupSym;
		// Listeners run on the caller's thread after all five fields are written.
		for (final PreferencesListener l : this.listeners) {
			l.valueChanged();
		}
	}

	@Override
	public DateFormat getDateFormat() {
		return this.dateFormat;
	}

	@Override
	public TimeFormat getTimeFormat() {
		return this.timeFormat;
	}

	@Override
	public int getNoOfDecimals() {
		return this.noOfDecimals;
	}

	@Override
	public char getRealDecimalSymbol() {
		return this.decimalSymbol;
	}

	@Override
	public char getRealDigitGroupingSymbol() {
		return this.digitGroupingSymbol;
	}

	@Override
	public boolean getOpenWindowsSeparately() {
		return this.openWindowsSeparately;
	}

	@Override
	public boolean getUseDialogCache() {
		return this.useDialogCache;
	}

	/** "date;time;decimals;decimal symbol;grouping symbol", the grouping symbol empty for none. */
	@Override
	public String getINTLString() {
		// With the defaults this gives "dd-MM-yyyy;HH:mm;2;,;.".
		return this.dateFormat.getDateFormatString() + ";" + this.timeFormat.getTimeFormatString() + ";" + this.noOfDecimals + ";" + this.decimalSymbol + ";"
				+ (this.digitGroupingSymbol == NO_DIGIT_GROUPING ? "" : String.valueOf(this.digitGroupingSymbol));
	}

	@Override
	public void addPreferencesListener(final PreferencesListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removePreferencesListener(final PreferencesListener listener) {
		this.listeners.remove(listener);
	}
}
