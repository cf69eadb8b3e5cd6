/*
 * Turns each grammar reduction made by the MDialogDataParser into a semantic value.
 * CUP$MDialogDataParser$do_action gets a rule number and the parse stack, reads the values of that
 * rule's right-hand-side symbols at fixed offsets below top, builds or completes a reply, message,
 * record or list object, and returns it in a new Symbol that spans the rule. Leaf rules turn
 * tokens into Integers, Longs, Booleans and strings. List rules grow one Vector or MStringList by
 * appending, and record rules check raw field strings against the dialog's upper or lower pane
 * through fields2Record. Outer rules attach locks, notifications, enable lists and dependency data
 * to the reply object before passing it up. The helpers reach the dialog spec, enum types and app
 * call only through ParserObject, which initializeActionObject sets, so that call must come before
 * any reduction that uses them; reduction 0 ends the parse with done_parsing.
 */
package com.zalralix.api.dialogdata;

import com.zalralix.api.appcall.MAppCall;
import com.zalralix.api.dialogdata.datavalue.MDataValueFormatException;
import com.zalralix.api.dialogdata.datavalue.MDataValueList;
import com.zalralix.api.dialogdata.datavalue.MRealDataValue;
import com.zalralix.api.dialogdata.datavalue.MStringDataValue;
import com.zalralix.api.tagparser.dialogspec.MDSDialog;
import com.zalralix.api.tagparser.dialogspec.MDSFieldOrVariable;
import com.zalralix.api.tagparser.dialogspec.MDSPaneSpec;
import com.zalralix.api.tagparser.dialogspec.MEnumFieldTypeTagValue;
import com.zalralix.api.tagparser.dialogspec.MEnumTypeList;
import com.zalralix.api.tagparser.dialogspec.MFieldTypeTagValue;
import com.zalralix.client.local.MText;
import com.zalralix.util.MParserException;
import com.zalralix.util.MStringList;

import java.util.Iterator;
import java.util.Vector;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * Holds the semantic actions for one MDialogDataParser. Besides the stack slots of the rule being
 * reduced, the actions read only what the owning parser exposes: the dialog spec, the enum type
 * list and the app call. Values therefore flow strictly bottom-up. An object built at a lower
 * level, such as a reply or a list, is usually completed in place by the rules above it rather
 * than copied, so the same instance travels up the stack.
 */
class CUP$MDialogDataParser$actions {

	/**
	 * The owning parser, held as the lr_parser passed to initializeActionObject. Every helper
	 * below dereferences it, so it must be set before the first reduction that reaches semError,
	 * getDialogSpec, getEnumTypeList, getAppCall or setReadingErrorMsgs. The cast in
	 * initializeActionObject means it can only hold an MDialogDataParser.
	 */
	private MDialogDataParser ParserObject;
	/**
	 * Protocol version that reduction 3 compares with the number the server sends. Any other
	 * value, for example 1 or 3, is passed to semError with both numbers in the message. It is a
	 * per-instance field, so each action object checks against 2 unless it is changed before the
	 * version rule is reduced.
	 */
	private int acceptedVersion = 2;

	/**
	 * Binds this action object to the parser that drives it. The lr_parser is cast to
	 * MDialogDataParser, so passing any other parser type fails here with a ClassCastException
	 * rather than later inside an action.
	 */
	void initializeActionObject(lr_parser lrParser) {
		ParserObject = (MDialogDataParser)lrParser;
	}

	/**
	 * Every semantic check in this class ends here. The message text that the caller builds, with
	 * dialog names, counts or the offending literal, is what the owning parser receives. How the
	 * error is then raised is up to that parser's semError, declared to throw MParserException.
	 */
	private void semError(String message)
		throws MParserException
	{
		ParserObject.semError(message);
	}

	/**
	 * Dialog spec of the owning parser. fields2Record reads pane specs from it to validate each
	 * record, and reduction 8 reads its layout name enum type from it.
	 */
	private MDSDialog getDialogSpec()
	{
		return ParserObject.getDialogSpec();
	}

	/**
	 * Enum type list of the owning parser. Reduction 6 looks up an enum type in it by identifier,
	 * so literal lists sent by the server update the type registered under that identifier.
	 */
	private MEnumTypeList getEnumTypeList()
	{
		return ParserObject.getEnumTypeList();
	}

	/**
	 * App call of the owning parser, with package visibility. Reductions use it for the MText that
	 * field parsing and real-number parsing need, and reduction 10 passes it into each Proper lock
	 * it builds.
	 */
	MAppCall getAppCall()
	{
		return ParserObject.getAppCall();
	}

	/**
	 * Forwards to the owning parser through ParserObject. Like the other helpers, it depends on
	 * initializeActionObject having run first.
	 */
	private void setReadingErrorMsgs()
	{
		ParserObject.setReadingErrorMsgs();
	}

	//# Actions

	private String upperness2Text(boolean upper)
	{
		// Suffix used in error messages so that a count or format error names the pane. For a
		// lower-pane error in a dialog named Orders, the message reads "Too few fields (2) for
		// dialog Orders (lower pane); expected 3 fields".
		return (upper ? " (upper pane)" : " (lower pane)");
	}

	/**
	 * Converts the raw field strings of one record into an MDDServer.MRecord. When upper is true
	 * it checks them against pane 0 of the dialog spec, otherwise against pane 1. The number of
	 * strings must equal the pane's field-or-variable count exactly. String i is parsed with the
	 * type of field i, so the data value list keeps the pane's field order. Within this private
	 * method's class, reductions 120 and 137 are the callers, one for each pane.
	 */
	private MDDServer.MRecord fields2Record(MStringList fieldStrings, boolean upper)
		throws MParserException
	{
		MDSDialog es = getDialogSpec();
		String dialogName = es.getName();
		int paneCount = es.getPaneSpecCount();
		// A dialog without panes cannot hold any record, so this is checked before either pane
		// index is used.
		if(paneCount < 1) {
			semError("No panes in dialog '"+dialogName+"'");
		}
		MDSPaneSpec ps;
		if(upper) {
			ps = es.getPaneSpec(0);
		} else {
			// The lower pane is pane index 1, so a one-pane dialog can supply only upper records.
			// A lower record sent for it is reported here, with the dialog name in the message.
			if(paneCount < 2) {
				semError("Unable to access lower pane in dialog '"+dialogName+"' -- there is only 1 pane");
			}
			ps = es.getPaneSpec(1);
		}
		int nOfFields = fieldStrings.size();
		int expectedNOfFields = ps.getFieldOrVariableCount();
		// Both directions of mismatch are errors. If the pane has 3 fields, 4 strings give "Too
		// many fields (4) ... only 3 fields allowed" and 2 strings give "Too few fields (2) ...
		// expected 3 fields". Only an exact count lets the loop below pair string i with field i.
		if(nOfFields > expectedNOfFields) {
			semError("Too many fields ("+nOfFields+") for dialog "+dialogName+upperness2Text(upper)+"; only "+expectedNOfFields+" fields allowed");
		} else if (nOfFields < expectedNOfFields) {
			semError("Too few fields ("+nOfFields+") for dialog "+dialogName+upperness2Text(upper)+"; expected "+expectedNOfFields+" fields");
		}
		MDataValueList dataValueList = new MDataValueList();
		// Walks the field positions in input order. The loop bound is the number of strings, which
		// the checks above tie to the pane's field count, so getFieldOrVariable(fieldNo) is asked
		// only for positions the pane defines.
		for(int fieldNo = 0; fieldNo < nOfFields; fieldNo++) {
			MDSFieldOrVariable fv = ps.getFieldOrVariable(fieldNo);
			MFieldTypeTagValue fieldType = fv.getType();
			try {
				// The MText is fetched from the app call for every field. The field type's
				// parseAppCallString receives it together with the raw string, so the parsed value
				// comes from both the field's declared type and that text object.
				MText text = getAppCall().getMText();
				dataValueList.add(fieldType.parseAppCallString(fieldStrings.get(fieldNo), text));
			} catch (MDataValueFormatException e) {
				// A string that its field type rejects is reported again with the field's name,
				// the dialog name and the pane, followed on a new line by the format exception's
				// own message. The user therefore sees which field of the record was malformed and
				// why.
				semError("Field "+fv.getName()+" in dialog "+dialogName+upperness2Text(upper)+":\n"+e.getMessage());
			}
		}
		// The record wraps the data value list in pane field order. This is the value that
		// reductions 120 and 137 put on the stack for rules that expect a record.
		return new MDDServer.MRecord(dataValueList);
	}


	//# CONSTRUCTOR

	CUP$MDialogDataParser$actions(MDialogDataParser owner)
	{
		// Stores the owning parser in the final parser field. The helpers above read ParserObject
		// instead, and only initializeActionObject sets that field.
		parser = owner;
	}

	//# ACTION CODE

	private final MDialogDataParser parser;

	// WARNING: Note that all action methods return the Symbol READY for use in the "rhs.."
  /** Method with the actual generated action code. */
  public final java_cup.runtime.Symbol CUP$MDialogDataParser$do_action(
    int                        CUP$MDialogDataParser$act_num,
    java_cup.runtime.lr_parser CUP$MDialogDataParser$parser,
    java.util.Stack            CUP$MDialogDataParser$stack,
    int                        CUP$MDialogDataParser$top)
    throws java.lang.Exception {
    /* Symbol object for return from actions */
    java_cup.runtime.Symbol CUP$MDialogDataParser$result;
    /* select the action based on the action number */
    switch (CUP$MDialogDataParser$act_num)  {

      // The parse stack holds one Symbol per grammar symbol. top is the index of the rightmost
      // right-hand-side symbol, so top-0 is the last symbol of the rule and top-(n-1) the first of
      // an n-symbol rule. Every result Symbol takes its left position from that first symbol and
      // its right position from top-0. Its first argument is the left-hand-side nonterminal
      // number, which must match the generated parse tables. In the locals, xleft holds a
      // symbol's left position and xright its right position. This case is the accepting
      // rule: it passes up the value at top-1, the symbol before the last.
      case 0:
        {
          MIDialogDataReturn RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MIDialogDataReturn content = (MIDialogDataReturn)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;

          RESULT = content;

          CUP$MDialogDataParser$result = new Symbol(0, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);

          // done_parsing tells the lr_parser to stop after this reduction returns. The Symbol
          // carrying the MIDialogDataReturn is then the parse result, and no more input is read.
          CUP$MDialogDataParser$parser.done_parsing();
          return CUP$MDialogDataParser$result;
        }

      case 1:
        {
          // Completes a reply from the server. The rule spans five symbols, since its left
          // position comes from top-4, and only the last two values are read: a lock at top-1 and
          // the reply at top-0. setLock stores the lock on the same reply object that is passed
          // up. The reply that reduction 0 receives therefore already carries it, whether that
          // lock is the shared empty one from reduction 9 or a Proper lock from reduction 10.
          MDDFromServer RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDInternalToServer.MLock content = (MDDInternalToServer.MLock)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int severalleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int severalright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer several = (MDDFromServer)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = several;
          // The lock is attached after RESULT is set, but both refer to the same object, so the
          // returned Symbol still holds the reply with its lock set.
          several.setLock(content);

          CUP$MDialogDataParser$result = new Symbol(0, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 2:
        {
          // Callback from server to client. The rule spans five symbols, with the left position
          // from top-4. The callback object sits at top-2 and the server id string at top-0;
          // top-1, top-3 and top-4 are not read. The id is set on the callback in place, so the
          // value that reaches reduction 0 already knows which server it came from.
          MCallbackToClient RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          MCallbackToClient content = (MCallbackToClient)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int serverIdleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int serverIdright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String serverId = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = content;
          content.setServerId(serverId);

          CUP$MDialogDataParser$result = new Symbol(0, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 3:
        {
          // Version check in a two-symbol rule whose second symbol is the version as an Integer.
          // The result value stays null because only the check matters. With acceptedVersion at 2,
          // a server sending 3 produces "Wrong version of dialog data from server: 3; only version
          // 2 is accepted".
          MDDFromServer RESULT = null;
          int versionNoleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int versionNoright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Integer versionNo = (Integer)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					if(versionNo.intValue() != acceptedVersion) {
						semError("Wrong version of dialog data from server: "+versionNo.intValue()+"; only version "+acceptedVersion+" is accepted");
					}
          CUP$MDialogDataParser$result = new Symbol(1, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 4:
        {
          // Empty alternative of nonterminal 2. No symbols belong to it, so both positions of the
          // Symbol come from the right edge of whatever is currently on top of the stack. That
          // gives a zero-width span at the point where the omitted part would have been. It has no
          // value and no side effect.
          Object RESULT = null;

          CUP$MDialogDataParser$result = new Symbol(2, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 5:
        {
          // Non-empty alternative of nonterminal 2, two symbols long, spanning top-1 to top-0. It
          // carries no value, so the rules above use it only for its place in the input.
          Object RESULT = null;

          CUP$MDialogDataParser$result = new Symbol(2, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 6:
        {
          // Updates an enum type with a literal list sent by the server. The rule spans four
          // symbols: the enum identifier at top-2, a Long at top-1 and the collected literal
          // Vector at top-0, with the first symbol unread. The Vector is copied in order into an
          // MStringList sized to it, because updateLiterals takes that type together with the
          // number. For literals a, b, c the list passed is [a, b, c].
          Object RESULT = null;
          int idleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int idright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          String id = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int numberleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int numberright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Long number = (Long)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int literalsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int literalsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Vector literals = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					// The enum type is looked up by the identifier read from the input, so the
					// update lands on whichever type the enum type list holds under that name.
					MEnumFieldTypeTagValue enumType = getEnumTypeList().getEnumType(id);
					MStringList literalsStringList = new MStringList(literals.size());
					Iterator literalsIt = literals.iterator();
					while(literalsIt.hasNext()) {
						String literal = (String)literalsIt.next();
						literalsStringList.add(literal);
					}
					// The Long is passed on unchanged, together with the copied literal list. The
					// Vector from reductions 11 and 12 is not handed over itself.
					enumType.updateLiterals(number,literalsStringList);

          CUP$MDialogDataParser$result = new Symbol(3, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 7:
        {
          Object RESULT = null;

          // Empty alternative of nonterminal 4. It gives a zero-width span at the right edge of
          // the current top symbol and has no value, so this part of the input may be omitted
          // entirely.
          CUP$MDialogDataParser$result = new Symbol(4, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 8:
        {
          // Updates the dialog's layout name enum type. The rule has two symbols, with the literal
          // Vector at top-0. The strings are copied in order into an MStringList and passed to the
          // one-argument updateLiterals. Unlike reduction 6, no number accompanies them and no
          // identifier selects the type: the dialog spec supplies it.
          Object RESULT = null;
          int literalsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int literalsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Vector literals = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					MEnumFieldTypeTagValue layoutNameTypeEnum = getDialogSpec().getLayoutNameTypeEnum();
					MStringList literalsStringList = new MStringList(literals.size());
					Iterator literalsIt = literals.iterator();
					while(literalsIt.hasNext()) {
						String literal = (String)literalsIt.next();
						literalsStringList.add(literal);
					}
					layoutNameTypeEnum.updateLiterals(literalsStringList);

          CUP$MDialogDataParser$result = new Symbol(4, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 9:
        {
          // No lock was sent. The empty alternative yields the shared MLock.EMPTY constant instead
          // of leaving RESULT null, so setLock in reduction 1 is always given an object.
          MDDInternalToServer.MLock RESULT = null;

          RESULT = MDDInternalToServer.MLock.EMPTY;

          CUP$MDialogDataParser$result = new Symbol(5, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 10:
        {
          // A lock was sent. The rule has two symbols, with the quoted string at top-0, and a new
          // Proper lock pairs that string with the current app call. Each reduction creates its
          // own lock object.
          MDDInternalToServer.MLock RESULT = null;
          int qstringleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int qstringright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String qstring = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = new MDDInternalToServer.MLock.Proper(getAppCall(), qstring);

          CUP$MDialogDataParser$result = new Symbol(5, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 11:
        {
          // Starts a literal list. This empty rule creates a fresh Vector, and reduction 12
          // appends to that same object, so each literal list in the input gets its own Vector
          // with elements in input order.
          Vector RESULT =null;

          RESULT = new Vector();

          CUP$MDialogDataParser$result = new Symbol(6, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 12:
        {
          // Left-recursive append. The list so far is at top-1 and the new quoted string at top-0.
          // The Vector is changed and passed up again instead of copied. For the input "x" "y",
          // reduction 11 gives [], this rule then gives [x], then [x, y].
          Vector RESULT =null;
          int literalsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int literalsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Vector literals = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int tokenQStringleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int tokenQStringright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String tokenQString = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = literals;
					literals.addElement(tokenQString);

          CUP$MDialogDataParser$result = new Symbol(6, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 13:
        {
          // Normal reply with notifications. The rule has three symbols: the notification Vector
          // at top-1 and the reply at top-0, while top-2 is not read. The Vector is wrapped in a
          // NotificationMessages object and set on the reply, which is then passed up as the
          // result.
          MDDFromServer RESULT = null;
          int notificationsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int notificationsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Vector notifications = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int severalleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int severalright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MReply several = (MDDFromServer.MReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= several;
					several.setMessages(new MDDFromServer.NotificationMessages(notifications));

          CUP$MDialogDataParser$result = new Symbol(7, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 14:
        {
          // Cancelled script. The notifications at top-1 are wrapped in NotificationMessages,
          // those go into an MScriptCanceledException, and that goes into a new MCanceledReply.
          // Nothing at top-0 is read, so the cancelled reply carries only the notifications, and
          // an empty list still produces an exception object.
          MDDFromServer RESULT = null;
          int notificationsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int notificationsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Vector notifications = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;

					MDDFromServer.NotificationMessages notifs = new MDDFromServer.NotificationMessages(notifications);
					RESULT= new MDDFromServer.MCanceledReply(new MDDFromServer.MScriptCanceledException(notifs));

          CUP$MDialogDataParser$result = new Symbol(7, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 15:
        {
          // Error reply. A reply exception, such as those built by reductions 96 to 104, sits at
          // top-0 and the notifications at top-1. A new MErrorReply wraps the exception and then
          // receives the notifications, in the same order of steps that reduction 13 uses for a
          // normal reply.
          MDDFromServer RESULT = null;
          int notificationsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int notificationsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Vector notifications = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int severalleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int severalright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MReplyException excMessageException = (MDDFromServer.MReplyException)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					MDDFromServer.MErrorReply errorReply = new MDDFromServer.MErrorReply(excMessageException);
					RESULT= errorReply;
					errorReply.setMessages(new MDDFromServer.NotificationMessages(notifications));

          CUP$MDialogDataParser$result = new Symbol(7, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 16:
        {
          // Completes a card reply. The rule spans six symbols, with the left position from top-5.
          // The upper enable list is at top-4, the lower at top-3, the card reply at top-2 and the
          // dependency information at top-0; top-5 and top-1 are not read. The reply is filled in
          // place: the upper list goes to setEnableList, the lower list to setServerEnableList,
          // then the dependency data is set. These are M1EnableList values, the four-flag kind
          // built in reduction 79.
          MDDFromServer RESULT = null;
          int enableListUpperleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).left;
          int enableListUpperright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).right;
          MDDServer.M1EnableList enableListUpper = (MDDServer.M1EnableList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).value;
          int enableListLowerleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left;
          int enableListLowerright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).right;
          MDDServer.M1EnableList enableListLower = (MDDServer.M1EnableList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).value;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          MDDFromServer.MCardReply reply = (MDDFromServer.MCardReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int dependencyInformationleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int dependencyInformationright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MDependencyInformation dependencyInformation = (MDDFromServer.MDependencyInformation)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= reply;
					reply.setEnableList(enableListUpper);
					reply.setServerEnableList(enableListLower);
					reply.setDependencyInformation(dependencyInformation);

          CUP$MDialogDataParser$result = new Symbol(8, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 17:
        {
          // Same six-symbol shape as reduction 16, but for a card table reply. Both enable lists
          // are M2EnableList values, the eight-flag kind built in reduction 80. The reply object
          // is completed in place and returned under nonterminal 8, like every reply of reductions
          // 16 to 22.
          MDDFromServer RESULT = null;
          int enableListUpperleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).left;
          int enableListUpperright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).right;
          MDDServer.M2EnableList enableListUpper = (MDDServer.M2EnableList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).value;
          int enableListLowerleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left;
          int enableListLowerright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).right;
          MDDServer.M2EnableList enableListLower = (MDDServer.M2EnableList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).value;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          MDDFromServer.MCardTableReply reply = (MDDFromServer.MCardTableReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int dependencyInformationleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int dependencyInformationright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MDependencyInformation dependencyInformation = (MDDFromServer.MDependencyInformation)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= reply;
					reply.setEnableList(enableListUpper);
					reply.setServerEnableList(enableListLower);
					reply.setDependencyInformation(dependencyInformation);

          CUP$MDialogDataParser$result = new Symbol(8, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 18:
        {
          // Same action as reduction 17 under a different rule number. The parse tables decide
          // which rule matched. Both fill an MCardTableReply with two M2EnableList values and
          // dependency information, so code above cannot tell the two alternatives apart.
          MDDFromServer RESULT = null;
          int enableListUpperleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).left;
          int enableListUpperright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).right;
          MDDServer.M2EnableList enableListUpper = (MDDServer.M2EnableList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).value;
          int enableListLowerleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left;
          int enableListLowerright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).right;
          MDDServer.M2EnableList enableListLower = (MDDServer.M2EnableList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).value;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          MDDFromServer.MCardTableReply reply = (MDDFromServer.MCardTableReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int dependencyInformationleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int dependencyInformationright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MDependencyInformation dependencyInformation = (MDDFromServer.MDependencyInformation)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= reply;
					reply.setEnableList(enableListUpper);
					reply.setServerEnableList(enableListLower);
					reply.setDependencyInformation(dependencyInformation);

          CUP$MDialogDataParser$result = new Symbol(8, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 19:
        {
          // A third rule with the same action as reductions 17 and 18: upper and lower eight-flag
          // lists, then dependency information, on the MCardTableReply found at top-2.
          MDDFromServer RESULT = null;
          int enableListUpperleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).left;
          int enableListUpperright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).right;
          MDDServer.M2EnableList enableListUpper = (MDDServer.M2EnableList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).value;
          int enableListLowerleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left;
          int enableListLowerright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).right;
          MDDServer.M2EnableList enableListLower = (MDDServer.M2EnableList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).value;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          MDDFromServer.MCardTableReply reply = (MDDFromServer.MCardTableReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int dependencyInformationleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int dependencyInformationright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MDependencyInformation dependencyInformation = (MDDFromServer.MDependencyInformation)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= reply;
					reply.setEnableList(enableListUpper);
					reply.setServerEnableList(enableListLower);
					reply.setDependencyInformation(dependencyInformation);

          CUP$MDialogDataParser$result = new Symbol(8, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 20:
        {
          // Completes a parameter reply. The rule spans four symbols, with the left position from
          // top-3, the reply at top-2 and dependency information at top-0. No enable lists are
          // read for parameter replies, so only setDependencyInformation is called before the
          // reply goes up.
          MDDFromServer RESULT = null;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          MDDFromServer.MParameterReply reply = (MDDFromServer.MParameterReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int dependencyInformationleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int dependencyInformationright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MDependencyInformation dependencyInformation = (MDDFromServer.MDependencyInformation)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= reply;
					reply.setDependencyInformation(dependencyInformation);

          CUP$MDialogDataParser$result = new Symbol(8, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 21:
        {
          // Same action as reduction 20 for another alternative of nonterminal 8. The parameter
          // reply at top-2 receives only the dependency information from top-0.
          MDDFromServer RESULT = null;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          MDDFromServer.MParameterReply reply = (MDDFromServer.MParameterReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int dependencyInformationleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int dependencyInformationright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MDependencyInformation dependencyInformation = (MDDFromServer.MDependencyInformation)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= reply;
					reply.setDependencyInformation(dependencyInformation);

          CUP$MDialogDataParser$result = new Symbol(8, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 22:
        {
          // Undefined reply variant of reduction 20, with the same four-symbol shape. An
          // MUndefinedReply, such as the spec file reply from reduction 78, receives only the
          // dependency information.
          MDDFromServer RESULT = null;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          MDDFromServer.MUndefinedReply reply = (MDDFromServer.MUndefinedReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int dependencyInformationleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int dependencyInformationright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MDependencyInformation dependencyInformation = (MDDFromServer.MDependencyInformation)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= reply;
					reply.setDependencyInformation(dependencyInformation);

          CUP$MDialogDataParser$result = new Symbol(8, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 23:
        {
          // Pass-through: the value at top-0 becomes nonterminal 54 with the same span and no
          // change. This lets an empty dependency block stand wherever general dependency
          // information is expected.
          MDDFromServer.MDependencyInformation RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MCEmptyDependencyInformation content = (MDDFromServer.MCEmptyDependencyInformation)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = content;

          CUP$MDialogDataParser$result = new Symbol(54, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 24:
        {
          // The same pass-through for the non-empty form built in reduction 26, so reductions 16
          // to 22 accept either kind through nonterminal 54.
          MDDFromServer.MDependencyInformation RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MCNonEmptyDependencyInformation content = (MDDFromServer.MCNonEmptyDependencyInformation)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = content;

          CUP$MDialogDataParser$result = new Symbol(54, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 25:
        {
          // Empty rule for dependency information. When the server sends none, a new
          // MCEmptyDependencyInformation is still created, so setDependencyInformation is given an
          // object rather than null.
          MDDFromServer.MCEmptyDependencyInformation RESULT = null;

          RESULT = new MDDFromServer.MCEmptyDependencyInformation();

          CUP$MDialogDataParser$result = new Symbol(55, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 26:
        {
          // Non-empty dependency information. The rule spans four symbols, with string lists at
          // top-2 and top-0. The first list is recorded as objects read and the second as objects
          // changed. Then addDatabaseVersion and addDialogVersion are called; they get no input
          // from the parsed symbols, so anything they add comes from outside the stack.
          MDDFromServer.MCNonEmptyDependencyInformation RESULT = null;
          int objectsReadleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int objectsReadright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          MStringList objectsRead = (MStringList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int objectsChangedleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int objectsChangedright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MStringList objectsChanged = (MStringList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= new MDDFromServer.MCNonEmptyDependencyInformation();
					RESULT.addObjectsRead(objectsRead);
					RESULT.addObjectsChanged(objectsChanged);
					RESULT.addDatabaseVersion();
					RESULT.addDialogVersion();

          CUP$MDialogDataParser$result = new Symbol(56, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 27:
        {
          // Passes the MStringList at top-0 up unchanged as nonterminal 57, keeping the span of
          // its single symbol.
          MStringList RESULT = null;
          int objectsReadleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int objectsReadright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MStringList objectsRead = (MStringList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = objectsRead;

          CUP$MDialogDataParser$result = new Symbol(57, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 28:
        {
          // The same unchanged pass-through, but as nonterminal 58. The separate nonterminal
          // number gives this list its own place in the grammar even though the action matches
          // reduction 27.
          MStringList RESULT = null;
          int objectsReadleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int objectsReadright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MStringList objectsRead = (MStringList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = objectsRead;

          CUP$MDialogDataParser$result = new Symbol(58, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 29:
        {
          // A navigation reply for a card dialog arrives already built, and this alternative only
          // lifts it into nonterminal 9 with the same span.
          MDDFromServer.MCardReply RESULT = null;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MCardReply.MNavigationReply reply = (MDDFromServer.MCardReply.MNavigationReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = reply;

          CUP$MDialogDataParser$result = new Symbol(9, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 30:
        {
          // The rule has two symbols: an unread first symbol and a record at top-0 built by
          // fields2Record. The record becomes the content of a new MInitializeReply, so the pane
          // check has already passed before the reply exists.
          MDDFromServer.MCardReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MInitializeReply(rec);

          CUP$MDialogDataParser$result = new Symbol(9, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 31:
        {
          // Same two-symbol shape as reduction 30, but the record goes into an MInitializeNewReply
          // instead.
          MDDFromServer.MCardReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MInitializeNewReply(rec);

          CUP$MDialogDataParser$result = new Symbol(9, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 32:
        {
          // A change reply built by one of reductions 34 to 41 is lifted unchanged into
          // nonterminal 9.
          MDDFromServer.MCardReply RESULT = null;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MCardReply.MChangeReply reply = (MDDFromServer.MCardReply.MChangeReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = reply;

          CUP$MDialogDataParser$result = new Symbol(9, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 33:
        {
          // A close carries no data. This single-symbol rule spans just top-0 and yields a fresh
          // MCloseReply each time.
          MDDFromServer.MCardReply RESULT = null;

					RESULT= new MDDFromServer.MCardReply.MCloseReply();

          CUP$MDialogDataParser$result = new Symbol(9, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 34:
        {
          // Reductions 34 to 41 share one shape: a two-symbol rule whose second symbol is a
          // record. The record is wrapped in the reply class for the operation that matched, and
          // every result is nonterminal 10. Here the record goes into an MGetOpenReply.
          MDDFromServer.MCardReply.MChangeReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MGetOpenReply(rec);

          CUP$MDialogDataParser$result = new Symbol(10, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 35:
        {
          // Same shape as reduction 34. The record at top-0 goes into an MGetNavigateReply.
          MDDFromServer.MCardReply.MChangeReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MGetNavigateReply(rec);

          CUP$MDialogDataParser$result = new Symbol(10, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 36:
        {
          // Same shape as reduction 34. The record goes into an MGetFirstReply.
          MDDFromServer.MCardReply.MChangeReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MGetFirstReply(rec);

          CUP$MDialogDataParser$result = new Symbol(10, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 37:
        {
          // Same shape as reduction 34. The record goes into an MGetPreviousReply.
          MDDFromServer.MCardReply.MChangeReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MGetPreviousReply(rec);

          CUP$MDialogDataParser$result = new Symbol(10, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 38:
        {
          // Same shape as reduction 34. The record goes into an MGetNextReply.
          MDDFromServer.MCardReply.MChangeReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MGetNextReply(rec);

          CUP$MDialogDataParser$result = new Symbol(10, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 39:
        {
          // Same shape as reduction 34. The record goes into an MGetLastReply.
          MDDFromServer.MCardReply.MChangeReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MGetLastReply(rec);

          CUP$MDialogDataParser$result = new Symbol(10, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 40:
        {
          // Same shape as reduction 34. The record goes into an MDeleteReply.
          MDDFromServer.MCardReply.MChangeReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MDeleteReply(rec);

          CUP$MDialogDataParser$result = new Symbol(10, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 41:
        {
          // Same shape as reduction 34. The record goes into an MPutReply, the last of the change
          // replies for card dialogs.
          MDDFromServer.MCardReply.MChangeReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MPutReply(rec);

          CUP$MDialogDataParser$result = new Symbol(10, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 42:
        {
          // Reductions 42 to 44 wrap an optional record rather than a record. It may be
          // MOptRecord.NONE, as from reduction 112, or a record holder, as from reductions 113 and
          // 114, so these replies can arrive with or without data. This one builds an
          // MUpdateReply.
          MDDFromServer.MCardReply.MUpdateReply RESULT = null;
          int optRecordleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int optRecordright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptRecord optRecord = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MUpdateReply(optRecord);

          CUP$MDialogDataParser$result = new Symbol(11, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 43:
        {
          // Same optional-record shape as reduction 42, producing an MActionReply.
          MDDFromServer.MCardReply.MActionReply RESULT = null;
          int optRecordleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int optRecordright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptRecord optRecord = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MActionReply(optRecord);

          CUP$MDialogDataParser$result = new Symbol(11, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 44:
        {
          // Same optional-record shape as reduction 42, producing an MPrintThisReply.
          MDDFromServer.MCardReply.MPrintThisReply RESULT = null;
          int optRecordleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int optRecordright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptRecord optRecord = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardReply.MPrintThisReply(optRecord);

          CUP$MDialogDataParser$result = new Symbol(11, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 45:
        {
          // A navigation reply for the upper pane of a card table is lifted unchanged into
          // nonterminal 12.
          MDDFromServer.MCardTableReply RESULT = null;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MCardTableReply.MNavigationUpperReply reply = (MDDFromServer.MCardTableReply.MNavigationUpperReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = reply;

          CUP$MDialogDataParser$result = new Symbol(12, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 46:
        {
          // Two-symbol rule with the upper record at top-0, wrapped in an MInitializeUpperReply
          // for a card table dialog.
          MDDFromServer.MCardTableReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MInitializeUpperReply(rec);

          CUP$MDialogDataParser$result = new Symbol(12, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 47:
        {
          // Same shape as reduction 46; the record goes into an MInitializeUpperNewReply.
          MDDFromServer.MCardTableReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MInitializeUpperNewReply(rec);

          CUP$MDialogDataParser$result = new Symbol(12, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 48:
        {
          // An upper-pane change reply built by one of reductions 54 to 61 is lifted unchanged
          // into nonterminal 12.
          MDDFromServer.MCardTableReply RESULT = null;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MCardTableReply.MChangeUpperReply reply = (MDDFromServer.MCardTableReply.MChangeUpperReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = reply;

          CUP$MDialogDataParser$result = new Symbol(12, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 49:
        {
          // Two-symbol rule with a record at top-0 that initializes a lower-pane row for an
          // insert, wrapped in an MInitializeLowerInsertReply.
          MDDFromServer.MCardTableReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MInitializeLowerInsertReply(rec);

          CUP$MDialogDataParser$result = new Symbol(12, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 50:
        {
          // Same shape as reduction 49; the record goes into an MInitializeLowerInsertAfterReply.
          MDDFromServer.MCardTableReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MInitializeLowerInsertAfterReply(rec);

          CUP$MDialogDataParser$result = new Symbol(12, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 51:
        {
          // Same shape as reduction 49; the record goes into an MInitializeLowerAddReply.
          MDDFromServer.MCardTableReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MInitializeLowerAddReply(rec);

          CUP$MDialogDataParser$result = new Symbol(12, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 52:
        {
          // A lower-pane change reply, such as those from reductions 66 to 71, is lifted unchanged
          // into nonterminal 12.
          MDDFromServer.MCardTableReply RESULT = null;
          int replyleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int replyright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MCardTableReply.MChangeLowerReply reply = (MDDFromServer.MCardTableReply.MChangeLowerReply)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = reply;

          CUP$MDialogDataParser$result = new Symbol(12, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 53:
        {
          // A table dialog close carries no data. The single-symbol rule yields a fresh card table
          // MCloseReply.
          MDDFromServer.MCardTableReply RESULT = null;

					RESULT= new MDDFromServer.MCardTableReply.MCloseReply();

          CUP$MDialogDataParser$result = new Symbol(12, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 54:
        {
          // Upper-pane changes of a card table have a three-symbol rule. The upper record is at
          // top-1 and a record list at top-0, with the first symbol unread, and both go into the
          // reply. Reductions 54 to 61 differ only in the reply class; here it is
          // MGetUpperOpenReply.
          MDDFromServer.MCardTableReply.MChangeUpperReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList records = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MGetUpperOpenReply(rec, records);

          CUP$MDialogDataParser$result = new Symbol(14, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 55:
        {
          // Same shape as reduction 54; the record and list go into an MGetUpperNavigateReply.
          MDDFromServer.MCardTableReply.MChangeUpperReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList records = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MGetUpperNavigateReply(rec, records);

          CUP$MDialogDataParser$result = new Symbol(14, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 56:
        {
          // Same shape as reduction 54; the record and list go into an MGetFirstUpperReply.
          MDDFromServer.MCardTableReply.MChangeUpperReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList records = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MGetFirstUpperReply(rec, records);

          CUP$MDialogDataParser$result = new Symbol(14, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 57:
        {
          // Same shape as reduction 54; the record and list go into an MGetPreviousUpperReply.
          MDDFromServer.MCardTableReply.MChangeUpperReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList records = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MGetPreviousUpperReply(rec, records);

          CUP$MDialogDataParser$result = new Symbol(14, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 58:
        {
          // Same shape as reduction 54; the record and list go into an MGetNextUpperReply.
          MDDFromServer.MCardTableReply.MChangeUpperReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList records = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MGetNextUpperReply(rec, records);

          CUP$MDialogDataParser$result = new Symbol(14, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 59:
        {
          // Same shape as reduction 54; the record and list go into an MGetLastUpperReply.
          MDDFromServer.MCardTableReply.MChangeUpperReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList records = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MGetLastUpperReply(rec, records);

          CUP$MDialogDataParser$result = new Symbol(14, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 60:
        {
          // Same shape as reduction 54; the record and list go into an MDeleteUpperReply.
          MDDFromServer.MCardTableReply.MChangeUpperReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList records = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MDeleteUpperReply(rec, records);

          CUP$MDialogDataParser$result = new Symbol(14, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 61:
        {
          // Same shape as reduction 54; the record and list go into an MPutUpperReply.
          MDDFromServer.MCardTableReply.MChangeUpperReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList records = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MPutUpperReply(rec, records);

          CUP$MDialogDataParser$result = new Symbol(14, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 62:
        {
          // Three-symbol rule with an optional record at top-1 and an optional all-records value
          // at top-0. Either one may be a NONE constant, from reduction 112 or 128, so an update
          // can report neither, one or both parts. Both are handed to a new MUpdateUpperReply.
          MDDFromServer.MCardTableReply.MUpdateUpperReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptAllRecords recs = (MDDFromServer.MOptAllRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MUpdateUpperReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(15, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 63:
        {
          // Same optional record and optional all-records pair as reduction 62, wrapped in an
          // MDeleteLowerReply.
          MDDFromServer.MCardTableReply.MDeleteLowerReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptAllRecords recs = (MDDFromServer.MOptAllRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MDeleteLowerReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(15, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 64:
        {
          // Like reduction 62, except that the second value is an MOptRecords, which may be
          // MOptRecords.NONE from reduction 130. An action reply for a table can therefore carry a
          // current record, all records, or current and ancestor records.
          MDDFromServer.MCardTableReply.MActionReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptRecords recs = (MDDFromServer.MOptRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MActionReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(15, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 65:
        {
          // Same pair as reduction 62, wrapped in a card table MPrintThisReply.
          MDDFromServer.MCardTableReply.MPrintThisReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptAllRecords recs = (MDDFromServer.MOptAllRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MPrintThisReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(15, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 66:
        {
          // Reductions 66 to 71 pair an optional record at top-1 with an MUpdatedRecords value at
          // top-0 in a three-symbol rule, and differ only in the reply class. Here it is an
          // MPutLowerReply.
          MDDFromServer.MCardTableReply.MPutLowerReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MUpdatedRecords recs = (MDDFromServer.MUpdatedRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MPutLowerReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(16, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 67:
        {
          // Same shape as reduction 66; the values go into an MPutLowerAllReply.
          MDDFromServer.MCardTableReply.MPutLowerAllReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MUpdatedRecords recs = (MDDFromServer.MUpdatedRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MPutLowerAllReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(16, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 68:
        {
          // Same shape as reduction 66; the values go into an MUpdateLowerReply.
          MDDFromServer.MCardTableReply.MUpdateLowerReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MUpdatedRecords recs = (MDDFromServer.MUpdatedRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MUpdateLowerReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(16, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 69:
        {
          // Same shape as reduction 66; the values go into an MMoveLowerBeforeReply.
          MDDFromServer.MCardTableReply.MMoveLowerBeforeReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MUpdatedRecords recs = (MDDFromServer.MUpdatedRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MMoveLowerBeforeReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(16, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 70:
        {
          // Same shape as reduction 66; the values go into an MMoveLowerAfterReply.
          MDDFromServer.MCardTableReply.MMoveLowerAfterReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MUpdatedRecords recs = (MDDFromServer.MUpdatedRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MMoveLowerAfterReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(16, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 71:
        {
          // Same shape as reduction 66; the values go into an MUpdateAllReply.
          MDDFromServer.MCardTableReply.MUpdateAllReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MUpdatedRecords recs = (MDDFromServer.MUpdatedRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCardTableReply.MUpdateAllReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(16, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 72:
        {
          // Tree-table variant of the lower-pane updates, with the same three-symbol shape as
          // reduction 66. It is returned as nonterminal 13 rather than 16, so it stays in its own
          // place in the grammar.
          MDDFromServer.MCardTreeTableReply.MMoveLowerFirstChildReply RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MUpdatedRecords recs = (MDDFromServer.MUpdatedRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT= new MDDFromServer.MCardTreeTableReply.MMoveLowerFirstChildReply(rec, recs);

          CUP$MDialogDataParser$result = new Symbol(13, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 73:
        {
          // Parameter dialog initialization: a two-symbol rule whose record at top-0 is wrapped in
          // a parameter MInitializeReply, returned as nonterminal 17.
          MDDFromServer.MParameterReply RESULT = null;
          int recordleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord record = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT = new MDDFromServer.MParameterReply.MInitializeReply(record);

          CUP$MDialogDataParser$result = new Symbol(17, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 74:
        {
          // Parameter submit. The optional record at top-0 may be MOptRecord.NONE, so a submit
          // reply can come back with no record data.
          MDDFromServer.MParameterReply RESULT = null;
          int optRecordleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int optRecordright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptRecord optRecord = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT = new MDDFromServer.MParameterReply.MSubmitReply(optRecord);

          CUP$MDialogDataParser$result = new Symbol(17, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 75:
        {
          // Same action as reduction 73, but returned as nonterminal 18. The two nonterminals
          // build identical initialize replies in different places of the grammar.
          MDDFromServer.MParameterReply RESULT = null;
          int recordleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord record = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT = new MDDFromServer.MParameterReply.MInitializeReply(record);

          CUP$MDialogDataParser$result = new Symbol(18, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 76:
        {
          // Same action as reduction 74, returned as nonterminal 18.
          MDDFromServer.MParameterReply RESULT = null;
          int optRecordleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int optRecordright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptRecord optRecord = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT = new MDDFromServer.MParameterReply.MSubmitReply(optRecord);

          CUP$MDialogDataParser$result = new Symbol(18, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 77:
        {
          // Close for nonterminal 18. The single-symbol rule yields a stand-alone MCloseReply,
          // which nonterminal 17 has no counterpart for among the shown rules.
          MDDFromServer.MStandAloneReply RESULT = null;

					RESULT = new MDDFromServer.MStandAloneReply.MCloseReply();

          CUP$MDialogDataParser$result = new Symbol(18, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 78:
        {
          // Two-symbol rule with a string at top-0, wrapped in an MGetSpecFileReply. This is the
          // undefined-reply kind that reduction 22 later completes with dependency information.
          MDDFromServer.MUndefinedReply RESULT = null;
          int specificationleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int specificationright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String specification = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MUndefinedReply.MGetSpecFileReply(specification);

          CUP$MDialogDataParser$result = new Symbol(19, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 79:
        {
          // Four-flag enable list. The rule spans six symbols: the flags at top-4 through top-1,
          // the colour Vector at top-0, and an unread first symbol. The constructor receives the
          // flags in stack order, so _0 is the leftmost flag in the input. The colour Vector,
          // built by reductions 81 and 82, keeps input order.
          MDDServer.M1EnableList RESULT = null;
          int _0left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).left;
          int _0right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).right;
          Boolean _0 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).value;
          int _1left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left;
          int _1right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).right;
          Boolean _1 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).value;
          int _2left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int _2right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          Boolean _2 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int _3left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int _3right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Boolean _3 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int colorsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int colorsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Vector colors = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new
						MDDServer.M1EnableList(_0,_1,_2,_3,colors);

          CUP$MDialogDataParser$result = new Symbol(20, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-5)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 80:
        {
          // Eight-flag enable list. Eight flags at top-8 through top-1, colours at top-0 and an
          // unread first symbol make a ten-symbol rule, which is why the left position comes from
          // top-9. As in reduction 79, flags reach the constructor in input order, _1 first.
          MDDServer.M2EnableList RESULT = null;
          int _1left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-8)).left;
          int _1right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-8)).right;
          Boolean _1 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-8)).value;
          int _2left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-7)).left;
          int _2right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-7)).right;
          Boolean _2 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-7)).value;
          int _3left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-6)).left;
          int _3right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-6)).right;
          Boolean _3 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-6)).value;
          int _4left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-5)).left;
          int _4right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-5)).right;
          Boolean _4 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-5)).value;
          int _5left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).left;
          int _5right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).right;
          Boolean _5 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-4)).value;
          int _6left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left;
          int _6right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).right;
          Boolean _6 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).value;
          int _7left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int _7right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          Boolean _7 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int _8left = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int _8right = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Boolean _8 = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int colorsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int colorsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Vector colors = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new
						MDDServer.M2EnableList(_1,_2,_3,_4,_5,_6,_7,_8,colors);

          CUP$MDialogDataParser$result = new Symbol(21, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-9)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 81:
        {
          // Starts a colour list with a fresh Vector. An enable list with no colour entries still
          // gets an empty Vector rather than null.
          Vector RESULT =null;

					RESULT = new Vector();

          CUP$MDialogDataParser$result = new Symbol(22, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 82:
        {
          // Appends one Boolean colour entry, from top-0, to the Vector at top-1 and passes the
          // same Vector up. Three entries 1, 0, 1 give [TRUE, FALSE, TRUE].
          Vector RESULT =null;
          int colorsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int colorsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Vector colors = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int colorleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int colorright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Boolean color = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					colors.addElement(color);
					RESULT = colors;

          CUP$MDialogDataParser$result = new Symbol(22, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 83:
        {
          // A token that stands for false yields the shared Boolean.FALSE. The single-symbol rule
          // has no value of its own to read.
          Boolean RESULT = null;

					RESULT = Boolean.FALSE;

          CUP$MDialogDataParser$result = new Symbol(23, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 84:
        {
          // The counterpart of reduction 83: the token that stands for true yields Boolean.TRUE
          // under the same nonterminal 23.
          Boolean RESULT = null;

					RESULT = Boolean.TRUE;

          CUP$MDialogDataParser$result = new Symbol(23, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 85:
        {
          // Starts a notification list with a fresh Vector. Reductions 13 to 15 therefore always
          // wrap an object, even when the server sent no notifications.
          Vector RESULT =null;

					RESULT = new Vector();

          CUP$MDialogDataParser$result = new Symbol(24, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 86:
        {
          // Appends the message at top-0 to the Vector at top-1 and passes that Vector up, so
          // NotificationMessages later sees the messages in the order the server sent them.
          Vector RESULT =null;
          int notificationsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int notificationsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Vector notifications = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int notificationleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int notificationright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MMessage notification = (MDDFromServer.MMessage)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = notifications;
					notifications.addElement(notification);

          CUP$MDialogDataParser$result = new Symbol(24, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 87:
        {
          // A data-changed notice carries no data: the single-symbol rule creates an
          // MDataChangedMessage. Reductions 87 to 95 all produce an MMessage as nonterminal 25.
          MDDFromServer.MMessage RESULT = null;

					RESULT = new MDDFromServer.MDataChangedMessage();

          CUP$MDialogDataParser$result = new Symbol(25, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 88:
        {
          // Single-symbol notice, creating an MLowerPaneDataNotUsedMessage with no arguments.
          MDDFromServer.MMessage RESULT = null;

					RESULT = new MDDFromServer.MLowerPaneDataNotUsedMessage();

          CUP$MDialogDataParser$result = new Symbol(25, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 89:
        {
          // Two-symbol rule with an identifier string at top-0, wrapped in an MCheckNotifyMessage.
          MDDFromServer.MMessage RESULT = null;
          int idleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int idright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String id = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MCheckNotifyMessage(id);

          CUP$MDialogDataParser$result = new Symbol(25, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 90:
        {
          // Like reduction 89, but with a field identifier at top-0 and the string at top-1,
          // giving an MCheckNotifyFIMessage. The field identifier names the upper or lower pane
          // field, as built in reductions 109 and 110.
          MDDFromServer.MMessage RESULT = null;
          int idleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int idright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String id = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int fieldIdentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int fieldIdentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MFieldIdent fieldIdent = (MDDFromServer.MFieldIdent)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MCheckNotifyFIMessage(id, fieldIdent);

          CUP$MDialogDataParser$result = new Symbol(25, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 91:
        {
          // Single-symbol notice that produces an MTableOverflowMessage with no data.
          MDDFromServer.MMessage RESULT = null;

					RESULT = new MDDFromServer.MTableOverflowMessage();

          CUP$MDialogDataParser$result = new Symbol(25, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 92:
        {
          // Two-symbol rule whose string at top-0 goes into an MHighlevelLockMessage.
          MDDFromServer.MMessage RESULT = null;
          int idleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int idright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String id = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MHighlevelLockMessage(id);

          CUP$MDialogDataParser$result = new Symbol(25, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 93:
        {
          // Three-symbol rule with an identifier at top-1 and a text at top-0, both passed to an
          // MPrintGeneratedMessage in that order.
          MDDFromServer.MMessage RESULT = null;
          int idleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int idright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String id = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int textleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int textright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String text = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MPrintGeneratedMessage(id, text);

          CUP$MDialogDataParser$result = new Symbol(25, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 94:
        {
          // Four-symbol rule: an identifier at top-2, a path at top-1 and an Integer at top-0. The
          // Integer is passed as the type of an MFileGeneratedMessage.
          MDDFromServer.MMessage RESULT = null;
          int idleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int idright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          String id = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int pathleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int pathright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String path = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int typeleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int typeright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Integer type = (Integer)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MFileGeneratedMessage(id, path, type);

          CUP$MDialogDataParser$result = new Symbol(25, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 95:
        {
          // Same four-symbol shape as reduction 94, but the type at top-0 is a String. The three
          // values go into an MDocumentGeneratedMessage.
          MDDFromServer.MMessage RESULT = null;
          int idleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int idright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          String id = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int pathleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int pathright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String path = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int typeleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int typeright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String type = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MDocumentGeneratedMessage(id, path, type);

          CUP$MDialogDataParser$result = new Symbol(25, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 96:
        {
          // Reductions 96 to 104 build the exception carried by an error reply in reduction 15,
          // all as nonterminal 26. This two-symbol rule wraps the string at top-0 in an
          // MCheckFatalErrorException.
          MDDFromServer.MReplyException RESULT = null;
          int mayfailleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int mayfailright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String mayfail = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MCheckFatalErrorException(mayfail);

          CUP$MDialogDataParser$result = new Symbol(26, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 97:
        {
          // Same two-symbol shape as reduction 96; the string goes into an MCheckErrorException.
          MDDFromServer.MReplyException RESULT = null;
          int mayfailleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int mayfailright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String mayfail = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MCheckErrorException(mayfail);

          CUP$MDialogDataParser$result = new Symbol(26, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 98:
        {
          // Three-symbol rule with a kind string at top-1 and a field identifier at top-0, so the
          // check error points at a specific upper or lower pane field.
          MDDFromServer.MReplyException RESULT = null;
          int kindleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int kindright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String kind = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int fieldIdentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int fieldIdentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MFieldIdent fieldIdent = (MDDFromServer.MFieldIdent)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MCheckErrorFIException(kind, fieldIdent);

          CUP$MDialogDataParser$result = new Symbol(26, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 99:
        {
          // Same two-symbol shape as reduction 96; the string goes into an
          // MApplicationErrorException.
          MDDFromServer.MReplyException RESULT = null;
          int mayfailleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int mayfailright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String mayfail = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MApplicationErrorException(mayfail);

          CUP$MDialogDataParser$result = new Symbol(26, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 100:
        {
          // Same two-symbol shape as reduction 96; the string goes into an MToolsErrorException.
          MDDFromServer.MReplyException RESULT = null;
          int mayfailleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int mayfailright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String mayfail = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MToolsErrorException(mayfail);

          CUP$MDialogDataParser$result = new Symbol(26, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 101:
        {
          // Reductions 101 to 104 are single-symbol rules with no data. Each creates its own
          // exception instance; this one is MNavigationFailedErrorException.
          MDDFromServer.MReplyException RESULT = null;

					RESULT = new MDDFromServer.MNavigationFailedErrorException();

          CUP$MDialogDataParser$result = new Symbol(26, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 102:
        {
          // Single-symbol rule creating an MRecordNotFoundErrorException.
          MDDFromServer.MReplyException RESULT = null;

					RESULT = new MDDFromServer.MRecordNotFoundErrorException();

          CUP$MDialogDataParser$result = new Symbol(26, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 103:
        {
          // Single-symbol rule creating an MKeyExistsErrorException.
          MDDFromServer.MReplyException RESULT = null;

					RESULT = new MDDFromServer.MKeyExistsErrorException();

          CUP$MDialogDataParser$result = new Symbol(26, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 104:
        {
          // Single-symbol rule creating an MUnexpectedLockLostErrorException.
          MDDFromServer.MReplyException RESULT = null;

					RESULT = new MDDFromServer.MUnexpectedLockLostErrorException();

          CUP$MDialogDataParser$result = new Symbol(26, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 105:
        {
          String RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String content = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					// unEscape turns the raw token text into its plain form. Every string produced
					// as nonterminal 27 in this class goes through this step before the rules
					// above use it.
					RESULT = MStringDataValue.unEscape(content);

          CUP$MDialogDataParser$result = new Symbol(27, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 106:
        {
          // Passes the string at top-0 up unchanged as nonterminal 28, keeping its span. No
          // unescaping happens here, unlike reduction 105.
          String RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String content = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = content;

          CUP$MDialogDataParser$result = new Symbol(28, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 107:
        {
          // Unchanged pass-through of a string into nonterminal 29.
          String RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String content = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = content;

          CUP$MDialogDataParser$result = new Symbol(29, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 108:
        {
          // Unchanged pass-through of a kind string into nonterminal 30.
          String RESULT = null;
          int kindleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int kindright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String kind = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = kind;

          CUP$MDialogDataParser$result = new Symbol(30, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 109:
        {
          // Two-symbol rule with a field number at top-0, marked as belonging to the upper pane
          // through MUpperFieldIdent.
          MDDFromServer.MFieldIdent RESULT = null;
          int fieldIdentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int fieldIdentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Integer fieldIdent = (Integer)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MUpperFieldIdent(fieldIdent);

          CUP$MDialogDataParser$result = new Symbol(31, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 110:
        {
          // Same two-symbol shape as reduction 109, but the number is marked as a lower pane field
          // through MLowerFieldIdent.
          MDDFromServer.MFieldIdent RESULT = null;
          int fieldIdentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int fieldIdentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Integer fieldIdent = (Integer)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MLowerFieldIdent(fieldIdent);

          CUP$MDialogDataParser$result = new Symbol(31, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 111:
        {
          // Passes an Integer up unchanged as nonterminal 32, keeping the span of its single
          // symbol.
          Integer RESULT = null;
          int fieldIdentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int fieldIdentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Integer fieldIdent = (Integer)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = fieldIdent;

          CUP$MDialogDataParser$result = new Symbol(32, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 112:
        {
          // Empty alternative for an optional upper record. The shared MOptRecord.NONE stands for
          // no record, so users of the optional value, such as reductions 42 to 44, always receive
          // an object. The span is zero-width at the right edge of the current top symbol.
          MDDFromServer.MNoRecord RESULT = null;

					RESULT= MDDFromServer.MOptRecord.NONE;

          CUP$MDialogDataParser$result = new Symbol(35, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 113:
        {
          // A single upper record is wrapped in an MSingleRecord under the same nonterminal 35 as
          // the NONE case, so both can fill one optional-record slot.
          MDDFromServer.MSingleRecord RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= new MDDFromServer.MSingleRecord(rec);

          CUP$MDialogDataParser$result = new Symbol(35, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 114:
        {
          // Two-symbol rule whose optional record at top-0 is wrapped in an MCurrentRecord,
          // returned as nonterminal 36.
          MDDFromServer.MCurrentRecord RESULT = null;
          int currentRecordleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int currentRecordright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptRecord currentRecord = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT= new MDDFromServer.MCurrentRecord(currentRecord);

          CUP$MDialogDataParser$result = new Symbol(36, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 115:
        {
          // An all-records value is passed up unchanged as a second alternative of nonterminal 36.
          MDDFromServer.MAllRecords RESULT = null;
          int allRecordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int allRecordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MAllRecords allRecords = (MDDFromServer.MAllRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = allRecords;

          CUP$MDialogDataParser$result = new Symbol(36, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 116:
        {
          // Two-symbol rule that wraps the record list at top-0 in a new MAllRecords, returned as
          // nonterminal 37.
          MDDFromServer.MAllRecords RESULT = null;
          int nextleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int nextright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList next = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MAllRecords(next);

          CUP$MDialogDataParser$result = new Symbol(37, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 117:
        {
          // Turns the collected Vector of upper records into an MRecordList through
          // MRecordList.create. An empty input list arrives as the empty Vector from reduction
          // 118.
          MDDFromServer.MRecordList RESULT = null;
          int recordListleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordListright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Vector recordList = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = MDDFromServer.MRecordList.create(recordList);

          CUP$MDialogDataParser$result = new Symbol(33, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 118:
        {
          // Starts a list of upper records with a fresh Vector, giving a zero-width span when the
          // list is empty.
          Vector RESULT =null;

					RESULT= new Vector();

          CUP$MDialogDataParser$result = new Symbol(34, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 119:
        {
          // Appends the record at top-0 to the Vector at top-1 and passes that Vector up. Each
          // record is validated by fields2Record before it is appended, so one bad record reports
          // an error before the list is complete.
          Vector RESULT =null;
          int recordListleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recordListright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Vector recordList = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					recordList.addElement(rec);
					RESULT = recordList;

          CUP$MDialogDataParser$result = new Symbol(34, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 120:
        {
          // An upper-pane record. The field strings at top-0 are checked against pane 0 and
          // converted by fields2Record with upper set to true.
          MDDServer.MRecord RESULT = null;
          int fieldsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int fieldsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MStringList fields = (MStringList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = fields2Record(fields, true);

          CUP$MDialogDataParser$result = new Symbol(38, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 121:
        {
          // Lower-pane counterpart of reduction 112. An empty rule yields MOptRecord.NONE as
          // nonterminal 41.
          MDDFromServer.MNoRecord RESULT = null;

					RESULT= MDDFromServer.MOptRecord.NONE;

          CUP$MDialogDataParser$result = new Symbol(41, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 122:
        {
          // Lower-pane counterpart of reduction 113. A single record is wrapped in an
          // MSingleRecord as nonterminal 41.
          MDDFromServer.MSingleRecord RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= new MDDFromServer.MSingleRecord(rec);

          CUP$MDialogDataParser$result = new Symbol(41, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 123:
        {
          // Lower-pane counterpart of reduction 114. The optional record at top-0 becomes an
          // MCurrentRecord as nonterminal 42.
          MDDFromServer.MCurrentRecord RESULT = null;
          int currentRecordleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int currentRecordright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptRecord currentRecord = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= new MDDFromServer.MCurrentRecord(currentRecord);

          CUP$MDialogDataParser$result = new Symbol(42, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 124:
        {
          // An all-records value is passed up unchanged as an alternative of nonterminal 42.
          MDDFromServer.MAllRecords RESULT = null;
          int allRecordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int allRecordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MAllRecords allRecords = (MDDFromServer.MAllRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = allRecords;

          CUP$MDialogDataParser$result = new Symbol(42, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 125:
        {
          // A current-and-ancestors value is passed up unchanged as a third alternative of
          // nonterminal 42, so lower-pane updates may also report ancestor rows.
          MDDFromServer.MCurrentAndAncestorRecords RESULT = null;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MCurrentAndAncestorRecords records = (MDDFromServer.MCurrentAndAncestorRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = records;

          CUP$MDialogDataParser$result = new Symbol(42, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 126:
        {
          // Two-symbol rule that wraps the lower record list at top-0 in a new MAllRecords,
          // returned as nonterminal 43.
          MDDFromServer.MAllRecords RESULT = null;
          int recordListleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordListright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList recordList = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MAllRecords(recordList);

          CUP$MDialogDataParser$result = new Symbol(43, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 127:
        {
          // Two-symbol rule that wraps the record list at top-0 in an MCurrentAndAncestorRecords
          // as the ancestors. The value is returned as nonterminal 44.
          MDDFromServer.MCurrentAndAncestorRecords RESULT = null;
          int ancestorsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int ancestorsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MRecordList ancestors = (MDDFromServer.MRecordList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new MDDFromServer.MCurrentAndAncestorRecords(ancestors);

          CUP$MDialogDataParser$result = new Symbol(44, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 128:
        {
          // Empty alternative for optional all-records. It yields the shared MOptAllRecords.NONE,
          // which reductions 62, 63 and 65 pass on as the records part.
          MDDFromServer.MNoAllRecords RESULT = null;

					RESULT= MDDFromServer.MOptAllRecords.NONE;

          CUP$MDialogDataParser$result = new Symbol(45, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 129:
        {
          // Wraps an all-records value in an MYesAllRecords under the same nonterminal 45 as the
          // NONE case.
          MDDFromServer.MYesAllRecords RESULT = null;
          int allRecordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int allRecordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MAllRecords allRecords = (MDDFromServer.MAllRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= new MDDFromServer.MYesAllRecords(allRecords);

          CUP$MDialogDataParser$result = new Symbol(45, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 130:
        {
          // Empty alternative for the optional records of reduction 64. It yields the shared
          // MOptRecords.NONE.
          MDDFromServer.MNoRecords RESULT = null;

					RESULT= MDDFromServer.MOptRecords.NONE;

          CUP$MDialogDataParser$result = new Symbol(46, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 131:
        {
          // Two-symbol rule that wraps the optional record at top-0 in an MCurrentRecord, as one
          // alternative of nonterminal 46.
          MDDFromServer.MCurrentRecord RESULT = null;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MOptRecord rec = (MDDFromServer.MOptRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT= new MDDFromServer.MCurrentRecord(rec);

          CUP$MDialogDataParser$result = new Symbol(46, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 132:
        {
          // Current-and-ancestor records are passed up unchanged as another alternative of
          // nonterminal 46.
          MDDFromServer.MCurrentAndAncestorRecords RESULT = null;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MCurrentAndAncestorRecords records = (MDDFromServer.MCurrentAndAncestorRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = records;

          CUP$MDialogDataParser$result = new Symbol(46, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 133:
        {
          // All records are passed up unchanged as a further alternative of nonterminal 46.
          MDDFromServer.MAllRecords RESULT = null;
          int recordsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MAllRecords records = (MDDFromServer.MAllRecords)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

          RESULT = records;

          CUP$MDialogDataParser$result = new Symbol(46, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 134:
        {
          // Turns the collected Vector of lower records into an MRecordList through
          // MRecordList.create, mirroring reduction 117 for the lower pane.
          MDDFromServer.MRecordList RESULT = null;
          int recordListleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recordListright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Vector recordList = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = MDDFromServer.MRecordList.create(recordList);

          CUP$MDialogDataParser$result = new Symbol(39, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 135:
        {
          // Starts a list of lower records with a fresh Vector, giving a zero-width span when the
          // list is empty.
          Vector RESULT =null;

					RESULT= new Vector();

          CUP$MDialogDataParser$result = new Symbol(40, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 136:
        {
          // Appends the lower record at top-0 to the Vector at top-1 and passes the same Vector
          // up, keeping input order.
          Vector RESULT =null;
          int recordListleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int recordListright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Vector recordList = (Vector)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int recleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int recright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDServer.MRecord rec = (MDDServer.MRecord)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					recordList.addElement(rec);
					RESULT = recordList;

          CUP$MDialogDataParser$result = new Symbol(40, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 137:
        {
          // A lower-pane record. The field strings are checked against pane 1 by fields2Record
          // with upper set to false, so a dialog with only one pane fails here.
          MDDServer.MRecord RESULT = null;
          int fieldsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int fieldsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MStringList fields = (MStringList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = fields2Record(fields, false);

          CUP$MDialogDataParser$result = new Symbol(47, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 138:
        {
          // Starts a record's field list with a fresh MStringList. A record with no fields
          // therefore reaches fields2Record as an empty list, which passes only if the pane has
          // zero fields.
          MStringList RESULT =null;

					RESULT = new MStringList();

          CUP$MDialogDataParser$result = new Symbol(48, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 139:
        {
          // Appends the field string at top-0 to the list at top-1. The list is changed in place
          // and passed up, so fields2Record sees the strings in the order the server sent them.
          MStringList RESULT =null;
          int fieldsleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int fieldsright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MStringList fields = (MStringList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int fieldleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int fieldright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String field = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					fields.add(field);
					RESULT = fields;

          CUP$MDialogDataParser$result = new Symbol(48, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 140:
        {
          // Passes a field string up unchanged as nonterminal 49. The raw text is parsed later by
          // the field's type in fields2Record.
          String RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String content = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = content;

          CUP$MDialogDataParser$result = new Symbol(49, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 141:
        {
          // Progress bar set-up. The rule has three symbols: a Boolean at top-1 and a String at
          // top-0, passed in that order to MSetUpProgressBarReply. Reductions 141 to 151 all
          // produce a client callback as nonterminal 50.
          MCallbackToClient RESULT = null;
          int minleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int minright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          Boolean min = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int maxleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int maxright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String max = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new
						MCallbackToClient.MSetUpProgressBarReply(min, max);

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 142:
        {
          MCallbackToClient RESULT = null;
          int valueleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int valueright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String value = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int textleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int textright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String text = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					try {
						// The progress value text is parsed as a real number with the app call's
						// MText, the same route fields2Record uses for field values. A string it
						// rejects is reported with the string quoted, for example "Invalid real
						// number string: 'abc'".
						MRealDataValue value_ = MRealDataValue.parseAppCallString(value,getAppCall().getMText());
						RESULT = new
							MCallbackToClient.MUpdateProgressBarReply(value_, text);
					} catch (MDataValueFormatException e) {
						semError("Invalid real number string: '"+value+"'");
					}

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 143:
        {
          MCallbackToClient RESULT = null;

					// A progress bar close carries no data. The single-symbol rule yields a fresh
					// MCloseProgressBarReply.
					RESULT = new
						MCallbackToClient.MCloseProgressBarReply();

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 144:
        {
          // Two-symbol rule with an identifier at top-0, wrapped in an MCheckWarningReply.
          MCallbackToClient RESULT = null;
          int identifierleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int identifierright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String identifier = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT = new MCallbackToClient.MCheckWarningReply(identifier);

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 145:
        {
          // Like reduction 144, but with a field identifier at top-0 and the identifier at top-1,
          // giving an MCheckWarningFIReply tied to one pane field.
          MCallbackToClient RESULT = null;
          int identifierleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int identifierright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String identifier = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int ftextleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int ftextright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          MDDFromServer.MFieldIdent ftext = (MDDFromServer.MFieldIdent)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;
					RESULT = new MCallbackToClient.MCheckWarningFIReply(identifier, ftext);

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 146:
        {
          // Three-symbol rule with a title at top-1 and a prompt at top-0, passed to
          // MPromptValueReply in that order.
          MCallbackToClient RESULT = null;
          int titleleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int titleright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String title = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int promptleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int promptright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String prompt = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new
						MCallbackToClient.MPromptValueReply(title, prompt);

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 147:
        {
          // Input file request without the default flag. The prompt is at top-1 and the pattern at
          // top-0, and false is passed for the flag that reduction 148 reads from the input.
          MCallbackToClient RESULT = null;
          int promptleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int promptright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String prompt = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int patternleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int patternright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String pattern = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new
						MCallbackToClient.MGetInputFileNameReply(prompt, pattern, false);

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 148:
        {
          // Input file request with the flag. A four-symbol rule with the prompt at top-2, the
          // pattern at top-1 and the Boolean at top-0; the flag is passed through unchanged.
          MCallbackToClient RESULT = null;
          int promptleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left;
          int promptright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).right;
          String prompt = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).value;
          int patternleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int patternright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String pattern = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int defaultSetleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int defaultSetright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          Boolean defaultSet = (Boolean)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new
						MCallbackToClient.MGetInputFileNameReply(prompt, pattern, defaultSet);

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-3)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 149:
        {
          // Three-symbol rule with a prompt at top-1 and a pattern at top-0, passed to
          // MGetOutputFileNameReply.
          MCallbackToClient RESULT = null;
          int promptleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int promptright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String prompt = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int patternleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int patternright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String pattern = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new
						MCallbackToClient.MGetOutputFileNameReply(prompt, pattern);

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 150:
        {
          // Client file request with a prompt at top-1 and a pattern at top-0.
          MCallbackToClient RESULT = null;
          int promptleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int promptright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          String prompt = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int patternleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int patternright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String pattern = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = new
						MCallbackToClient.MGetClientFileReply(prompt, pattern);

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-2)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 151:
        {
          MCallbackToClient RESULT = null;
          int patternleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int patternright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String pattern = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					// Client file request without a prompt. This two-symbol rule passes an empty
					// string in place of the prompt, so the reply is built the same way as in
					// reduction 150.
					RESULT = new
						MCallbackToClient.MGetClientFileReply("", pattern);

          CUP$MDialogDataParser$result = new Symbol(50, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 152:
        {
          // Starts a reply value list with a fresh MStringList, giving a zero-width span when no
          // strings follow.
          MStringList RESULT =null;

					RESULT = new MStringList();

          CUP$MDialogDataParser$result = new Symbol(59, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 153:
        {
          // Appends the quoted string at top-0 to the list at top-1 and passes the same list up,
          // keeping input order.
          MStringList RESULT =null;
          int replyvalueleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left;
          int replyvalueright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).right;
          MStringList replyvalue = (MStringList)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).value;
          int qstringleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int qstringright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String qstring = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					RESULT = replyvalue;
					replyvalue.add(qstring);

          CUP$MDialogDataParser$result = new Symbol(59, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-1)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 154:
        {
          Integer RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String content = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					try {
						// The token text is parsed as a decimal int. "42" gives 42, while "4x" and
						// "2147483648", which is one past the int maximum, both raise
						// NumberFormatException and are reported as "Invalid integer number" with
						// the text quoted.
						RESULT = new Integer(content);
					} catch (NumberFormatException e) {
						semError("Invalid integer number: '"+content+"'");
					}

          CUP$MDialogDataParser$result = new Symbol(51, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 155:
        {
          Long RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          String content = (String)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					try {
						// Same as reduction 154 with a long. "9223372036854775808", one past the
						// long maximum, raises NumberFormatException and is reported as "Invalid
						// long number".
						RESULT = new Long(content);
					} catch (NumberFormatException e) {
						semError("Invalid long number: '"+content+"'");
					}

          CUP$MDialogDataParser$result = new Symbol(52, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      case 156:
        {
          Boolean RESULT = null;
          int contentleft = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left;
          int contentright = ((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right;
          // The value at top-0 is an Integer unboxed to int, so it arrives as a number here and is
          // not parsed from text.
          int content = (Integer)((java_cup.runtime.Symbol) CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).value;

					// Only 0 and 1 are accepted as flags: 0 gives Boolean.FALSE and 1 gives
					// Boolean.TRUE. Any other value, for example 2, is reported as "Invalid
					// number: '2'; expected '0' or '1'".
					if(content == 0) {
						RESULT = Boolean.FALSE;
					} else if (content == 1 ) {
						RESULT = Boolean.TRUE;
					} else {
						semError("Invalid number: '"+content+"'; expected '0' or '1'");
					}

          CUP$MDialogDataParser$result = new Symbol(53, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).left, ((java_cup.runtime.Symbol)CUP$MDialogDataParser$stack.elementAt(CUP$MDialogDataParser$top-0)).right, RESULT);
        }
        return CUP$MDialogDataParser$result;

      default:
        // An action number outside 0 to 156 means this switch and the parse tables disagree. It
        // fails at once with a plain Exception rather than returning a Symbol the parser would
        // misuse.
        throw new Exception("Invalid action number found in internal parse table");

    }
  }
}
