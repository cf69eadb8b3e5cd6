/*
 * Turns tab-separated, newline-terminated search-result text into calls on a SearchResultCallback.
 * The parse loop collects one field into a fresh builder at a time, and each delimiter hands it to
 * store, which converts it through the column's type. A newline also triggers checkColCount, then
 * endOfRow. At end of input, checkEOFValid rejects an unterminated last line and the count of
 * completed rows is reported. For example, with two columns, "a\tb\n" gives addRow, values "a" and
 * "b", endOfRow, then setNoOfRowsFound(1).
 */
package com.zalralix.api.appcall;

import com.zalralix.api.dialogdata.datavalue.MDataValueFormatException;
import com.zalralix.api.tagparser.dialogspec.MFieldTypeTagValue;
import com.zalralix.client.local.MText;
import com.zalralix.util.MParserException;
import com.zalralix.util.MParserReader;

import java.io.IOException;
import java.io.Reader;

final class MSearchResultParser {
	private static final int EOF = -1;
	private static final int NL = 10;
	private static final int TAB = 9;

	public static void parse(Reader reader, MAppCall.SearchResultCallback cb, MText language) throws IOException, MParserException {
		int ch, nChar;
		int row = 0, col = 0, lineNo = 1;
		boolean eol;
		MParserReader inStream = new MParserReader(reader);
		// Each pass of this outer loop starts a new field with an empty builder, so no text
		// carries over from the previous field.
		while (true) {
			eol = false;
			StringBuilder sb = new StringBuilder();
			while (!eol) {
				ch = inStream.read();
				if (ch == EOF) {
					// Empty input passes here with row 0, so zero rows are reported.
					checkEOFValid(row, col, sb, inStream);
					nChar = row;
					cb.setNoOfRowsFound(nChar);
					return;
				} else if (ch != NL && ch != TAB) {
					sb.append((char)ch);
				} else {
					eol = true;
					// A row is opened on its first delimiter, so a row exists only once a tab or
					// newline has been read.
					if (col == 0) {
						cb.addRow();
					}
					if (ch == NL) {
						store(row, col, sb, cb, inStream, language);
						// Only here, at a newline, is a row checked for too few fields; too many
						// fields are caught in store as they arrive.
						checkColCount(row, col, cb, inStream);
						row++;
						col = 0;
						cb.endOfRow();
					} else if (ch == TAB) {
						store(row, col, sb, cb, inStream, language);
						col++;
					}
					if (ch == NL) {
						lineNo++;
					}
				}
			}
		}
	}


	/**
	 * Parses one field with the type of its column and adds the value; a field index at or past
	 * getColumnCount is an error.
	 */
	private static void store(int row, int col, StringBuilder sb, MAppCall.SearchResultCallback cb, MParserReader inStream, MText language) throws MParserException {
		int nCols = cb.getColumnCount();
		if (col < nCols) {
			MFieldTypeTagValue ft = cb.getColumnType(col);
			try {
				cb.addValue(col, ft.parseSearchResultString(sb.toString(), language));
			} catch (MDataValueFormatException e) {
				throw new MParserException("Row " + row + " column " + col + ": " + e.getMessage() + inStream.getLastLines("Row", row));
			}
		} else {
			throw new MParserException("Row " + row + ": more data columns (" + col + " or more) than the expected " + nCols + " columns" + inStream.getLastLines("Row", row));
		}
	}


	private static void checkColCount(int row, int col, MAppCall.SearchResultCallback cb, MParserReader inStream) throws MParserException {
		int nCols = cb.getColumnCount();
		// col is the index of the last field, so a row needs at least nCols - 1 of them; with 3
		// columns, "a\tb\n" ends at col 1 and fails.
		if (col < nCols - 1) {
			throw new MParserException("Row " + row + ": fewer data columns (" + col + ") than the expected " + nCols + " columns" + inStream.getLastLines("Row", row));
		}
	}


	private static void checkEOFValid(int row, int col, StringBuilder sb, MParserReader inStream) throws MParserException {
		// A leftover field or pending text means input ended without a final newline.
		if (col > 0 || sb.length() > 0) {
			throw new MParserException("Row " + row + " column " + col + ": the last line is not terminated by a newline" + inStream.getLastLines("Row", row));
		}
	}


}
