/*
 * Integer token codes that MDialogDataLexer.yylex puts into each MLexerSymbol it returns, as the
 * symbol's type. Most codes reach the lexer through its keyword table, which maps exact keyword
 * text to one of these numbers; a few come from fixed lexer rules instead. The values run 0
 * through 91 with no gaps or repeats, so each number stands for exactly one token kind.
 * Renumbering a constant changes what every symbol carrying it means to whatever reads those
 * symbols.
 */
package com.zalralix.api.dialogdata;

public class MDialogDataSymbols {
  /**
   * Returned when the reader is exhausted and no text is pending; yylex also sets its end-of-file
   * flag, so later calls return this code again.
   */
  public static final int EOF = 0;
  public static final int error = 1;
  /**
   * ZERO and ONE carry no value and are produced by fixed lexer rules, not by the keyword table.
   */
  public static final int ZERO = 2;
  public static final int ONE = 3;
  /**
   * Both enable-list codes are matched by exact text before the keyword table is consulted, and
   * they switch the lexer to its ENABLE_LIST state instead of AFTER_KEYWORD.
   */
  public static final int ONE_ENABLE_LIST = 4;
  public static final int TWO_ENABLE_LIST = 5;
  public static final int ACTION = 6;
  public static final int ALL = 7;
  public static final int APPLICATION_ERROR = 8;
  public static final int CALLBACK = 9;
  public static final int CANCELED = 10;
  public static final int CARD = 11;
  public static final int CARD_TABLE = 12;
  public static final int CARD_TREE_TABLE = 13;
  public static final int CHECK_ERROR = 14;
  public static final int CHECK_FATAL = 15;
  public static final int CHECK_NOTIFY = 16;
  public static final int CHECK_WARNING = 17;
  /**
   * Sits out of alphabetical order between the check codes and CLOSE; only its number is stored in
   * the keyword table, so its place in this list has no effect.
   */
  public static final int PROMPT_VALUE = 18;
  public static final int CLOSE = 19;
  public static final int CLOSE_PROGRESS_BAR = 20;
  public static final int CURRENT = 21;
  public static final int CURRENT_AND_ANCESTORS = 22;
  public static final int DATA_CHANGED = 23;
  public static final int DD_FROM_SERVER_VERSION = 24;
  public static final int DELETE = 25;
  public static final int DELETE_LOWER = 26;
  public static final int DELETE_UPPER = 27;
  public static final int DOCUMENT_GENERATED = 28;
  public static final int ERROR = 29;
  public static final int FILE_GENERATED = 30;
  public static final int GET_INPUT_FILENAME = 31;
  public static final int GET_OUTPUT_FILENAME = 32;
  public static final int GET_CLIENT_FILE = 33;
  public static final int GET_OPEN = 34;
  public static final int GET_NAVIGATE = 35;
  public static final int GET_FIRST = 36;
  public static final int GET_FIRST_UPPER = 37;
  public static final int GET_LAST = 38;
  public static final int GET_LAST_UPPER = 39;
  public static final int GET_NEXT = 40;
  public static final int GET_NEXT_UPPER = 41;
  public static final int GET_PREVIOUS = 42;
  public static final int GET_PREVIOUS_UPPER = 43;
  public static final int GETSPECFILE = 44;
  public static final int GET_UPPER_OPEN = 45;
  public static final int GET_UPPER_NAVIGATE = 46;
  public static final int HIGHLEVEL_LOCK = 47;
  public static final int INITIALIZE = 48;
  public static final int INITIALIZE_NEW = 49;
  public static final int INITIALIZE_LOWER_ADD = 50;
  public static final int INITIALIZE_LOWER_INSERT = 51;
  public static final int INITIALIZE_LOWER_INSERT_AFTER = 52;
  public static final int INITIALIZE_UPPER = 53;
  public static final int INITIALIZE_UPPER_NEW = 54;
  public static final int KEY_EXISTS = 55;
  public static final int ENUMERATION_TYPE = 56;
  public static final int LAYOUT_NAME_TYPE = 57;
  public static final int LOCK = 58;
  public static final int LOCK_LOST = 59;
  public static final int LOWER = 60;
  public static final int LOWER_PANE_DATA_NOT_USED = 61;
  public static final int NAVIGATION_FAILED = 62;
  public static final int DEPENDENCIES = 63;
  public static final int DEPENDENCIES_READ = 64;
  public static final int DEPENDENCIES_CHANGED = 65;
  public static final int OK = 66;
  public static final int PARAMETER = 67;
  public static final int PRINT_GENERATED = 68;
  public static final int PRINT_THIS = 69;
  public static final int PUT = 70;
  public static final int PUT_LOWER = 71;
  public static final int PUT_LOWER_ALL = 72;
  public static final int PUT_UPPER = 73;
  public static final int RECORD_NOT_FOUND = 74;
  public static final int SERVER_ID = 75;
  public static final int SET_UP_PROGRESS_BAR = 76;
  public static final int STANDALONE = 77;
  public static final int SUBMIT = 78;
  public static final int TABLE_OVERFLOW = 79;
  public static final int TOOLS_ERROR = 80;
  public static final int UNDEFINED = 81;
  public static final int UPDATE = 82;
  public static final int UPDATE_ALL = 83;
  public static final int UPDATE_LOWER = 84;
  public static final int UPDATE_PROGRESS_BAR = 85;
  public static final int UPDATE_UPPER = 86;
  public static final int MOVE_BEFORE = 87;
  public static final int MOVE_AFTER = 88;
  public static final int MOVE_LOWER_FIRST_CHILD = 89;
  public static final int UPPER = 90;
  /**
   * The only code whose symbol carries a value: the matched text minus its first character, so a
   * match of four characters yields a three-character string.
   */
  public static final int STRING = 91;
}
