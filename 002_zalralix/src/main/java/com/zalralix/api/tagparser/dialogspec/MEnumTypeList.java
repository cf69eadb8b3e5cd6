/*
 * Holds the enumeration types known to a dialog, keyed by name, and reads and writes the tab and
 * newline separated text that describes them. parseInitialEnumTypeList builds a new list from
 * lines of name, version and literals. parseUpdatedEnumTypeList then replaces the literals of
 * types already in such a list, and getEnumTypeList writes name and version pairs back out. Both
 * parsers read character by character, track which field comes next in a token enum, and close the
 * reader whether they finish or fail.
 */
package com.zalralix.api.tagparser.dialogspec;

import com.zalralix.api.appcall.MAppCall;
import com.zalralix.util.MParserException;
import com.zalralix.util.MParserReader;
import com.zalralix.util.MStringList;
import com.zalralix.util.MStringUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MEnumTypeList {

	/**
	 * Initial capacity for the list created from a single literal in addEnum(String, String).
	 */
	private static final int averageNoOfLiterals = 3;

	/**
	 * Keys are names converted by MStringUtil.cachedToDanishLowerCase; every lookup, add and
	 * remove applies the same conversion so that keys match.
	 */
	private final Map<String, MEnumFieldTypeTagValue> enumTypes = new HashMap<String, MEnumFieldTypeTagValue>();

	/**
	 * Instances come only from parseInitialEnumTypeList or createEmptyEnumTypeList.
	 */
	private MEnumTypeList() {}

	private Object simpleAdd(final MEnumFieldTypeTagValue et) {
		return this.enumTypes.put(MStringUtil.cachedToDanishLowerCase(et.getName()), et);
	}

	private Object simpleRemove(final String typeName) {
		return this.enumTypes.remove(MStringUtil.cachedToDanishLowerCase(typeName));
	}

	/**
	 * Get specific enumeration type
	 * @return enumeration type
	 */
	public MEnumFieldTypeTagValue getEnumType(final String typeName) {
		return this.enumTypes.get(MStringUtil.cachedToDanishLowerCase(typeName));
	}

	/**
	 * If the name is not present, adds an uninitialized type; if it is, the existing entry is
	 * removed instead, so a name given twice ends up absent. The versioned overload below follows
	 * the same rule.
	 */
	public void addEnum(final String typeName) {
		if(getEnumType(typeName) == null) {
			simpleAdd(new MEnumFieldTypeTagValue(typeName));
		} else {
			simpleRemove(typeName);
		}
	}

	public void addEnum(final String typeName, final long version, final MStringList literals) {
		if(getEnumType(typeName) == null) {
			simpleAdd(new MEnumFieldTypeTagValue(typeName, version, literals));
		} else {
			simpleRemove(typeName);
		}
	}

	/**
	 * Unlike the other overloads, a repeated name extends the existing type through addLiteral,
	 * which throws MInternalError if that type is still uninitialized. A newly created type gets
	 * no version.
	 */
	public void addEnum(final String typeName, final String literal) {
		final MEnumFieldTypeTagValue existingEnum = getEnumType(typeName);
		if(existingEnum == null) {
			final MStringList literals = new MStringList(averageNoOfLiterals);
			literals.add(literal);
			simpleAdd(new MEnumFieldTypeTagValue(typeName, literals));
		} else {
			existingEnum.addLiteral(literal);
		}
	}

	enum MParseInitialEnumTypeListTokens {
		typeName,
		none,
		version,
		literals
	}

	private static final int EOF = -1;
	private static final int NL = '\n';
	private static final int TAB = '\t';

	/**
	 * Each line reads name TAB version TAB literal TAB ... newline: "Color TAB 3 TAB red TAB
	 * green" gives type Color, version 3, literals red and green. A version of "none", or no
	 * version field, gives an uninitialized type. Name and version are trimmed, but literals keep
	 * their spaces.
	 */
	public static MEnumTypeList parseInitialEnumTypeList(final Reader in) throws IOException, MParserException {
		final MParserReader mIn = new MParserReader(in);
		try {
			final MEnumTypeList etl = new MEnumTypeList();
			int lineNo = 1;
			for(;;) {
				boolean doneWithALine = false;
				String typeName = null;
				Long version = null;
				MStringList literals = null;
				StringBuilder sb = new StringBuilder();
				MParseInitialEnumTypeListTokens token = MParseInitialEnumTypeListTokens.typeName;
				while(!doneWithALine) {
					final int i = mIn.read();
					// Input may end only at the start of a line with nothing buffered; a last line
					// without a newline throws.
					if(i == EOF) {
						if(token == MParseInitialEnumTypeListTokens.typeName && sb.length() <= 0) {
							// all is good this was the real end
							return etl;
						} else {
							// this was incorrect termination of the file
							throw new MParserException("The last line (" + lineNo + ") is not terminated by a newline:" + mIn.getLastLines(lineNo));
						}
					}
					// Tab and newline both close the current field, and a newline also ends the
					// line, so the field just before it goes through the same switch first.
					if(i == NL || i == TAB) {
						final String item = (token == MParseInitialEnumTypeListTokens.literals ? sb.toString() : sb.toString().trim());
						switch(token) {
							case typeName:
								typeName = item;
								sb = new StringBuilder();
								token = MParseInitialEnumTypeListTokens.version;
								break;
							case none:
							case version:
								// "none" in any letter case leaves version and literals null,
								// which makes the line register an uninitialized type.
								if(item.equalsIgnoreCase("none")) {
									version = null;
									literals = null;
								} else {
									// should be a number
									try {
										version = Long.valueOf(item);
										literals = new MStringList();
										sb = new StringBuilder();
										token = MParseInitialEnumTypeListTokens.literals;
									} catch(final NumberFormatException e) {
										throw new MParserException("The line (" + lineNo + ") contains a malformed version: '" + mIn.getLastLines(lineNo) + "'");
									}
								}
								break;
							case literals:
								literals.add(item);
								sb = new StringBuilder();
								break;
						}
						if(i == NL) {
							lineNo++;
							doneWithALine = true; // leave the while loop

							// A type is registered only after its whole line is read; without both
							// a parsed version and a literal list it is added uninitialized.
							if(typeName != null) {
								if(version == null || literals == null) {
									etl.addEnum(typeName);
								} else {
									etl.addEnum(typeName, version.longValue(), literals);
								}
							}
							sb = new StringBuilder();
							token = MParseInitialEnumTypeListTokens.typeName;
						}
					} else {
						sb.append((char) i);
					}
				}
			}
		} finally {
			mIn.close();
		}
	}

	enum MParseUpdatedEnumTypeListTokens {
		enumerationType,
		typeName,
		version,
		literals
	}

	/**
	 * Only the first line starts with the EnumerationType marker, because after each line the
	 * expected token restarts at typeName; later lines begin with the type name. Each line must
	 * carry a version, name a type already in etl, keep at least the literal count of an
	 * initialized type, and use a type name not already updated in this call. Any breach throws
	 * MParserException, while lines applied earlier stay applied.
	 */
	public static void parseUpdatedEnumTypeList(final Reader in, final MEnumTypeList etl) throws IOException, MParserException {
		final MParserReader mIn = new MParserReader(in);
		final Set<String> updatedTypes = new HashSet<String>();
		try {
			int lineNo = 1;
			for(;;) {
				boolean doneWithALine = false;
				String typeName = null;
				Long version = null;
				MStringList literals = null;
				StringBuilder sb = new StringBuilder();
				MParseUpdatedEnumTypeListTokens token = MParseUpdatedEnumTypeListTokens.enumerationType;
				while(!doneWithALine) {
					final int i = mIn.read();
					if(i == EOF) {
						if(token == MParseUpdatedEnumTypeListTokens.enumerationType && sb.length() <= 0) {
							// all is good this was the real end
							return;
						} else {
							// this was incorrect termination of the file
							throw new MParserException("The last line (" + lineNo + ") is not terminated by a newline:" + mIn.getLastLines(lineNo));
						}
					}
					if(i == NL || i == TAB) {
						final String item = (token == MParseUpdatedEnumTypeListTokens.literals ? sb.toString() : sb.toString().trim());
						switch(token) {
							case enumerationType:
								if(item.equals(ENUMERATION_TYPE)) {
									// skip as expected
								} else {
									throw new MParserException("The line (" + lineNo + ") contains a unexpected start token: '" + mIn.getLastLines(lineNo) + "'");
								}
								token = MParseUpdatedEnumTypeListTokens.typeName;
								break;
							case typeName:
								typeName = item;
								token = MParseUpdatedEnumTypeListTokens.version;
								break;
							case version:
								try {
									version = Long.valueOf(item);
									literals = new MStringList();
									token = MParseUpdatedEnumTypeListTokens.literals;
								} catch(final NumberFormatException e) {
									throw new MParserException("The line (" + lineNo + ") contains a malformed version: '" + mIn.getLastLines(lineNo) + "'");
								}
								break;
							case literals:
								literals.add(item);
								break;
						}
						if(i == TAB) {
							sb = new StringBuilder();
						} else if(i == NL) {
							lineNo++;
							doneWithALine = true; // leave the while loop
							if(literals != null) {
								final MEnumFieldTypeTagValue enumType = etl.getEnumType(typeName);
								if(enumType == null) {
									// we really want the type
									throw new MParserException("The line (" + lineNo + ") refers unknown type '" + typeName + "' :" + mIn.getLastLines(lineNo));
								} else {
									// getLiteralCount minus one is the real literal count, so a
									// type holding red, green and blue rejects an update with two
									// literals but accepts three or more.
									if(enumType.isInitialized()) {
										// number of literals has not diminished
										if(literals.size() < enumType.getLiteralCount() - 1) {
											throw new MParserException("The line (" + lineNo + ") has too few literals for '" + typeName + "' :" + mIn.getLastLines(lineNo));
										}
									}
									if(updatedTypes.contains(typeName)) {
										throw new MParserException("The line (" + lineNo + ") refers already updated type '" + typeName + "' :" + mIn.getLastLines(lineNo));
									}
									// The async overload hands listener notification to
									// MJEventUtil.invokeWhenIdle instead of running it during
									// parsing.
									enumType.updateLiterals(version, literals);
									updatedTypes.add(typeName);
								}
							} else {
								// we really want all of typeName, version and literals
								throw new MParserException("The line (" + lineNo + ") is malformed, did not get all of type name, version or literals:" + mIn.getLastLines(lineNo));
							}
							typeName = null;
							version = null;
							literals = null;
							sb = new StringBuilder();
							token = MParseUpdatedEnumTypeListTokens.typeName;
						}
					} else {
						sb.append((char) i);
					}
				}
			}
		} finally {
			mIn.close();
		}
	}

	private static boolean isLayoutEnumType(final MEnumFieldTypeTagValue et, final MEnumFieldTypeTagValue layoutet) {
		// Matches by identity or by exact, case-sensitive name; a null layout type excludes
		// nothing.
		return et == layoutet || (layoutet != null && layoutet.getName().equals(et.getName()));
	}

	/**
	 * Writes tab-separated name TAB version pairs, with "none" for a null version, and skips the
	 * layout type; firsttab adds a tab before the first pair. Types A with version 2 and B without
	 * a version give "A TAB 2 TAB B TAB none", in the set's iteration order.
	 */
	private static void writeEnumTypeList(final StringWriter out, final Set<MEnumFieldTypeTagValue> enums, final MEnumFieldTypeTagValue layoutet, final boolean firsttab) {
		boolean first = true;
		for(final MEnumFieldTypeTagValue et : enums) {
			if(!isLayoutEnumType(et, layoutet)) {
				if((first && firsttab) || !first) {
					out.append((char) TAB);
				}
				first = false;
				out.append(et.getName());
				out.append((char) TAB);
				out.append(et.getVersion() != null ? Long.toString(et.getVersion()) : NONE);
			}
		}
	}

	public static String getEnumTypeList(final Set<MEnumFieldTypeTagValue> enums, final boolean firsttab) {
		final StringWriter out = new StringWriter();
		writeEnumTypeList(out, enums, null, firsttab);
		return out.toString();
	}

	/**
	 * Leaves out the dialog's layout name enumeration type.
	 */
	public static String getEnumTypeList(final MDSDialog dialog, final boolean firsttab) {
		final StringWriter out = new StringWriter();
		writeEnumTypeList(out, dialog.getEnumFieldTypes(), dialog.getLayoutNameTypeEnum(), firsttab);
		return out.toString();
	}

	private static final String ENUMERATION_TYPE = "EnumerationType";
	private static final String NONE = "none";

	public static String getEnumTypeList(final MAppCall.SearchResultCallback callback, final boolean firsttab) {
		final StringWriter out = new StringWriter();
		writeEnumTypeList(out, callback.getEnumFieldTypes(), null, firsttab);
		return out.toString();
	}

	public static MEnumTypeList createEmptyEnumTypeList() {
		return new MEnumTypeList();
	}

	@Override
	public String toString() {
		// Concatenates each type's own listing, which throws if any type is uninitialized because
		// it reads the literal count.
		String result = "Enumeration types:\n";
		for(final String name : this.enumTypes.keySet()) {
			result += this.enumTypes.get(name);
		}
		return result;
	}

}
