/*
 * Checks a date format string typed into an editable combo preference field. doCheckState calls
 * parseDateFormat. parseDateFormat first strips an optional leading day-name run, using a cached
 * regex whose letter depends on the OS. It then lets determineDateFormatPart consume one day,
 * month or year token at a time, with single-character separators between tokens that must agree.
 * Any broken rule surfaces as IllegalArgumentException, which doCheckState turns into false.
 */
package com.zalralix.client.common.preferences;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zalralix.util.errorhandling.McError;

import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Composite;

final class McDateFieldEditor extends McEditableComboFieldEditor {

	private static final String MacDayFormat = "E";
	private static final String WinDayFormat = "d";

	McDateFieldEditor(String name, String labelText, Composite parent) {
		super(name, labelText, -1, parent);
	}

	/**
	 * The value counts as valid only when parseDateFormat returns without an
	 * IllegalArgumentException.
	 */
	@Override
	protected boolean doCheckState() {
		String comboBoxEntryText = getStringValue();

		try {
			parseDateFormat(comboBoxEntryText);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * Exactly three tokens are required, since each determineDateFormatPart call throws on an
	 * empty string. On Windows, "dd.MM.yyyy" keeps its text after the day-name step. Then "dd"
	 * leaves ".MM.yyyy", "." becomes the separator, "MM" leaves ".yyyy", the second "." matches,
	 * and "yyyy" leaves "", so it passes.
	 */
	static void parseDateFormat(String format) {
		String auxDateFormatString = format.trim();

		// These exact spellings would otherwise pass, because two empty separators count as
		// matching below; "dMyy" would consume d, M and yy with nothing between them.
		if (auxDateFormatString.equals("dMyy") || auxDateFormatString.equals("Mdyy")
				|| auxDateFormatString.equals("dMyyyy") || auxDateFormatString.equals("Mdyyyy")
				|| auxDateFormatString.equals("dyyM") || auxDateFormatString.equals("Myyd")
				|| auxDateFormatString.equals("dyyyyM") || auxDateFormatString.equals("Myyyyd")
				|| auxDateFormatString.equals("yydM") || auxDateFormatString.equals("yyMd")
				|| auxDateFormatString.equals("yyyydM") || auxDateFormatString.equals("yyyyMd")) {
			// Formats without a separator are not allowed
			throw new IllegalArgumentException();
		}

		auxDateFormatString = parseAndStripLongDay(auxDateFormatString);
		auxDateFormatString = determineDateFormatPart(auxDateFormatString);
		// scan for a date format character
		int i = 0;
		while (i < (auxDateFormatString.length()) &&
				(auxDateFormatString.charAt(i) != 'd') &&
				(auxDateFormatString.charAt(i) != 'M') &&
				(auxDateFormatString.charAt(i) != 'y')) {
			i++;
		}
		String dateSeparatorString = "";
		// Everything between the first and second token is the separator, so "d//M/yy" yields "//"
		// and fails.
		if (i > 0) {
			dateSeparatorString = auxDateFormatString.substring(0, i);
			// must only be one character long
			if (dateSeparatorString.length() > 1) {
				throw new IllegalArgumentException();
			} ;
		}

		auxDateFormatString = auxDateFormatString.substring(i);
		auxDateFormatString = determineDateFormatPart(auxDateFormatString);

		// scan for a date format character
		i = 0;
		while (i < (auxDateFormatString.length()) &&
				(auxDateFormatString.charAt(i) != 'd') &&
				(auxDateFormatString.charAt(i) != 'M') &&
				(auxDateFormatString.charAt(i) != 'y')) {
			i++;
		}
		// The second separator must match the first, also when only one of them is present.
		if (i > 0 || !dateSeparatorString.isEmpty()) {
			String separator = auxDateFormatString.substring(0, i);
			if (!(dateSeparatorString.equals(separator))) {
				throw new IllegalArgumentException();
			}
		}

		auxDateFormatString = auxDateFormatString.substring(i);
		auxDateFormatString = determineDateFormatPart(auxDateFormatString);

		// Leftover text after the third token, such as the trailing "." in "d.M.yy.", makes the
		// format invalid.
		if (auxDateFormatString.length() > 0) {
			throw new IllegalArgumentException();
		}
	}

	private static boolean foundCharAt(String theString, int pos, char theChar) {
		if ((theString.length() > pos) && (theString.charAt(pos) == theChar)) {
			return true;
		}

		return false;
	}

	/**
	 * Consumes one leading token (d, dd, M, MM, yy or yyyy) and returns the rest. It throws on an
	 * empty string, on a single y, on exactly three y letters, and on any other first character.
	 */
	private static String determineDateFormatPart(String theString) {
		if (theString.length() == 0) {
			throw new IllegalArgumentException();
		} else if (foundCharAt(theString, 0, 'd')) {
			boolean leadingZeroDay = foundCharAt(theString, 1, 'd');
			int index = leadingZeroDay ? 2 : 1;
			return theString.length() > index ? theString.substring(index) : "";
		}
		if (foundCharAt(theString, 0, 'M')) {
			boolean leadingZeroMonth = foundCharAt(theString, 1, 'M');
			int index = leadingZeroMonth ? 2 : 1;
			return theString.length() > index ? theString.substring(index) : "";
		}
		if (foundCharAt(theString, 0, 'y')) {
			if (foundCharAt(theString, 1, 'y')) {
				if (foundCharAt(theString, 2, 'y')) {
					if (foundCharAt(theString, 3, 'y')) {
						return theString.length() > 4 ? theString.substring(4) : "";
					}
					throw new IllegalArgumentException();
				}
				return theString.length() > 2 ? theString.substring(2) : "";
			}
			throw new IllegalArgumentException();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Returns group 3, the text after an optional leading run of three or more day letters
	 * followed by a space or by a dot and a space. Without such a run the input comes back whole;
	 * with the Mac letter, "EEE d.M.yy" becomes "d.M.yy".
	 */
	static String parseAndStripLongDay(String dateFormat) {
		final Pattern r = getDayFormatPattern(getDayFormat());
		final Matcher m = r.matcher(dateFormat);
		if (m.find()) {
			return m.group(3);
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Caches compiled patterns by day letter, so each regex is built once and reused across
	 * checks.
	 */
	private static final LoadingCache<String, Pattern> DATE_FORMAT_PATTERNS = CacheBuilder.newBuilder().build(new CacheLoader<String, Pattern>() {
		@Override
		public Pattern load(String dayFormat) throws Exception {
			return Pattern.compile(new StringBuilder("\\A(").append(dayFormat).append("{3,}( |\\. ))?(.*)").toString());
		}
	});

	/**
	 * A loader failure reaches callers as an McError built from its cause, not as the checked
	 * ExecutionException.
	 */
	private static Pattern getDayFormatPattern(String dayFormat) {
		try {
			return DATE_FORMAT_PATTERNS.get(dayFormat);
		} catch (ExecutionException e) {
			throw McError.create(e.getCause());
		}
	}

	/**
	 * Any OS other than win32 gets the Mac letter.
	 */
	private static String getDayFormat() {
		final boolean windows = "win32".equals(Platform.getOS());
		// The day-name pattern letter depends on the platform
		return windows ? WinDayFormat : MacDayFormat;
	}

}
