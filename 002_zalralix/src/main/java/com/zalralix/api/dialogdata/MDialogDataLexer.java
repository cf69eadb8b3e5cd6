package com.zalralix.api.dialogdata;

import com.zalralix.util.MLexerSymbol;
import com.zalralix.util.MParserException;
import com.zalralix.util.MParserReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

//-----------------------------------------------------------------------------------------------------
// MDialogDataLexer
//-----------------------------------------------------------------------------------------------------

class MDialogDataLexer {

  /** This character denotes the end of file */
  public static final int YYEOF = -1;

  /** initial size of the lookahead buffer */
  private static final int YY_BUFFERSIZE = 16384;

  /** lexical states */
  public static final int YYINITIAL = 0;
  /**
   * Lexical state values double as start states of the DFA, since yylex copies yy_lexical_state
   * straight into yy_state; each must stay a valid index into yy_rowMap.
   */
  public static final int ENABLE_LIST = 2;
  public static final int AFTER_KEYWORD = 1;

  /** 
   * Translates characters to character classes
   */ 
  final private static String yycmap_packed = 
    "\11\0\1\3\1\5\2\0\1\4\42\0\1\1\1\2\uffce\0";

  /** 
   * Translates characters to character classes
   */
  final private static char [] yycmap = yy_unpack_cmap(yycmap_packed);

  /** 
   * Translates DFA states to row offsets in the transition table.
   */
  final private static int [] yy_rowMap = { 
        0,     6,    12,    18,    24,    30,    24,    24,    36,    42, 
       24,    24,    24,    24,    24
  };

  /** 
   * The transition table of the DFA
   */
  final private static int yytrans [] = yy_unpack();


  /* error codes */
  private static final int YY_UNKNOWN_ERROR = 0;
  /**
   * These codes index YY_ERROR_MSG, so their order must match the order of the messages.
   */
  private static final int YY_ILLEGAL_STATE = 1;
  private static final int YY_NO_MATCH = 2;
  private static final int YY_PUSHBACK_2BIG = 3;

  /* error messages for the codes above */
  private static final String YY_ERROR_MSG[] = {
    "Unkown internal scanner error",
    "Internal error: unknown state",
    "Error: could not match input",
    "Error: pushback value was too large"
  };

  /**
   * YY_ATTRIBUTE[aState] contains the attributes of state <code>aState</code>
   */
  private static final byte[] YY_ATTRIBUTE = {
     0,  0,  0,  1,  9,  1,  9,  9,  1,  1,  9,  9,  9,  9,  9
  };

  /** the input device */
  private Reader yy_reader;

  /** the current state of the DFA */
  private int yy_state;

  /** the current lexical state */
  private int yy_lexical_state = YYINITIAL;

  /** this buffer contains the current text to be matched and is
      the source of the yytext() string */
  private char yy_buffer[] = new char[YY_BUFFERSIZE];

  /** the textposition at the last accepting state */
  private int yy_markedPos;

  /** the textposition at the last state to be included in yytext */
  private int yy_pushbackPos;

  /** the current text position in the buffer */
  private int yy_currentPos;

  /** startRead marks the beginning of the yytext() string in the buffer */
  private int yy_startRead;

  /** endRead marks the last character in the buffer, that has been read
      from input */
  private int yy_endRead;

  /** number of newlines encountered up to the start of the matched text */
  private int yyline;

  /** the number of characters up to the start of the matched text */
  private int yychar;

  /**
   * the number of characters from the last newline up to the start of the 
   * matched text
   */
  private int yycolumn;

  /** 
   * yy_atBOL == true <=> the scanner is currently at the beginning of a line
   */
  private boolean yy_atBOL = true;

  /** yy_atEOF == true <=> the scanner is at the EOF */
  private boolean yy_atEOF;

 
  
  /**
   * Only the MParserReader constructor sets this, and lexicalError reads it to append the recent
   * input lines to its message.
   */
  private MParserReader in;

  /**
   * MParserReader is passed on as a Reader, so the DFA reads from the same object that later
   * supplies the error context.
   */
  MDialogDataLexer(MParserReader in) {
    this((Reader)in);
    this.in = in;
  }
  
  /**
   * Starts at 1 and is raised only by the line-counting actions; every symbol and lexical error
   * reports this value.
   */
  private int LineNo = 1;

  /**
   * A symbol spans [yychar, yychar+yylength()); a 4-character match starting at character 10
   * covers 10 to 14.
   */
  private MLexerSymbol Val(int type, Object value) {
      return new MLexerSymbol(type,yychar, yychar+yylength(), value,LineNo);
  }
  private MLexerSymbol Val(int type) {
      return new MLexerSymbol(type,yychar, yychar+yylength(),null,LineNo);
  }

  private boolean ReadingErrorMsgs = false;

  public void setReadingErrorMsgs() {
    ReadingErrorMsgs=true;
  }
  /**
   * Always throws, so a call to it never returns to the action that made it.
   */
  void lexicalError(String msg) throws MParserException {
    throw new MParserException("Lexical error in dialog data, line "+
			   LineNo+": "+msg+in.getLastLines(LineNo));
  }

  /**
   * Built once when the class loads and shared by all instances; it maps exact, case-sensitive
   * keyword text to a token code.
   */
  private static final Hashtable keywords = makeKeywords();

  private static void add(Hashtable keywords,
		  String str,
		  int code) {
      // Values are boxed Integers because yylex casts the looked-up value back to Integer; adding
      // a word twice keeps only the later code.
      keywords.put(str, new Integer(code));
  }

  private static Hashtable makeKeywords() {
      Hashtable res = new Hashtable();
      add(res, "Action", MDialogDataSymbols.ACTION);
      add(res, "All", MDialogDataSymbols.ALL);
      add(res, "ApplicationError", MDialogDataSymbols.APPLICATION_ERROR);
      add(res, "Callback", MDialogDataSymbols.CALLBACK);
      add(res, "Canceled", MDialogDataSymbols.CANCELED);
      add(res, "Card", MDialogDataSymbols.CARD);
      add(res, "CardTable", MDialogDataSymbols.CARD_TABLE);
      add(res, "CardTreeTable", MDialogDataSymbols.CARD_TREE_TABLE);
      add(res, "CheckError", MDialogDataSymbols.CHECK_ERROR);
      add(res, "CheckFatal", MDialogDataSymbols.CHECK_FATAL);
      add(res, "CheckNotify", MDialogDataSymbols.CHECK_NOTIFY);
      add(res, "CheckWarning", MDialogDataSymbols.CHECK_WARNING);
      add(res, "Close", MDialogDataSymbols.CLOSE);
      add(res, "CloseProgressBar", MDialogDataSymbols.CLOSE_PROGRESS_BAR);
      add(res, "Current", MDialogDataSymbols.CURRENT);
      add(res, "CurrentAndAncestors", MDialogDataSymbols.CURRENT_AND_ANCESTORS);
      add(res, "DataChanged", MDialogDataSymbols.DATA_CHANGED);
      add(res, "DDFromServerVersion", MDialogDataSymbols.DD_FROM_SERVER_VERSION);
      add(res, "Delete", MDialogDataSymbols.DELETE);
      add(res, "DeleteLower", MDialogDataSymbols.DELETE_LOWER);
      add(res, "DeleteUpper", MDialogDataSymbols.DELETE_UPPER);
      add(res, "DocumentGenerated", MDialogDataSymbols.DOCUMENT_GENERATED);
      add(res, "Error", MDialogDataSymbols.ERROR);
      add(res, "FileGenerated", MDialogDataSymbols.FILE_GENERATED);
      add(res, "GetInputFileName", MDialogDataSymbols.GET_INPUT_FILENAME);
      add(res, "GetClientFile", MDialogDataSymbols.GET_CLIENT_FILE);
      add(res, "GetOutputFileName", MDialogDataSymbols.GET_OUTPUT_FILENAME);
      add(res, "GetOpen", MDialogDataSymbols.GET_OPEN);
      add(res, "GetNavigate", MDialogDataSymbols.GET_NAVIGATE);
      add(res, "GetFirst", MDialogDataSymbols.GET_FIRST);
      add(res, "GetFirstUpper", MDialogDataSymbols.GET_FIRST_UPPER);
      add(res, "GetLast", MDialogDataSymbols.GET_LAST);
      add(res, "GetLastUpper", MDialogDataSymbols.GET_LAST_UPPER);
      add(res, "GetNext", MDialogDataSymbols.GET_NEXT);
      add(res, "GetNextUpper", MDialogDataSymbols.GET_NEXT_UPPER);
      add(res, "GetPrevious", MDialogDataSymbols.GET_PREVIOUS);
      add(res, "GetPreviousUpper", MDialogDataSymbols.GET_PREVIOUS_UPPER);
      add(res, "GetSpecFile", MDialogDataSymbols.GETSPECFILE);
      add(res, "GetUpperOpen", MDialogDataSymbols.GET_UPPER_OPEN);
      add(res, "GetUpperNavigate", MDialogDataSymbols.GET_UPPER_NAVIGATE);
      add(res, "HighlevelLock", MDialogDataSymbols.HIGHLEVEL_LOCK);
      add(res, "Initialize", MDialogDataSymbols.INITIALIZE);
      add(res, "InitializeNew", MDialogDataSymbols.INITIALIZE_NEW);
      add(res, "InitializeLowerAdd", MDialogDataSymbols.INITIALIZE_LOWER_ADD);
      add(res, "InitializeLowerInsert", MDialogDataSymbols.INITIALIZE_LOWER_INSERT);
      add(res, "InitializeLowerInsertAfter", MDialogDataSymbols.INITIALIZE_LOWER_INSERT_AFTER);
      add(res, "InitializeUpper", MDialogDataSymbols.INITIALIZE_UPPER);
      add(res, "InitializeUpperNew", MDialogDataSymbols.INITIALIZE_UPPER_NEW);
      add(res, "KeyExists", MDialogDataSymbols.KEY_EXISTS);
      add(res, "EnumerationType", MDialogDataSymbols.ENUMERATION_TYPE);
      add(res, "LayoutNameType", MDialogDataSymbols.LAYOUT_NAME_TYPE);
      add(res, "Lower", MDialogDataSymbols.LOWER);
      add(res, "Lock", MDialogDataSymbols.LOCK);
      add(res, "LockLost", MDialogDataSymbols.LOCK_LOST);
      add(res, "LowerPaneDataNotUsed", MDialogDataSymbols.LOWER_PANE_DATA_NOT_USED);
      add(res, "MoveLowerBefore", MDialogDataSymbols.MOVE_BEFORE);
      add(res, "MoveLowerAfter", MDialogDataSymbols.MOVE_AFTER);
      add(res, "MoveLowerFirstChild", MDialogDataSymbols.MOVE_LOWER_FIRST_CHILD);
      add(res, "NavigationFailed", MDialogDataSymbols.NAVIGATION_FAILED);
      add(res, "Dependencies", MDialogDataSymbols.DEPENDENCIES);
      add(res, "DependenciesRead", MDialogDataSymbols.DEPENDENCIES_READ);
      add(res, "DependenciesChanged", MDialogDataSymbols.DEPENDENCIES_CHANGED);
      add(res, "OK", MDialogDataSymbols.OK);
      add(res, "Parameter", MDialogDataSymbols.PARAMETER);
      add(res, "PrintGenerated", MDialogDataSymbols.PRINT_GENERATED);
      add(res, "PrintThis", MDialogDataSymbols.PRINT_THIS);
      add(res, "Put", MDialogDataSymbols.PUT);
      add(res, "PutLower", MDialogDataSymbols.PUT_LOWER);
      add(res, "PutLowerAll", MDialogDataSymbols.PUT_LOWER_ALL);
      add(res, "PutUpper", MDialogDataSymbols.PUT_UPPER);
      add(res, "RecordNotFound", MDialogDataSymbols.RECORD_NOT_FOUND);
      add(res, "ServerId", MDialogDataSymbols.SERVER_ID);
      add(res, "SetUpProgressBar", MDialogDataSymbols.SET_UP_PROGRESS_BAR);
      add(res, "StandAlone", MDialogDataSymbols.STANDALONE);
      add(res, "Submit", MDialogDataSymbols.SUBMIT);
      add(res, "TableOverflow", MDialogDataSymbols.TABLE_OVERFLOW);
      add(res, "ToolsError", MDialogDataSymbols.TOOLS_ERROR);
      add(res, "Undefined", MDialogDataSymbols.UNDEFINED);
      add(res, "Update", MDialogDataSymbols.UPDATE);
      add(res, "UpdateAll", MDialogDataSymbols.UPDATE_ALL);
      add(res, "UpdateLower", MDialogDataSymbols.UPDATE_LOWER);
      add(res, "UpdateProgressBar", MDialogDataSymbols.UPDATE_PROGRESS_BAR);
      add(res, "UpdateUpper", MDialogDataSymbols.UPDATE_UPPER);
      add(res, "Upper", MDialogDataSymbols.UPPER);

      add(res, "PromptValue", MDialogDataSymbols.PROMPT_VALUE);

      return res;
  }
  /**
   * The other constructors end up here; they leave in null.
   */
  MDialogDataLexer(Reader r) {
    this.yy_reader = r;
  }


  /**
   * Creates a new scanner reading from an input stream.
   *
   * @param   in  the java.io.InputStream to read input from.
   */
  MDialogDataLexer(InputStream in) {
    // Decodes bytes with the platform default charset.
    this(new InputStreamReader(in));
  }

  /** 
   * Unpacks the compressed DFA transition table.
   *
   * @return         the unpacked transition table
   */
  private static int [] yy_unpack() {
    // The run counts in yy_packed0 must add up to exactly 48, or unpacking overruns the array.
    int [] trans = new int[48];
    yy_unpack(yy_packed0, 0, trans);
    return trans;
  }

  /**
   * Pairs of (count, value+1), unpacked by yy_unpack.
   */
  private static final String yy_packed0 = 
    "\3\4\1\5\1\6\1\7\3\10\1\11\1\12\1\13"+
    "\1\14\1\15\1\16\1\17\1\12\1\13\3\4\16\0"+
    "\1\7\3\11\10\0\1\13";

  /** 
   * Unpacks the compressed DFA transition table.
   *
   * @param packed   the packed transition table
   * @return         the index after the last unpacked entry
   */
  private static int yy_unpack(String packed, int offset, int [] trans) {
    int i = 0;  /* index in packed string  */
    int j = offset;  /* index in unpacked array */
    int l = packed.length();
    while (i < l) {
      int count = packed.charAt(i++);
      int value = packed.charAt(i++);
      // Values are stored one higher so the "no transition" marker -1 packs as 0; a pair (2, 5)
      // writes 4 twice.
      value--;
      do trans[j++] = value; while (--count > 0);
    }
    return j;
  }


  /** 
   * Unpacks the compressed character translation table.
   *
   * @param packed   the packed character translation table
   * @return         the unpacked character translation table
   */
  private static char [] yy_unpack_cmap(String packed) {
    // One entry per possible char, so indexing with any read character stays in range.
    char [] map = new char[0x10000];
    int i = 0;  /* index in packed string  */
    int j = 0;  /* index in unpacked array */
    // Reads exactly 18 chars, i.e. 9 (count, value) pairs; entries past the last run stay class 0.
    // Unlike the transition table, values are not shifted.
    while (i < 18) {
      int  count = packed.charAt(i++);
      char value = packed.charAt(i++);
      do map[j++] = value; while (--count > 0);
    }
    return map;
  }


  /**
   * Refills the input buffer.
   *
   * @return      <code>false</code>, iff there was new input.
   * 
   * @exception   IOException  if any I/O-Error occurs
   */
  private boolean yy_refill() throws IOException {

    /* first: make room (if you can) */
    if (yy_startRead > 0) {
      // Drops text before the current match so the buffer need not grow; with startRead 100 and
      // endRead 16384, 16284 chars move to the front.
      System.arraycopy(yy_buffer, yy_startRead, 
                       yy_buffer, 0, 
                       yy_endRead-yy_startRead);

      /* translate stored positions */
      yy_endRead-= yy_startRead;
      // Every stored position must shift by the same amount or yytext and the pushback mark would
      // point at the wrong text.
      yy_currentPos-= yy_startRead;
      yy_markedPos-= yy_startRead;
      yy_pushbackPos-= yy_startRead;
      yy_startRead = 0;
    }

    /* is the buffer big enough? */
    if (yy_currentPos >= yy_buffer.length) {
      /* if not: blow it up */
      char newBuffer[] = new char[yy_currentPos*2];
      // Grows to twice the current position only when a single match has filled the whole buffer.
      System.arraycopy(yy_buffer, 0, newBuffer, 0, yy_buffer.length);
      yy_buffer = newBuffer;
    }

    /* finally: fill the buffer with new input */
    int numRead = yy_reader.read(yy_buffer, yy_endRead, 
                                            yy_buffer.length-yy_endRead);

    // True means end of input; a read of zero characters counts as new input and returns false.
    if (numRead < 0) {
      return true;
    }
    else {
      yy_endRead+= numRead;  
      return false;
    }
  }

    
  /**
   * Closes the input stream.
   */
  public final void yyclose() throws IOException {
    // Setting EOF first makes any later yylex call see end of input without reading.
    yy_atEOF = true;            /* indicate end of file */
    yy_endRead = yy_startRead;  /* invalidate buffer    */

    if (yy_reader != null)
      yy_reader.close();
  }


  /**
   * Resets the scanner to read from a new input stream.
   * The old reader is closed.
   *
   * All internal variables are reset, the old input stream 
   * <b>cannot</b> be reused (internal buffer is discarded and lost).
   * Lexical state is set to <tt>YYINITIAL</tt>.
   *
   * @param reader   the new input stream 
   */
  public final void yyreset(Reader reader) throws IOException {
    // Closes the old reader before replacing it; the buffer contents are discarded.
    yyclose();
    yy_reader = reader;
    yy_atBOL  = true;
    yy_atEOF  = false;
    yy_endRead = yy_startRead = 0;
    yy_currentPos = yy_markedPos = yy_pushbackPos = 0;
    yycolumn = 0;
    yychar = 0;
    yyline = 0;
    yy_lexical_state = YYINITIAL;
  }


  /**
   * Returns the current lexical state.
   */
  public final int yystate() {
    return yy_lexical_state;
  }


  /**
   * Enters a new lexical state
   *
   * @param newState the new lexical state
   */
  public final void yybegin(int newState) {
    yy_lexical_state = newState;
  }


  /**
   * Returns the text matched by the current regular expression.
   */
  public final String yytext() {
    // The match runs from yy_startRead up to, but not including, yy_markedPos.
    return new String( yy_buffer, yy_startRead, yy_markedPos-yy_startRead );
  }


  /**
   * Returns the character at position <tt>pos</tt> from the 
   * matched text. 
   * 
   * It is equivalent to yytext().charAt(pos), but faster
   *
   * @param pos the position of the character to fetch. 
   *            A value from 0 to yylength()-1.
   *
   * @return the character at position pos
   */
  public final char yycharat(int pos) {
    // No range check; pos must be below yylength().
    return yy_buffer[yy_startRead+pos];
  }


  /**
   * Returns the length of the matched text region.
   */
  public final int yylength() {
    return yy_markedPos-yy_startRead;
  }


  /**
   * Reports an error that occured while scanning.
   *
   * In a wellformed scanner (no or only correct usage of 
   * yypushback(int) and a match-all fallback rule) this method 
   * will only be called with things that "Can't Possibly Happen".
   * If this method is called, something is seriously wrong
   * (e.g. a JFlex bug producing a faulty scanner etc.).
   *
   * Usual syntax/scanner level error handling should be done
   * in error fallback rules.
   *
   * @param   errorCode  the code of the errormessage to display
   */
  private void yy_ScanError(int errorCode) {
    String message;
    try {
      message = YY_ERROR_MSG[errorCode];
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // Unknown codes fall back to the generic message instead of failing on the array index.
      message = YY_ERROR_MSG[YY_UNKNOWN_ERROR];
    }

    // Throws Error, not MParserException, so callers catching parser errors do not catch it.
    throw new Error(message);
  } 

  /**
   * Pushes the specified amount of characters back into the input stream.
   *
   * They will be read again by then next call of the scanning method
   *
   * @param number  the number of characters to be read again.
   *                This number must not be greater than yylength()!
   */
  private void yypushback(int number)  {
    if ( number > yylength() )
      yy_ScanError(YY_PUSHBACK_2BIG);

    // Only moves the end of the match back; the characters stay in the buffer and are scanned
    // again next call.
    yy_markedPos -= number;
  }


  /**
   * Resumes scanning until the next regular expression is matched,
   * the end of input is encountered or an I/O-Error occurs.
   *
   * @return      the next token
   * @exception   IOException  if any I/O-Error occurs
   */
  public MLexerSymbol yylex() throws java.io.IOException, MParserException {
    int yy_input;
    int yy_action;

    // cached fields:
    int yy_currentPos_l;
    int yy_startRead_l;
    int yy_markedPos_l;
    // Fields are cached in locals for the inner loop and must be written back before yy_refill,
    // which may move positions and swap the buffer.
    int yy_endRead_l = yy_endRead;
    char [] yy_buffer_l = yy_buffer;
    char [] yycmap_l = yycmap;

    int [] yytrans_l = yytrans;
    int [] yy_rowMap_l = yy_rowMap;
    byte [] yy_attr_l = YY_ATTRIBUTE;

    // Actions that only count lines or skip input break out of the switch, and this loop then
    // scans the next token.
    while (true) {
      yy_markedPos_l = yy_markedPos;

      // Advances the character offset by the length of the previous match.
      yychar+= yy_markedPos_l-yy_startRead;

      yy_action = -1;

      yy_startRead_l = 
      yy_currentPos_l = 
      yy_currentPos = 
      yy_startRead = yy_markedPos_l;

      // The DFA starts from the row of the current lexical state.
      yy_state = yy_lexical_state;


      yy_forAction: {
        while (true) {

          if (yy_currentPos_l < yy_endRead_l)
            yy_input = yy_buffer_l[yy_currentPos_l++];
          else if (yy_atEOF) {
            // Once EOF is seen, no more reads are attempted.
            yy_input = YYEOF;
            break yy_forAction;
          }
          else {
            // store back cached positions
            yy_currentPos  = yy_currentPos_l;
            // yy_refill translates the stored fields, so the locals are saved first and reloaded
            // after.
            yy_markedPos   = yy_markedPos_l;
            boolean eof = yy_refill();
            // get translated positions and possibly new buffer
            yy_currentPos_l  = yy_currentPos;
            yy_markedPos_l   = yy_markedPos;
            yy_buffer_l      = yy_buffer;
            yy_endRead_l     = yy_endRead;
            if (eof) {
              yy_input = YYEOF;
            break yy_forAction;
            }
            else {
              yy_input = yy_buffer_l[yy_currentPos_l++];
            }
          }
          // Row offsets step by 6, so a character class must be below 6; the 48-entry table holds
          // 8 such rows.
          int yy_next = yytrans_l[ yy_rowMap_l[yy_state] + yycmap_l[yy_input] ];
          // No transition: keep the last accepting state found, which gives the longest match.
          if (yy_next == -1) break yy_forAction;
          yy_state = yy_next;

          int yy_attributes = yy_attr_l[yy_state];
          // Bit 1 marks an accepting state; its position becomes the end of the match.
          if ( (yy_attributes & 1) == 1 ) {
            yy_action = yy_state; 
            yy_markedPos_l = yy_currentPos_l; 
            // Bit 8 means no longer match can follow, so scanning stops without reading ahead.
            if ( (yy_attributes & 8) == 8 ) break yy_forAction;
          }

        }
      }

      // store back cached position
      yy_markedPos = yy_markedPos_l;

      switch (yy_action) {

        case 3: 
        { 
      // Any keyword moves to AFTER_KEYWORD unless it is one of the two enable-list keywords below.
      yybegin(AFTER_KEYWORD);
	  String keyword = yytext();
	  // These two are checked before the table and switch to ENABLE_LIST instead.
	  if (keyword.equals("1EnableList")) {
	    yybegin(ENABLE_LIST);
	    return Val(MDialogDataSymbols.ONE_ENABLE_LIST);
	  } else if (keyword.equals("2EnableList")) {
	    yybegin(ENABLE_LIST);
	    return Val(MDialogDataSymbols.TWO_ENABLE_LIST);
	  } else {
	    // Lookup is exact; a keyword differing only in case is reported as unknown.
	    Object n = keywords.get(keyword);
	    if (n != null) {
	      return Val(((Integer) n).intValue());
	    } 
	  }
	  lexicalError("unknown keyword: '"+yytext()+"'");
	  break;
        }
        // Unmatched text is a lexical error in every state instead of being skipped.
        case 4:
          { lexicalError("unmatched when looking for keyword: '"+yytext()+"'");
          break;
        }
        // These actions only count a line and keep scanning.
        case 5:
          { LineNo++;
          break;
        }
        case 6:
          { LineNo++;
          break;
        }
        case 7:
          { lexicalError("unmatched after keyword: '"+yytext()+"'");
          break;
        }
        // The first character of the match is dropped; a 6-character match yields a 5-character
        // value.
        case 8:
          { return Val(MDialogDataSymbols.STRING, yytext().substring(1));
        }
        // Ends the line and returns to YYINITIAL, so the next token is read as a keyword again.
        case 9:
          { LineNo++; yybegin(YYINITIAL);
          break;
        }
        case 10:
          { LineNo++; yybegin(YYINITIAL);
          break;
        }
        case 11:
          { lexicalError("unmatched in enable list: '"+yytext()+"'");
          break;
        }
        // Only in the enable list are single characters returned as ZERO or ONE tokens.
        case 12:
          { return Val(MDialogDataSymbols.ZERO);
        }
        case 13:
          { return Val(MDialogDataSymbols.ONE);
        }
        // These empty cases fall through to case 25 and consume the match without returning a
        // symbol.
        case 14:
          { 
        }
        case 16:
          { 
        }
        case 17:
          { 
        }
        case 18:
          { 
        }
        case 19:
          { 
        }
        case 20:
          { 
        }
        case 21:
          { 
        }
        case 22:
          { 
        }
        case 23:
          { 
        }
        case 24:
          { 
        }
        case 25:
          { 
          break;
        }
        default:
          // End of input with nothing consumed yields the EOF symbol; setting yy_atEOF makes later
          // calls return EOF at once.
          if (yy_input == YYEOF && yy_startRead == yy_currentPos) {
            yy_atEOF = true;
            return Val(MDialogDataSymbols.EOF);
          } 
          else {
            // Input left over at EOF, or a state with no action, raises an Error rather than a
            // lexical error.
            yy_ScanError(YY_NO_MATCH);
          }
      }
    }
  }


}
