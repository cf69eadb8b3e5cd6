package com.zalralix.api.dialogdata;

import com.zalralix.api.appcall.MAppCall;
import com.zalralix.api.tagparser.dialogspec.MDSDialog;
import com.zalralix.api.tagparser.dialogspec.MEnumTypeList;
import com.zalralix.util.IMParserError;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MLexerSymbol;
import com.zalralix.util.MParserException;
import com.zalralix.util.MParserReader;

import java.io.IOException;
import java.io.Reader;
import java.util.Stack;

import java_cup.runtime.Scanner;
import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public class MDialogDataParser extends lr_parser implements IMParserError {

	/**
	 * Default constructor.
	 */
	public MDialogDataParser() {
		super();
	}

	/**
	 * Constructor which sets the default scanner.
	 */
	public MDialogDataParser(Scanner s) {
		super(s);
	}

	protected static final short _production_table[][] =
			unpackFromStrings(new String[] {
					""
			});
	
	public short[][] production_table() { return _production_table; }

	protected static final short _action_table[][] =
			unpackFromStrings(new String[] {
					""
			});
	
	public short[][] action_table() { return _action_table; }

	protected static final short _reduce_table[][] =
			unpackFromStrings(new String[] {
					""
			});
	
	public short[][] reduce_table() { return _reduce_table; }

	/***********************************************************/
	/* Access to action code:                                  */

	/**
	 * Routine to provide access to action code -- this routine is automatically
	 * generated based on the user specification section of the specification
	 * file provided to CUP.
	 *
	 * @param CUP$MDialogDataParser$act_num Number of the user-specified action
	 *                                      to execute.
	 * @param CUP$MDialogDataParser$parser  Reference to parser context object.
	 * @param CUP$MDialogDataParser$stack   Manipulatable operand stack.
	 * @param CUP$MDialogDataParser$top     Index on stack of top-most element.
	 * @throws Exception If something generated a fatal exception.
	 */
	protected CUP$MDialogDataParser$actions action_obj;
	protected void init_actions() { action_obj = new CUP$MDialogDataParser$actions(this); }
	public Symbol do_action(
			int CUP$MDialogDataParser$act_num, lr_parser CUP$MDialogDataParser$parser,
			Stack CUP$MDialogDataParser$stack,int CUP$MDialogDataParser$top) throws Exception {
		return action_obj.CUP$MDialogDataParser$do_action(
				CUP$MDialogDataParser$act_num, CUP$MDialogDataParser$parser,
				CUP$MDialogDataParser$stack,  CUP$MDialogDataParser$top); }

	/**
	 * Indicates start state.
	 */
	public int start_state() { return 0; }

	/**
	 * Indicates start production.
	 */
	public int start_production() { return 0; }

	/**
	 * <code>EOF</code> Symbol index.
	 */
	public int EOF_sym() { return 0; }

	/**
	 * <code>error</code> Symbol index.
	 */
	public int error_sym() { return 1; }

	private MDialogDataLexer lexer;

	private MParserReader in;

	private int LineNo;

	private MDSDialog DialogSpec;

	private MEnumTypeList enumTypeList;

	private MAppCall appcall;

	@Override
	public void user_init() throws Exception {
		lexer = new MDialogDataLexer(in);	
		action_obj.initializeActionObject(this);
	}

	@Override
	public Symbol scan() throws Exception {
		// Remember the line of the newly scanned symbol for error messages.
		MLexerSymbol lexSym = lexer.yylex();
		LineNo = lexSym.getLineNo();
		return lexSym;
	}

	private MDialogDataParser(Reader in, MDSDialog dialogSpec, MEnumTypeList enumTypeList, MAppCall appcall) {
		this.in = new MParserReader(in);
		this.DialogSpec = dialogSpec;
		this.enumTypeList = enumTypeList;	
		this.appcall = appcall;
	}

	public static MIDialogDataReturn parse(Reader in, MDSDialog dialogSpec, MEnumTypeList enumTypeList, MAppCall appcall) throws IOException, MParserException {
		try {
			MDialogDataParser parser = new MDialogDataParser(in, dialogSpec, enumTypeList, appcall);
			return (MIDialogDataReturn)parser.parse().value;
		} catch (MParserException e) {
			throw e;
		} catch (IOException e) {		
			throw e;
		} catch (Exception e) {
			throw new MInternalError(e);
		}
	}

	public void semError(String s) throws MParserException {
		this.report_fatal_error(s, null);
	}

	MDSDialog getDialogSpec() {
		return DialogSpec;
	}

	MEnumTypeList getEnumTypeList() {
		return enumTypeList;
	}
	
	MAppCall getAppCall() {
		return appcall;
	}

	void setReadingErrorMsgs() {
		this.lexer.setReadingErrorMsgs();
	}

	/** 
	 * Ignore a recoverable syntax error.
	 */ 
	@Override
	public void syntax_error(Symbol cursym) { 
		// Don't cause parsing to terminate!
	}

	/** 
	 * Report a fatal error.
	 */ 
	@Override
	public void unrecovered_syntax_error(Symbol cursym) throws Exception { 
		this.report_fatal_error("Syntax error", cursym); 
	}

	/** 
	 * Report a fatal error by stopping the parse and throwing
	 * an MParserException.
	 */ 
	@Override
	public void report_fatal_error(String message, Object info) throws MParserException { 
		done_parsing();
		throw new MParserException("Dialog data, line " + LineNo + " (or before): " + message + in.getLastLines(LineNo));
	}
}
