/*
 * Gives the client one String-returning accessor for each of the 588 messages registered in the
 * static block at the end of the class. Each accessor passes its message name, and for indexed
 * messages an int, to getPlaceholderString on the MMessage held by the instance, then passes its
 * String arguments to apply on the result. The static block fills msgDefs, a Hashtable from name
 * to MMsgDef, and msgNames, an array from sort number to name; getMsgDef reads msgDefs by name.
 * Each registration matches its accessor: the 17 indexed names are exactly those whose accessors
 * pass an int, and each argCount equals the number of Strings the accessor gives apply.
 */
package com.zalralix.client.local;

import java.util.Hashtable;

/**
 * Declared final, so no subclass can override an accessor and change which name it sends; the only
 * per-instance state is the msg reference, while the message tables are static and shared by every
 * instance.
 */
public final class MText {

	/**
	 * Target of every accessor and of getGenders; final and set once in the constructor, so an
	 * MText stays bound to the MMessage it was built with.
	 */
	private final MMessage msg;

	/**
	 * Package-private, so only code in com.zalralix.client.local can build an MText; the reference
	 * is stored without a check, so a null msg is accepted here and fails only when an accessor
	 * dereferences it with a NullPointerException.
	 */
	MText(final MMessage msg) {this.msg = msg;}

	/**
	 * Reads msgDefs by name and casts, since the raw Hashtable returns Object; a name not in the
	 * static block gives null (casting null is allowed), and a null name throws
	 * NullPointerException from Hashtable.get. Example: "FindMenu" returns the definition built
	 * with indexed false and argCount 1.
	 */
	static MMsgDef getMsgDef(final String msgName) {return (MMsgDef)msgDefs.get(msgName);}

	/**
	 * Pure delegation to msg; MText adds no gender logic of its own.
	 */
	public MGenders getGenders() {return msg.getGenders();}

	/**
	 * Sort number 0, no arguments; it is a separate registration from FindMenu (sort 1, one
	 * argument), so the two names must not be merged.
	 */
	public String FindMenu0() {
		return msg.getPlaceholderString("FindMenu0").apply();
	}

	/**
	 * Registered with argCount 1, and arg0 is the only value handed to apply.
	 */
	public String FindMenu(final String arg0) {
		return msg.getPlaceholderString("FindMenu").apply(arg0);
	}

	/**
	 * Sort numbers 2 through 18, FileMenu to IndexMenu, are all non-indexed, zero-argument
	 * registrations, so each accessor in that run calls apply with nothing.
	 */
	public String FileMenu() {
		return msg.getPlaceholderString("FileMenu").apply();
	}

	/**
	 * Sort number 3; the literal must match the registered key exactly, since the name is the only
	 * link between this accessor and its definition.
	 */
	public String EditMenu() {
		return msg.getPlaceholderString("EditMenu").apply();
	}

	/**
	 * Sort number 4, no arguments.
	 */
	public String CutMenu() {
		return msg.getPlaceholderString("CutMenu").apply();
	}

	/**
	 * Sort number 5, no arguments.
	 */
	public String CopyMenu() {
		return msg.getPlaceholderString("CopyMenu").apply();
	}

	/**
	 * Sort number 6, no arguments.
	 */
	public String PasteMenu() {
		return msg.getPlaceholderString("PasteMenu").apply();
	}

	/**
	 * Sort number 7, registered as "DelMenu", not under the longer name used by DeleteMenu (sort
	 * 20); the two are distinct messages.
	 */
	public String DelMenu() {
		return msg.getPlaceholderString("DelMenu").apply();
	}

	/**
	 * Sort number 8, no arguments.
	 */
	public String UndoMenu() {
		return msg.getPlaceholderString("UndoMenu").apply();
	}

	/**
	 * Sort number 9, no arguments.
	 */
	public String RedoMenu() {
		return msg.getPlaceholderString("RedoMenu").apply();
	}

	/**
	 * Sort number 10, no arguments.
	 */
	public String SelectAllMenu() {
		return msg.getPlaceholderString("SelectAllMenu").apply();
	}

	/**
	 * Sort number 11; a separate key from PrintMenu (sort 12) and from Print (sort 293).
	 */
	public String PrintThisMenu() {
		return msg.getPlaceholderString("PrintThisMenu").apply();
	}

	/**
	 * Sort number 12, no arguments.
	 */
	public String PrintMenu() {
		return msg.getPlaceholderString("PrintMenu").apply();
	}

	/**
	 * Sort number 13, no arguments; unrelated to the CloseButton message (sort 170).
	 */
	public String CloseMenu() {
		return msg.getPlaceholderString("CloseMenu").apply();
	}

	/**
	 * Sort number 14, no arguments.
	 */
	public String CloseAllMenu() {
		return msg.getPlaceholderString("CloseAllMenu").apply();
	}

	/**
	 * Sort number 15, no arguments.
	 */
	public String ExitMenu() {
		return msg.getPlaceholderString("ExitMenu").apply();
	}

	/**
	 * Sort number 16, no arguments.
	 */
	public String LogoutMenu() {
		return msg.getPlaceholderString("LogoutMenu").apply();
	}

	/**
	 * Sort number 17, no arguments.
	 */
	public String MenuMenu() {
		return msg.getPlaceholderString("MenuMenu").apply();
	}

	/**
	 * Sort number 18, the last of the zero-argument run that starts at FileMenu.
	 */
	public String IndexMenu() {
		return msg.getPlaceholderString("IndexMenu").apply();
	}

	/**
	 * First indexed message, sort 19. The int goes with the name to getPlaceholderString and never
	 * reaches apply, and arg0 is the one apply value, matching argCount 1. Example: NewMenu(2,
	 * "x") asks msg for the "NewMenu" placeholder with 2, then fills it with "x".
	 */
	public String NewMenu(final int arg0SortNumber, final String arg0) {
		return msg.getPlaceholderString("NewMenu", arg0SortNumber).apply(arg0);
	}

	/**
	 * Indexed, sort 20; same shape as NewMenu, with the int handed to getPlaceholderString and
	 * arg0 handed to apply.
	 */
	public String DeleteMenu(final int arg0SortNumber, final String arg0) {
		return msg.getPlaceholderString("DeleteMenu", arg0SortNumber).apply(arg0);
	}

	/**
	 * Indexed, sort 21; the int never reaches apply.
	 */
	public String AddMenu(final int arg0SortNumber, final String arg0) {
		return msg.getPlaceholderString("AddMenu", arg0SortNumber).apply(arg0);
	}

	/**
	 * Indexed, sort 22, one apply argument.
	 */
	public String InsertMenu(final int arg0SortNumber, final String arg0) {
		return msg.getPlaceholderString("InsertMenu", arg0SortNumber).apply(arg0);
	}

	/**
	 * Indexed, sort 23; an int parameter must stay here as long as the registration says indexed
	 * true.
	 */
	public String FirstMenu(final int arg0SortNumber, final String arg0) {
		return msg.getPlaceholderString("FirstMenu", arg0SortNumber).apply(arg0);
	}

	/**
	 * Indexed, sort 24, one apply argument.
	 */
	public String LastMenu(final int arg0SortNumber, final String arg0) {
		return msg.getPlaceholderString("LastMenu", arg0SortNumber).apply(arg0);
	}

	/**
	 * Indexed, sort 25, one apply argument.
	 */
	public String NextMenu(final int arg0SortNumber, final String arg0) {
		return msg.getPlaceholderString("NextMenu", arg0SortNumber).apply(arg0);
	}

	/**
	 * Indexed, sort 26; the last of the eight consecutive indexed menu messages that start at
	 * NewMenu.
	 */
	public String PreviousMenu(final int arg0SortNumber, final String arg0) {
		return msg.getPlaceholderString("PreviousMenu", arg0SortNumber).apply(arg0);
	}

	/**
	 * Sort 27, registered not indexed with one argument, so unlike the indexed run just above it
	 * takes no int and calls the one-argument getPlaceholderString.
	 */
	public String MoveUpMenu(final String arg0) {
		return msg.getPlaceholderString("MoveUpMenu").apply(arg0);
	}

	/**
	 * Sort 28, not indexed, one argument.
	 */
	public String MoveDownMenu(final String arg0) {
		return msg.getPlaceholderString("MoveDownMenu").apply(arg0);
	}

	/**
	 * Sort 29, not indexed, one argument.
	 */
	public String IndentMenu(final String arg0) {
		return msg.getPlaceholderString("IndentMenu").apply(arg0);
	}

	/**
	 * Sort 30, not indexed, one argument.
	 */
	public String OutdentMenu(final String arg0) {
		return msg.getPlaceholderString("OutdentMenu").apply(arg0);
	}

	/**
	 * Sort 31; starts a run of zero-argument labels that lasts through sort 57.
	 */
	public String HelpMenu() {
		return msg.getPlaceholderString("HelpMenu").apply();
	}

	/**
	 * Sort 32, no arguments.
	 */
	public String ActionMenu() {
		return msg.getPlaceholderString("ActionMenu").apply();
	}

	/**
	 * Sort 33, no arguments.
	 */
	public String ShortcutDescMenu() {
		return msg.getPlaceholderString("ShortcutDescMenu").apply();
	}

	/**
	 * Sort 34, no arguments; a different key from the AboutZalralix message (sort 128).
	 */
	public String AboutZalralixMenu() {
		return msg.getPlaceholderString("AboutZalralixMenu").apply();
	}

	/**
	 * Sort 35, no arguments.
	 */
	public String WindowMenu() {
		return msg.getPlaceholderString("WindowMenu").apply();
	}

	/**
	 * Sort 36, no arguments.
	 */
	public String ShowWindowMenu() {
		return msg.getPlaceholderString("ShowWindowMenu").apply();
	}

	/**
	 * Sort 37; PrefMenu and PrefMenuItem (sort 38) are separate registrations.
	 */
	public String PrefMenu() {
		return msg.getPlaceholderString("PrefMenu").apply();
	}

	/**
	 * Sort 38, no arguments.
	 */
	public String PrefMenuItem() {
		return msg.getPlaceholderString("PrefMenuItem").apply();
	}

	/**
	 * Sort 39, no arguments.
	 */
	public String SaveMenu() {
		return msg.getPlaceholderString("SaveMenu").apply();
	}

	/**
	 * Sort 40, no arguments.
	 */
	public String RevertMenu() {
		return msg.getPlaceholderString("RevertMenu").apply();
	}

	/**
	 * Sort 41, no arguments.
	 */
	public String RefreshMenu() {
		return msg.getPlaceholderString("RefreshMenu").apply();
	}

	/**
	 * Sort 42; a separate key from Offline (sort 212).
	 */
	public String OfflineMenu() {
		return msg.getPlaceholderString("OfflineMenu").apply();
	}

	/**
	 * Sort 43, no arguments.
	 */
	public String SynchronizeMenu() {
		return msg.getPlaceholderString("SynchronizeMenu").apply();
	}

	/**
	 * Sort 44, no arguments.
	 */
	public String StopSynchronizeMenu() {
		return msg.getPlaceholderString("StopSynchronizeMenu").apply();
	}

	/**
	 * Sort 45, no arguments.
	 */
	public String SkipSynchronizeMenu() {
		return msg.getPlaceholderString("SkipSynchronizeMenu").apply();
	}

	/**
	 * Sort 46; the name carries no Menu suffix, and the key is the bare word shown.
	 */
	public String Search() {
		return msg.getPlaceholderString("Search").apply();
	}

	/**
	 * Sort 47, no arguments.
	 */
	public String ExportSearchResult() {
		return msg.getPlaceholderString("ExportSearchResult").apply();
	}

	/**
	 * Sort 48, no arguments.
	 */
	public String ExportTable() {
		return msg.getPlaceholderString("ExportTable").apply();
	}

	/**
	 * Sort 49; a separate key from CloseAllWindowsAndTabs (sort 50).
	 */
	public String CloseAllWindows() {
		return msg.getPlaceholderString("CloseAllWindows").apply();
	}

	/**
	 * Sort 50, no arguments.
	 */
	public String CloseAllWindowsAndTabs() {
		return msg.getPlaceholderString("CloseAllWindowsAndTabs").apply();
	}

	/**
	 * Sort 51, no arguments.
	 */
	public String OpenDialogMenu() {
		return msg.getPlaceholderString("OpenDialogMenu").apply();
	}

	/**
	 * Sort 52; distinct from EnabledAutopilot (sort 430), which takes one argument.
	 */
	public String Autopilot() {
		return msg.getPlaceholderString("Autopilot").apply();
	}

	/**
	 * Sort 53, no arguments.
	 */
	public String ViewMenu() {
		return msg.getPlaceholderString("ViewMenu").apply();
	}

	/**
	 * Sort 54, no arguments.
	 */
	public String ShowHideSumlineMenu() {
		return msg.getPlaceholderString("ShowHideSumlineMenu").apply();
	}

	/**
	 * Sort 55, no arguments.
	 */
	public String SettingsMenu() {
		return msg.getPlaceholderString("SettingsMenu").apply();
	}

	/**
	 * Sort 56, no arguments.
	 */
	public String AnalyzeMenu() {
		return msg.getPlaceholderString("AnalyzeMenu").apply();
	}

	/**
	 * Sort 57, the last zero-argument entry before the one-argument expand and collapse messages.
	 */
	public String ExpandAllMenu() {
		return msg.getPlaceholderString("ExpandAllMenu").apply();
	}

	/**
	 * Sort 58, one argument; arg0 is passed as a String, so callers format any number themselves
	 * before calling.
	 */
	public String ExpandToLevelMenu(final String arg0) {
		return msg.getPlaceholderString("ExpandToLevelMenu").apply(arg0);
	}

	/**
	 * Sort 59, one argument.
	 */
	public String ExpandMenu(final String arg0) {
		return msg.getPlaceholderString("ExpandMenu").apply(arg0);
	}

	/**
	 * Sort 60, one argument.
	 */
	public String CollapseMenu(final String arg0) {
		return msg.getPlaceholderString("CollapseMenu").apply(arg0);
	}

	/**
	 * Sort 61, one argument.
	 */
	public String MissingMandatoryEnum(final String arg0) {
		return msg.getPlaceholderString("MissingMandatoryEnum").apply(arg0);
	}

	/**
	 * Sort 62, one argument; the more specific Illegal… messages that follow take none, except
	 * IllegalDateValue.
	 */
	public String IllegalValue(final String arg0) {
		return msg.getPlaceholderString("IllegalValue").apply(arg0);
	}

	/**
	 * Sort 63, no arguments.
	 */
	public String IllegalTimeValue() {
		return msg.getPlaceholderString("IllegalTimeValue").apply();
	}

	/**
	 * Sort 64, no arguments.
	 */
	public String IllegalAmountValue() {
		return msg.getPlaceholderString("IllegalAmountValue").apply();
	}

	/**
	 * Sort 65, no arguments.
	 */
	public String IllegalRealValue() {
		return msg.getPlaceholderString("IllegalRealValue").apply();
	}

	/**
	 * Sort 66, no arguments.
	 */
	public String IllegalRealAsTimeValue() {
		return msg.getPlaceholderString("IllegalRealAsTimeValue").apply();
	}

	/**
	 * Sort 67; registered under this exact spelling, lowercase "or" included, which getMsgDef
	 * lookups must repeat.
	 */
	public String IllegalRealAsTimeorRealValue() {
		return msg.getPlaceholderString("IllegalRealAsTimeorRealValue").apply();
	}

	/**
	 * Sort 68, one argument, the only one among the nearby Illegal… value messages besides
	 * IllegalValue.
	 */
	public String IllegalDateValue(final String arg0) {
		return msg.getPlaceholderString("IllegalDateValue").apply(arg0);
	}

	/**
	 * Sort 69, no arguments.
	 */
	public String IllegalIntegerValue() {
		return msg.getPlaceholderString("IllegalIntegerValue").apply();
	}

	/**
	 * Sort 70, argCount 2. apply gets its values by position, so the length goes first and arg0
	 * second, in the order the parameters are declared.
	 */
	public String TooLongStringValueCharacters(final String arg1Length, final String arg0) {
		return msg.getPlaceholderString("TooLongStringValueCharacters").apply(arg1Length, arg0);
	}

	/**
	 * Sort 71, argCount 2; same order as the character variant, length first, then arg0.
	 */
	public String TooLongStringValueBytes(final String arg1Length, final String arg0) {
		return msg.getPlaceholderString("TooLongStringValueBytes").apply(arg1Length, arg0);
	}

	/**
	 * Indexed, sort 72. The int named Count goes to getPlaceholderString and arg0 alone to apply.
	 * Example: ThisIsFirst(1, "r") asks for the "ThisIsFirst" placeholder with 1 and fills it with
	 * "r".
	 */
	public String ThisIsFirst(final int arg0Count, final String arg0) {
		return msg.getPlaceholderString("ThisIsFirst", arg0Count).apply(arg0);
	}

	/**
	 * Indexed, sort 73; same split between the int and the one apply argument.
	 */
	public String ThisIsLast(final int arg0Count, final String arg0) {
		return msg.getPlaceholderString("ThisIsLast", arg0Count).apply(arg0);
	}

	/**
	 * Indexed, sort 74.
	 */
	public String ThisIsFirstInSearchWindow(final int arg0Count, final String arg0) {
		return msg.getPlaceholderString("ThisIsFirstInSearchWindow", arg0Count).apply(arg0);
	}

	/**
	 * Indexed, sort 75.
	 */
	public String ThisIsLastInSearchWindow(final int arg0Count, final String arg0) {
		return msg.getPlaceholderString("ThisIsLastInSearchWindow", arg0Count).apply(arg0);
	}

	/**
	 * Indexed, sort 76.
	 */
	public String CannotBrowseToRecordInSearchWindow(final int arg0Count, final String arg0) {
		return msg.getPlaceholderString("CannotBrowseToRecordInSearchWindow", arg0Count).apply(arg0);
	}

	/**
	 * Indexed, sort 77; the last of six consecutive indexed registrations starting at ThisIsFirst.
	 */
	public String CannotBrowseToRecordDueToNewState(final int arg0Count, final String arg0) {
		return msg.getPlaceholderString("CannotBrowseToRecordDueToNewState", arg0Count).apply(arg0);
	}

	/**
	 * Sort 78, no arguments.
	 */
	public String FillOutField() {
		return msg.getPlaceholderString("FillOutField").apply();
	}

	/**
	 * Sort 79; the no-argument counterpart of DataChangedByOtherUser (sort 86), which takes one.
	 */
	public String DataDeletedByOtherUser() {
		return msg.getPlaceholderString("DataDeletedByOtherUser").apply();
	}

	/**
	 * Sort 80, no arguments.
	 */
	public String NoEntriesExist() {
		return msg.getPlaceholderString("NoEntriesExist").apply();
	}

	/**
	 * Sort 81, argCount 2, ET then EK in that order. LockLostEt, LockLostEk and LockLost are
	 * separate keys with one, one and zero arguments, so a caller picks the key by which of ET and
	 * EK it has.
	 */
	public String LockLostEtEk(final String arg0ET, final String arg1EK) {
		return msg.getPlaceholderString("LockLostEtEk").apply(arg0ET, arg1EK);
	}

	/**
	 * Sort 82, one argument, ET only.
	 */
	public String LockLostEt(final String arg0ET) {
		return msg.getPlaceholderString("LockLostEt").apply(arg0ET);
	}

	/**
	 * Sort 83, one argument, EK only.
	 */
	public String LockLostEk(final String arg0EK) {
		return msg.getPlaceholderString("LockLostEk").apply(arg0EK);
	}

	/**
	 * Sort 84, no arguments; the variant for when neither ET nor EK is given.
	 */
	public String LockLost() {
		return msg.getPlaceholderString("LockLost").apply();
	}

	/**
	 * Sort 85, no arguments.
	 */
	public String DialogRecordTableFull() {
		return msg.getPlaceholderString("DialogRecordTableFull").apply();
	}

	/**
	 * Sort 86, one argument.
	 */
	public String DataChangedByOtherUser(final String arg0) {
		return msg.getPlaceholderString("DataChangedByOtherUser").apply(arg0);
	}

	/**
	 * Indexed with argCount 2, sort 87. The int, named arg12FieldName, is only the selector for
	 * getPlaceholderString; the program and action Strings are the two apply values, in that
	 * order.
	 */
	public String IsInUseByCannotChange(final int arg12FieldName, final String arg0Program, final String arg1Action) {
		return msg.getPlaceholderString("IsInUseByCannotChange", arg12FieldName).apply(arg0Program, arg1Action);
	}

	/**
	 * Sort 88, no arguments.
	 */
	public String KeyExists() {
		return msg.getPlaceholderString("KeyExists").apply();
	}

	/**
	 * Sort 89, one argument.
	 */
	public String AcceptDelete(final String arg0) {
		return msg.getPlaceholderString("AcceptDelete").apply(arg0);
	}

	/**
	 * Sort 90, one argument; a separate key from SavePrompt (sort 91) and from SaveChangesUsing
	 * (sort 445).
	 */
	public String SaveChanges(final String arg0) {
		return msg.getPlaceholderString("SaveChanges").apply(arg0);
	}

	/**
	 * Sort 91, one argument.
	 */
	public String SavePrompt(final String arg0) {
		return msg.getPlaceholderString("SavePrompt").apply(arg0);
	}

	/**
	 * Sort 92, one argument; the singular case has its own key rather than reusing
	 * AutoPerformInNSeconds with "1".
	 */
	public String AutoPerformIn1Second(final String arg0) {
		return msg.getPlaceholderString("AutoPerformIn1Second").apply(arg0);
	}

	/**
	 * Sort 93, argCount 2; the seconds count goes first and arg0 second, in declared order.
	 */
	public String AutoPerformInNSeconds(final String arg1NumberOfSeconds, final String arg0) {
		return msg.getPlaceholderString("AutoPerformInNSeconds").apply(arg1NumberOfSeconds, arg0);
	}

	/**
	 * Sort 94, no arguments.
	 */
	public String IllegalURL() {
		return msg.getPlaceholderString("IllegalURL").apply();
	}

	/**
	 * Sort 95, one argument.
	 */
	public String CommunicationError(final String arg0) {
		return msg.getPlaceholderString("CommunicationError").apply(arg0);
	}

	/**
	 * Sort 96, argCount 2: instructions file first, install path second.
	 */
	public String HelpInstallationError(final String arg0InstructionsFile, final String arg1InstallPath) {
		return msg.getPlaceholderString("HelpInstallationError").apply(arg0InstructionsFile, arg1InstallPath);
	}

	/**
	 * Sort 97, one argument.
	 */
	public String ContinueClosing(final String arg0) {
		return msg.getPlaceholderString("ContinueClosing").apply(arg0);
	}

	/**
	 * Sort 98, no arguments.
	 */
	public String InternalError() {
		return msg.getPlaceholderString("InternalError").apply();
	}

	/**
	 * Sort 99, no arguments.
	 */
	public String UnexpectedError() {
		return msg.getPlaceholderString("UnexpectedError").apply();
	}

	/**
	 * Sort 100, one argument.
	 */
	public String DialogNotAccessible(final String arg0) {
		return msg.getPlaceholderString("DialogNotAccessible").apply(arg0);
	}

	/**
	 * Sort 101, no arguments.
	 */
	public String ExitZalralix() {
		return msg.getPlaceholderString("ExitZalralix").apply();
	}

	/**
	 * Sort 102, one argument; a list is passed as a single String, so joining entries is the
	 * caller's job.
	 */
	public String MissingConfiguration(final String arg0List) {
		return msg.getPlaceholderString("MissingConfiguration").apply(arg0List);
	}

	/**
	 * Sort 103, argCount 2: value first, description second.
	 */
	public String InvalidConfiguration(final String arg0Value, final String arg1Description) {
		return msg.getPlaceholderString("InvalidConfiguration").apply(arg0Value, arg1Description);
	}

	/**
	 * Sort 104, one argument.
	 */
	public String SSOFailed(final String arg0LoginConfig) {
		return msg.getPlaceholderString("SSOFailed").apply(arg0LoginConfig);
	}

	/**
	 * Sort 105; the first of four network messages, sorts 105 to 108, all without arguments.
	 */
	public String NetworkError() {
		return msg.getPlaceholderString("NetworkError").apply();
	}

	/**
	 * Sort 106, no arguments.
	 */
	public String NetworkCertificateError() {
		return msg.getPlaceholderString("NetworkCertificateError").apply();
	}

	/**
	 * Sort 107, no arguments.
	 */
	public String NetworkSslTlsHttpsError() {
		return msg.getPlaceholderString("NetworkSslTlsHttpsError").apply();
	}

	/**
	 * Sort 108, no arguments.
	 */
	public String NetworkErrorUserSettings() {
		return msg.getPlaceholderString("NetworkErrorUserSettings").apply();
	}

	/**
	 * Sort 109, no arguments.
	 */
	public String ServerErrors() {
		return msg.getPlaceholderString("ServerErrors").apply();
	}

	/**
	 * Sort 110, no arguments.
	 */
	public String ServerOverload() {
		return msg.getPlaceholderString("ServerOverload").apply();
	}

	/**
	 * Sort 111, no arguments.
	 */
	public String FileNotFound() {
		return msg.getPlaceholderString("FileNotFound").apply();
	}

	/**
	 * Sort 112; the key keeps the "RGL" prefix as written.
	 */
	public String RGLFileNotValid() {
		return msg.getPlaceholderString("RGLFileNotValid").apply();
	}

	/**
	 * Sort 113; the key keeps the "MSL" prefix as written.
	 */
	public String MSLFileNotValid() {
		return msg.getPlaceholderString("MSLFileNotValid").apply();
	}

	/**
	 * Sort 114, one argument; Alert0 and Alert1 are separate keys, each with one argument.
	 */
	public String AutomaticNavigationAlert0(final String arg0AdditionalInformation) {
		return msg.getPlaceholderString("AutomaticNavigationAlert0").apply(arg0AdditionalInformation);
	}

	/**
	 * Sort 115, one argument.
	 */
	public String AutomaticNavigationAlert1(final String arg0) {
		return msg.getPlaceholderString("AutomaticNavigationAlert1").apply(arg0);
	}

	/**
	 * Sort 116; the three EncodingNotSupportedText keys take one, two and three arguments, so the
	 * digit suffix is not the argument count.
	 */
	public String EncodingNotSupportedText0(final String arg0) {
		return msg.getPlaceholderString("EncodingNotSupportedText0").apply(arg0);
	}

	/**
	 * Sort 117, argCount 2, encodings in parameter order.
	 */
	public String EncodingNotSupportedText1(final String arg0Encoding1, final String arg1Encoding2) {
		return msg.getPlaceholderString("EncodingNotSupportedText1").apply(arg0Encoding1, arg1Encoding2);
	}

	/**
	 * Sort 118, argCount 3, the largest of the three Text variants.
	 */
	public String EncodingNotSupportedText2(final String arg0Encoding1, final String arg1Encoding2, final String arg2Encoding3) {
		return msg.getPlaceholderString("EncodingNotSupportedText2").apply(arg0Encoding1, arg1Encoding2, arg2Encoding3);
	}

	/**
	 * Sort 119, one argument.
	 */
	public String EncodingNotSupportedFile(final String arg0) {
		return msg.getPlaceholderString("EncodingNotSupportedFile").apply(arg0);
	}

	/**
	 * Sort 120, no arguments.
	 */
	public String ScreenLayoutErrors() {
		return msg.getPlaceholderString("ScreenLayoutErrors").apply();
	}

	/**
	 * Sort 121, the plural form without arguments; the singular RefreshingDialogAfterErrors (sort
	 * 122) takes one.
	 */
	public String RefreshingDialogsAfterErrors() {
		return msg.getPlaceholderString("RefreshingDialogsAfterErrors").apply();
	}

	/**
	 * Sort 122, one argument.
	 */
	public String RefreshingDialogAfterErrors(final String arg0) {
		return msg.getPlaceholderString("RefreshingDialogAfterErrors").apply(arg0);
	}

	/**
	 * Sort 123, no arguments.
	 */
	public String JavaWindowsNotAvailable() {
		return msg.getPlaceholderString("JavaWindowsNotAvailable").apply();
	}

	/**
	 * Sort 124, no arguments.
	 */
	public String RegistrationText() {
		return msg.getPlaceholderString("RegistrationText").apply();
	}

	/**
	 * Sort 125, no arguments; OpeningWindowListItem (sort 126) takes the per-item values.
	 */
	public String OpeningWindows() {
		return msg.getPlaceholderString("OpeningWindows").apply();
	}

	/**
	 * Sort 126, argCount 3: display type, action, dialog, in that positional order.
	 */
	public String OpeningWindowListItem(final String arg0CurrentActionDisplayType, final String arg1CurrentAction, final String arg2CurrentDialog) {
		return msg.getPlaceholderString("OpeningWindowListItem").apply(arg0CurrentActionDisplayType, arg1CurrentAction, arg2CurrentDialog);
	}

	/**
	 * Sort 127, argCount 2. apply receives the action first and the dialog second, the order of
	 * the parameters, whatever their suffix digits suggest.
	 */
	public String CouldNotOpenWindow(final String arg1CurrentAction, final String arg0CurrentDialog) {
		return msg.getPlaceholderString("CouldNotOpenWindow").apply(arg1CurrentAction, arg0CurrentDialog);
	}

	/**
	 * Sort 128, no arguments.
	 */
	public String AboutZalralix() {
		return msg.getPlaceholderString("AboutZalralix").apply();
	}

	/**
	 * Sort 129, no arguments.
	 */
	public String ZalralixProductName() {
		return msg.getPlaceholderString("ZalralixProductName").apply();
	}

	/**
	 * Sort 130, no arguments.
	 */
	public String Version() {
		return msg.getPlaceholderString("Version").apply();
	}

	/**
	 * Sort 131; starts the run of preference labels and their validation messages, all without
	 * arguments, through sort 167.
	 */
	public String PrefIsland() {
		return msg.getPlaceholderString("PrefIsland").apply();
	}

	/**
	 * Sort 132, no arguments.
	 */
	public String DateFormat() {
		return msg.getPlaceholderString("DateFormat").apply();
	}

	/**
	 * Sort 133, no arguments.
	 */
	public String TimeFormat() {
		return msg.getPlaceholderString("TimeFormat").apply();
	}

	/**
	 * Sort 134, no arguments.
	 */
	public String NoOfDecimals() {
		return msg.getPlaceholderString("NoOfDecimals").apply();
	}

	/**
	 * Sort 135, no arguments.
	 */
	public String DecimalSeparator() {
		return msg.getPlaceholderString("DecimalSeparator").apply();
	}

	/**
	 * Sort 136, no arguments.
	 */
	public String DigitGroupingSeparator() {
		return msg.getPlaceholderString("DigitGroupingSeparator").apply();
	}

	/**
	 * Sort 137, no arguments.
	 */
	public String GotoNewLine() {
		return msg.getPlaceholderString("GotoNewLine").apply();
	}

	/**
	 * Sort 138, no arguments.
	 */
	public String NoOfRecordsPerSearch() {
		return msg.getPlaceholderString("NoOfRecordsPerSearch").apply();
	}

	/**
	 * Sort 139, no arguments; the format-error counterpart of DateFormat (sort 132).
	 */
	public String IllegalDateFormat() {
		return msg.getPlaceholderString("IllegalDateFormat").apply();
	}

	/**
	 * Sort 140, no arguments.
	 */
	public String IllegalTimeFormat() {
		return msg.getPlaceholderString("IllegalTimeFormat").apply();
	}

	/**
	 * Sort 141, no arguments.
	 */
	public String IllegalNoOfRecordsPerSearch() {
		return msg.getPlaceholderString("IllegalNoOfRecordsPerSearch").apply();
	}

	/**
	 * Sort 142, no arguments.
	 */
	public String IllegalNoOfDecimals() {
		return msg.getPlaceholderString("IllegalNoOfDecimals").apply();
	}

	/**
	 * Sort 143, no arguments.
	 */
	public String IllegalSeparatorSymbol() {
		return msg.getPlaceholderString("IllegalSeparatorSymbol").apply();
	}

	/**
	 * Sort 144, no arguments.
	 */
	public String SameDecimalAndDigitGroupingSymbol() {
		return msg.getPlaceholderString("SameDecimalAndDigitGroupingSymbol").apply();
	}

	/**
	 * Sort 145, no arguments.
	 */
	public String PingServer() {
		return msg.getPlaceholderString("PingServer").apply();
	}

	/**
	 * Sort 146, no arguments.
	 */
	public String NegNumFormat() {
		return msg.getPlaceholderString("NegNumFormat").apply();
	}

	/**
	 * Sort 147, no arguments.
	 */
	public String Default() {
		return msg.getPlaceholderString("Default").apply();
	}

	/**
	 * Sort 148, no arguments.
	 */
	public String ReopenWindowsAutomatically() {
		return msg.getPlaceholderString("ReopenWindowsAutomatically").apply();
	}

	/**
	 * Sort 149, no arguments.
	 */
	public String OpenWindowsSeparately() {
		return msg.getPlaceholderString("OpenWindowsSeparately").apply();
	}

	/**
	 * Sort 150, no arguments.
	 */
	public String CreateTabSeparatedFileFromReports() {
		return msg.getPlaceholderString("CreateTabSeparatedFileFromReports").apply();
	}

	/**
	 * Sort 151, no arguments.
	 */
	public String UseClientLineBreaks() {
		return msg.getPlaceholderString("UseClientLineBreaks").apply();
	}

	/**
	 * Sort 152; heads the four AfterSearchWithOneResult keys, sorts 152 to 155.
	 */
	public String AfterSearchWithOneResult() {
		return msg.getPlaceholderString("AfterSearchWithOneResult").apply();
	}

	/**
	 * Sort 153, no arguments.
	 */
	public String AfterSearchWithOneResultNoNavigation() {
		return msg.getPlaceholderString("AfterSearchWithOneResultNoNavigation").apply();
	}

	/**
	 * Sort 154, no arguments.
	 */
	public String AfterSearchWithOneResultNavigation() {
		return msg.getPlaceholderString("AfterSearchWithOneResultNavigation").apply();
	}

	/**
	 * Sort 155, no arguments.
	 */
	public String AfterSearchWithOneResultNavigationAndClose() {
		return msg.getPlaceholderString("AfterSearchWithOneResultNavigationAndClose").apply();
	}

	/**
	 * Sort 156, no arguments.
	 */
	public String ShowPictures() {
		return msg.getPlaceholderString("ShowPictures").apply();
	}

	/**
	 * Sort 157, no arguments.
	 */
	public String RealAsTimeCutover() {
		return msg.getPlaceholderString("RealAsTimeCutover").apply();
	}

	/**
	 * Sort 158; StartAtLoginWindows, StartAtLoginMac and StartAtLogin are three keys, sorts 158 to
	 * 160, and the caller chooses among them.
	 */
	public String StartAtLoginWindows() {
		return msg.getPlaceholderString("StartAtLoginWindows").apply();
	}

	/**
	 * Sort 159, no arguments.
	 */
	public String StartAtLoginMac() {
		return msg.getPlaceholderString("StartAtLoginMac").apply();
	}

	/**
	 * Sort 160, no arguments.
	 */
	public String StartAtLogin() {
		return msg.getPlaceholderString("StartAtLogin").apply();
	}

	/**
	 * Sort 161; the first of four dialog-cache keys, sorts 161 to 164.
	 */
	public String UseDialogCache() {
		return msg.getPlaceholderString("UseDialogCache").apply();
	}

	/**
	 * Sort 162, no arguments.
	 */
	public String NoOfMinutesToUseCache() {
		return msg.getPlaceholderString("NoOfMinutesToUseCache").apply();
	}

	/**
	 * Sort 163, no arguments.
	 */
	public String NoOfDaysToKeepCache() {
		return msg.getPlaceholderString("NoOfDaysToKeepCache").apply();
	}

	/**
	 * Sort 164, no arguments.
	 */
	public String ClearDialogCache() {
		return msg.getPlaceholderString("ClearDialogCache").apply();
	}

	/**
	 * Sort 165, no arguments.
	 */
	public String UseOKAsDefaultInWarnings() {
		return msg.getPlaceholderString("UseOKAsDefaultInWarnings").apply();
	}

	/**
	 * Sort 166, no arguments.
	 */
	public String YesAndTrueText() {
		return msg.getPlaceholderString("YesAndTrueText").apply();
	}

	/**
	 * Sort 167, no arguments.
	 */
	public String NoAndFalseText() {
		return msg.getPlaceholderString("NoAndFalseText").apply();
	}

	/**
	 * Sort 168; button labels run from here through LicensesButton at sort 174, all without
	 * arguments.
	 */
	public String CancelButton() {
		return msg.getPlaceholderString("CancelButton").apply();
	}

	/**
	 * Sort 169, no arguments.
	 */
	public String OKButton() {
		return msg.getPlaceholderString("OKButton").apply();
	}

	/**
	 * Sort 170, no arguments.
	 */
	public String CloseButton() {
		return msg.getPlaceholderString("CloseButton").apply();
	}

	/**
	 * Sort 171, no arguments.
	 */
	public String ApplyButton() {
		return msg.getPlaceholderString("ApplyButton").apply();
	}

	/**
	 * Sort 172, no arguments.
	 */
	public String ResetButton() {
		return msg.getPlaceholderString("ResetButton").apply();
	}

	/**
	 * Sort 173, no arguments.
	 */
	public String StopButton() {
		return msg.getPlaceholderString("StopButton").apply();
	}

	/**
	 * Sort 174, no arguments.
	 */
	public String LicensesButton() {
		return msg.getPlaceholderString("LicensesButton").apply();
	}

	/**
	 * Sort 175; the search labels that follow, through sort 200, take no arguments.
	 */
	public String PerformSearch() {
		return msg.getPlaceholderString("PerformSearch").apply();
	}

	/**
	 * Sort 176, no arguments.
	 */
	public String MoreSearch() {
		return msg.getPlaceholderString("MoreSearch").apply();
	}

	/**
	 * Sort 177, no arguments.
	 */
	public String SimpleSearchAndResult() {
		return msg.getPlaceholderString("SimpleSearchAndResult").apply();
	}

	/**
	 * Sort 178, no arguments.
	 */
	public String AdvancedSearch() {
		return msg.getPlaceholderString("AdvancedSearch").apply();
	}

	/**
	 * Sort 179, no arguments.
	 */
	public String SearchFieldColumnTitle() {
		return msg.getPlaceholderString("SearchFieldColumnTitle").apply();
	}

	/**
	 * Sort 180, no arguments.
	 */
	public String FirstCriterionColumnTitle() {
		return msg.getPlaceholderString("FirstCriterionColumnTitle").apply();
	}

	/**
	 * Sort 181, no arguments.
	 */
	public String OtherCriterionColumnTitle() {
		return msg.getPlaceholderString("OtherCriterionColumnTitle").apply();
	}

	/**
	 * Sort 182, no arguments.
	 */
	public String ChangeSearchFieldWarning() {
		return msg.getPlaceholderString("ChangeSearchFieldWarning").apply();
	}

	/**
	 * Sort 183, no arguments.
	 */
	public String AddValueAsCriterion() {
		return msg.getPlaceholderString("AddValueAsCriterion").apply();
	}

	/**
	 * Sort 184, no arguments; a separate key from AddCriterion (sort 370).
	 */
	public String AddCriterionForField() {
		return msg.getPlaceholderString("AddCriterionForField").apply();
	}

	/**
	 * Sort 185; ColumnSelectionDots and ColumnSelection (sort 186) are distinct keys.
	 */
	public String ColumnSelectionDots() {
		return msg.getPlaceholderString("ColumnSelectionDots").apply();
	}

	/**
	 * Sort 186, no arguments.
	 */
	public String ColumnSelection() {
		return msg.getPlaceholderString("ColumnSelection").apply();
	}

	/**
	 * Sort 187, no arguments.
	 */
	public String HiddenColumns() {
		return msg.getPlaceholderString("HiddenColumns").apply();
	}

	/**
	 * Sort 188, no arguments.
	 */
	public String VisibleColumns() {
		return msg.getPlaceholderString("VisibleColumns").apply();
	}

	/**
	 * Sort 189, no arguments.
	 */
	public String ShowAll() {
		return msg.getPlaceholderString("ShowAll").apply();
	}

	/**
	 * Sort 190, no arguments.
	 */
	public String ClearSearchCriteria() {
		return msg.getPlaceholderString("ClearSearchCriteria").apply();
	}

	/**
	 * Sort 191, no arguments.
	 */
	public String ClearSearchResult() {
		return msg.getPlaceholderString("ClearSearchResult").apply();
	}

	/**
	 * Sort 192; a separate key from ToolTipRemoveFilter (sort 490).
	 */
	public String RemoveFilter() {
		return msg.getPlaceholderString("RemoveFilter").apply();
	}

	/**
	 * Sort 193, no arguments.
	 */
	public String CloseSearchPane() {
		return msg.getPlaceholderString("CloseSearchPane").apply();
	}

	/**
	 * Sort 194, no arguments.
	 */
	public String CloseSearchWindow() {
		return msg.getPlaceholderString("CloseSearchWindow").apply();
	}

	/**
	 * Sort 195, no arguments.
	 */
	public String AscendingSort() {
		return msg.getPlaceholderString("AscendingSort").apply();
	}

	/**
	 * Sort 196, no arguments.
	 */
	public String DescendingSort() {
		return msg.getPlaceholderString("DescendingSort").apply();
	}

	/**
	 * Sort 197, no arguments.
	 */
	public String Filter() {
		return msg.getPlaceholderString("Filter").apply();
	}

	/**
	 * Sort 198, no arguments.
	 */
	public String TurnOffFilter() {
		return msg.getPlaceholderString("TurnOffFilter").apply();
	}

	/**
	 * Sort 199, no arguments.
	 */
	public String NoValue() {
		return msg.getPlaceholderString("NoValue").apply();
	}

	/**
	 * Sort 200, no arguments.
	 */
	public String Loading() {
		return msg.getPlaceholderString("Loading").apply();
	}

	/**
	 * Sort 201, one argument.
	 */
	public String Download(final String arg0) {
		return msg.getPlaceholderString("Download").apply(arg0);
	}

	/**
	 * Sort 202; the key keeps the "INTL" prefix as written.
	 */
	public String INTLString() {
		return msg.getPlaceholderString("INTLString").apply();
	}

	/**
	 * Sort 203; the login texts run through sort 209, all without arguments.
	 */
	public String LoginUserNameLabel() {
		return msg.getPlaceholderString("LoginUserNameLabel").apply();
	}

	/**
	 * Sort 204, no arguments.
	 */
	public String LoginPasswordLabel() {
		return msg.getPlaceholderString("LoginPasswordLabel").apply();
	}

	/**
	 * Sort 205, no arguments.
	 */
	public String LoggedInAlready() {
		return msg.getPlaceholderString("LoggedInAlready").apply();
	}

	/**
	 * Sort 206, no arguments.
	 */
	public String LogoutButton() {
		return msg.getPlaceholderString("LogoutButton").apply();
	}

	/**
	 * Sort 207, no arguments.
	 */
	public String LoginWindowTitle() {
		return msg.getPlaceholderString("LoginWindowTitle").apply();
	}

	/**
	 * Sort 208, no arguments.
	 */
	public String WrongPassword() {
		return msg.getPlaceholderString("WrongPassword").apply();
	}

	/**
	 * Sort 209, no arguments.
	 */
	public String UserNotFound() {
		return msg.getPlaceholderString("UserNotFound").apply();
	}

	/**
	 * Sort 210, no arguments.
	 */
	public String SelectDocument() {
		return msg.getPlaceholderString("SelectDocument").apply();
	}

	/**
	 * Sort 211, no arguments.
	 */
	public String SaveDocument() {
		return msg.getPlaceholderString("SaveDocument").apply();
	}

	/**
	 * Sort 212, no arguments.
	 */
	public String Offline() {
		return msg.getPlaceholderString("Offline").apply();
	}

	/**
	 * Sort 213; the three Synchronization status keys, sorts 213 to 215, take no arguments.
	 */
	public String SynchronizationFailed() {
		return msg.getPlaceholderString("SynchronizationFailed").apply();
	}

	/**
	 * Sort 214, no arguments.
	 */
	public String SynchronizationEnded() {
		return msg.getPlaceholderString("SynchronizationEnded").apply();
	}

	/**
	 * Sort 215, no arguments.
	 */
	public String SynchronizationStopped() {
		return msg.getPlaceholderString("SynchronizationStopped").apply();
	}

	/**
	 * Sort 216, argCount 10, the largest in the class. All ten Strings reach apply in declaration
	 * order, arg0 to arg9, so a caller must supply both the singular and plural forms itself, for
	 * example from Record/Records (sorts 219, 220) and WasSkipped/WereSkipped (223, 224).
	 */
	public String RecordsSkipped1(
			final String arg0NoOfRecords,
			final String arg1TableRecordsSingular,
			final String arg2TableRecordsPlural,
			final String arg3LocalRecordsSingular,
			final String arg4LocalRecordsPlural,
			final String arg5ServerRecordsSingular,
			final String arg6ServerRecordsPlural,
			final String arg7PlaySingular,
			final String arg8PlayPlural,
			final String arg9Play) {
		// The continuation line is part of the same call, so the ten values form one positional
		// list; reordering them here changes which placeholder each fills.
		return msg.getPlaceholderString("RecordsSkipped1").apply(arg0NoOfRecords, arg1TableRecordsSingular, arg2TableRecordsPlural, arg3LocalRecordsSingular,
				arg4LocalRecordsPlural, arg5ServerRecordsSingular, arg6ServerRecordsPlural, arg7PlaySingular, arg8PlayPlural, arg9Play);
	}

	/**
	 * Sort 217, argCount 7; the same first seven values as RecordsSkipped1, without the three play
	 * arguments.
	 */
	public String RecordsSkipped2(
			final String arg0NoOfRecords,
			final String arg1TableRecordsSingular,
			final String arg2TableRecordsPlural,
			final String arg3LocalRecordsSingular,
			final String arg4LocalRecordsPlural,
			final String arg5ServerRecordsSingular,
			final String arg6ServerRecordsPlural) {
		// Seven values passed positionally, matching the registered count of 7.
		return msg.getPlaceholderString("RecordsSkipped2").apply(arg0NoOfRecords, arg1TableRecordsSingular, arg2TableRecordsPlural, arg3LocalRecordsSingular,
				arg4LocalRecordsPlural, arg5ServerRecordsSingular, arg6ServerRecordsPlural);
	}

	/**
	 * Sort 218, no arguments.
	 */
	public String WorkOffline() {
		return msg.getPlaceholderString("WorkOffline").apply();
	}

	/**
	 * Sort 219; singular counterpart of Records (sort 220), a word a caller can pass into the
	 * RecordsSkipped messages.
	 */
	public String Record() {
		return msg.getPlaceholderString("Record").apply();
	}

	/**
	 * Sort 220, no arguments.
	 */
	public String Records() {
		return msg.getPlaceholderString("Records").apply();
	}

	/**
	 * Sort 221; pairs with TheseRecords (sort 222) as singular and plural.
	 */
	public String ThisRecord() {
		return msg.getPlaceholderString("ThisRecord").apply();
	}

	/**
	 * Sort 222, no arguments.
	 */
	public String TheseRecords() {
		return msg.getPlaceholderString("TheseRecords").apply();
	}

	/**
	 * Sort 223; pairs with WereSkipped (sort 224).
	 */
	public String WasSkipped() {
		return msg.getPlaceholderString("WasSkipped").apply();
	}

	/**
	 * Sort 224, no arguments.
	 */
	public String WereSkipped() {
		return msg.getPlaceholderString("WereSkipped").apply();
	}

	/**
	 * Sort 225, one argument.
	 */
	public String CardLocked(final String arg0TableRecord) {
		return msg.getPlaceholderString("CardLocked").apply(arg0TableRecord);
	}

	/**
	 * Sort 226, one argument.
	 */
	public String TableLocked(final String arg0TableName) {
		return msg.getPlaceholderString("TableLocked").apply(arg0TableName);
	}

	/**
	 * Sort 227, one argument.
	 */
	public String DialogLockedUntilSynchronized(final String arg0Dialog) {
		return msg.getPlaceholderString("DialogLockedUntilSynchronized").apply(arg0Dialog);
	}

	/**
	 * Sort 228, argCount 4. apply receives table record, ET, EK, operation, the declared parameter
	 * order, independent of the digit in each parameter name.
	 */
	public String ErrorFetchingKeysForSynchronization(final String arg1TableRecord, final String arg0ET, final String arg2EK, final String arg3Operation) {
		return msg.getPlaceholderString("ErrorFetchingKeysForSynchronization").apply(arg1TableRecord, arg0ET, arg2EK, arg3Operation);
	}

	/**
	 * Sort 229, one argument.
	 */
	public String RecordNotTransferred(final String arg0TableRecord) {
		return msg.getPlaceholderString("RecordNotTransferred").apply(arg0TableRecord);
	}

	/**
	 * Sort 230, one argument.
	 */
	public String SynchronizationInProgress(final String arg0SynchronizationType) {
		return msg.getPlaceholderString("SynchronizationInProgress").apply(arg0SynchronizationType);
	}

	/**
	 * Sort 231; pairs with ChosenLabel (sort 232).
	 */
	public String AvailableLabel() {
		return msg.getPlaceholderString("AvailableLabel").apply();
	}

	/**
	 * Sort 232, no arguments.
	 */
	public String ChosenLabel() {
		return msg.getPlaceholderString("ChosenLabel").apply();
	}

	/**
	 * Sort 233; the RCB keys run from here to sort 252, and only RCBWildcardAlert takes an
	 * argument.
	 */
	public String RCBTitle() {
		return msg.getPlaceholderString("RCBTitle").apply();
	}

	/**
	 * Sort 234, no arguments.
	 */
	public String RCBEquals() {
		return msg.getPlaceholderString("RCBEquals").apply();
	}

	/**
	 * Sort 235; RCBFrom, RCBTo and RCBBetween are three separate keys.
	 */
	public String RCBFrom() {
		return msg.getPlaceholderString("RCBFrom").apply();
	}

	/**
	 * Sort 236, no arguments.
	 */
	public String RCBTo() {
		return msg.getPlaceholderString("RCBTo").apply();
	}

	/**
	 * Sort 237, no arguments.
	 */
	public String RCBBetween() {
		return msg.getPlaceholderString("RCBBetween").apply();
	}

	/**
	 * Sort 238, no arguments.
	 */
	public String RCBDifferentFrom() {
		return msg.getPlaceholderString("RCBDifferentFrom").apply();
	}

	/**
	 * Sort 239, no arguments.
	 */
	public String RCBEmpty() {
		return msg.getPlaceholderString("RCBEmpty").apply();
	}

	/**
	 * Sort 240, no arguments.
	 */
	public String RCBWildcards() {
		return msg.getPlaceholderString("RCBWildcards").apply();
	}

	/**
	 * Sort 241, no arguments.
	 */
	public String RCBMatchesOne() {
		return msg.getPlaceholderString("RCBMatchesOne").apply();
	}

	/**
	 * Sort 242, no arguments.
	 */
	public String RCBMatchesAny() {
		return msg.getPlaceholderString("RCBMatchesAny").apply();
	}

	/**
	 * Sort 243, no arguments.
	 */
	public String RCBSpecialCharacters() {
		return msg.getPlaceholderString("RCBSpecialCharacters").apply();
	}

	/**
	 * Sort 244, no arguments.
	 */
	public String RCBGreaterThan() {
		return msg.getPlaceholderString("RCBGreaterThan").apply();
	}

	/**
	 * Sort 245, no arguments.
	 */
	public String RCBLessThan() {
		return msg.getPlaceholderString("RCBLessThan").apply();
	}

	/**
	 * Sort 246, no arguments.
	 */
	public String RCBResult() {
		return msg.getPlaceholderString("RCBResult").apply();
	}

	/**
	 * Sort 247, no arguments.
	 */
	public String RCBTooltip() {
		return msg.getPlaceholderString("RCBTooltip").apply();
	}

	/**
	 * Sort 248, one argument, the pattern; the only RCB key registered with argCount 1.
	 */
	public String RCBWildcardAlert(final String arg0Pattern) {
		return msg.getPlaceholderString("RCBWildcardAlert").apply(arg0Pattern);
	}

	/**
	 * Sort 249; the typed variants RCBInvalidInputNumber, RCBInvalidInputDate and
	 * RCBInvalidInputAmount precede the generic RCBInvalidInput at sort 252.
	 */
	public String RCBInvalidInputNumber() {
		return msg.getPlaceholderString("RCBInvalidInputNumber").apply();
	}

	/**
	 * Sort 250, no arguments.
	 */
	public String RCBInvalidInputDate() {
		return msg.getPlaceholderString("RCBInvalidInputDate").apply();
	}

	/**
	 * Sort 251, no arguments.
	 */
	public String RCBInvalidInputAmount() {
		return msg.getPlaceholderString("RCBInvalidInputAmount").apply();
	}

	/**
	 * Sort 252, no arguments.
	 */
	public String RCBInvalidInput() {
		return msg.getPlaceholderString("RCBInvalidInput").apply();
	}

	/**
	 * Sort 253, no arguments.
	 */
	public String RelatedWindows() {
		return msg.getPlaceholderString("RelatedWindows").apply();
	}

	/**
	 * Sort 254, no arguments.
	 */
	public String FieldRelatedWindows() {
		return msg.getPlaceholderString("FieldRelatedWindows").apply();
	}

	/**
	 * Sort 255, no arguments.
	 */
	public String OpenLink() {
		return msg.getPlaceholderString("OpenLink").apply();
	}

	/**
	 * Sort 256, no arguments.
	 */
	public String SendMailTo() {
		return msg.getPlaceholderString("SendMailTo").apply();
	}

	/**
	 * Sort 257, argCount 3. apply gets link, file type, browser instructions in that order, the
	 * declared order, not the order of the digits in the names.
	 */
	public String ErrorOpeningLink(final String arg0Link, final String arg2FileType, final String arg1BrowserInstructions) {
		return msg.getPlaceholderString("ErrorOpeningLink").apply(arg0Link, arg2FileType, arg1BrowserInstructions);
	}

	/**
	 * Sort 258, one argument.
	 */
	public String LinkTooltip(final String arg0Link) {
		return msg.getPlaceholderString("LinkTooltip").apply(arg0Link);
	}

	/**
	 * Sort 259; the error-report texts through sort 269 take no arguments.
	 */
	public String ErrorReportDesc() {
		return msg.getPlaceholderString("ErrorReportDesc").apply();
	}

	/**
	 * Sort 260, no arguments.
	 */
	public String SendErrorReportButton() {
		return msg.getPlaceholderString("SendErrorReportButton").apply();
	}

	/**
	 * Sort 261, no arguments.
	 */
	public String SendErrorReportCheckbox() {
		return msg.getPlaceholderString("SendErrorReportCheckbox").apply();
	}

	/**
	 * Sort 262, no arguments.
	 */
	public String StepSendThisEMailDesc() {
		return msg.getPlaceholderString("StepSendThisEMailDesc").apply();
	}

	/**
	 * Sort 263, no arguments.
	 */
	public String FillOutErrorReportDesc() {
		return msg.getPlaceholderString("FillOutErrorReportDesc").apply();
	}

	/**
	 * Sort 264, no arguments.
	 */
	public String StepDescribeActionsDesc() {
		return msg.getPlaceholderString("StepDescribeActionsDesc").apply();
	}

	/**
	 * Sort 265, no arguments.
	 */
	public String HeaderDescribeActionsDesc() {
		return msg.getPlaceholderString("HeaderDescribeActionsDesc").apply();
	}

	/**
	 * Sort 266, no arguments.
	 */
	public String StartOfDescribeActionsDesc() {
		return msg.getPlaceholderString("StartOfDescribeActionsDesc").apply();
	}

	/**
	 * Sort 267, no arguments.
	 */
	public String StepPasteProgramLogDesc() {
		return msg.getPlaceholderString("StepPasteProgramLogDesc").apply();
	}

	/**
	 * Sort 268, no arguments.
	 */
	public String HeaderPasteProgramLogDesc() {
		return msg.getPlaceholderString("HeaderPasteProgramLogDesc").apply();
	}

	/**
	 * Sort 269, no arguments.
	 */
	public String ClipboardContainsProgramLogDesc() {
		return msg.getPlaceholderString("ClipboardContainsProgramLogDesc").apply();
	}

	/**
	 * Sort 270, one argument; the key label is passed in rather than fixed in the message, with
	 * DetailsPasteMacDesc (sort 271) as the separate key for the other platform.
	 */
	public String DetailsPasteWinDesc(final String arg0CtrlKey) {
		return msg.getPlaceholderString("DetailsPasteWinDesc").apply(arg0CtrlKey);
	}

	/**
	 * Sort 271, one argument.
	 */
	public String DetailsPasteMacDesc(final String arg0CmdKey) {
		return msg.getPlaceholderString("DetailsPasteMacDesc").apply(arg0CmdKey);
	}

	/**
	 * Sort 272; the folder-tree actions through sort 275 take no arguments.
	 */
	public String NewFolder() {
		return msg.getPlaceholderString("NewFolder").apply();
	}

	/**
	 * Sort 273, no arguments.
	 */
	public String Remove() {
		return msg.getPlaceholderString("Remove").apply();
	}

	/**
	 * Sort 274, no arguments.
	 */
	public String Rename() {
		return msg.getPlaceholderString("Rename").apply();
	}

	/**
	 * Sort 275, no arguments.
	 */
	public String MoveToFolder() {
		return msg.getPlaceholderString("MoveToFolder").apply();
	}

	/**
	 * Sort 276, one argument; the matching empty-name message (sort 277) takes none.
	 */
	public String NodeWithNameAlreadyExist(final String arg0) {
		return msg.getPlaceholderString("NodeWithNameAlreadyExist").apply(arg0);
	}

	/**
	 * Sort 277, no arguments.
	 */
	public String NodeWithEmptyNameNotAllowed() {
		return msg.getPlaceholderString("NodeWithEmptyNameNotAllowed").apply();
	}

	/**
	 * Sort 278, no arguments.
	 */
	public String ReportPreviewTitle() {
		return msg.getPlaceholderString("ReportPreviewTitle").apply();
	}

	/**
	 * Sort 279, no arguments.
	 */
	public String ReportResultTitle() {
		return msg.getPlaceholderString("ReportResultTitle").apply();
	}

	/**
	 * Sort 280, no arguments.
	 */
	public String Run() {
		return msg.getPlaceholderString("Run").apply();
	}

	/**
	 * Sort 281, no arguments.
	 */
	public String Support() {
		return msg.getPlaceholderString("Support").apply();
	}

	/**
	 * Sort 282, no arguments.
	 */
	public String AboutReports() {
		return msg.getPlaceholderString("AboutReports").apply();
	}

	/**
	 * Sort 283, no arguments.
	 */
	public String HelpToThisReport() {
		return msg.getPlaceholderString("HelpToThisReport").apply();
	}

	/**
	 * Sort 284, no arguments.
	 */
	public String Forward() {
		return msg.getPlaceholderString("Forward").apply();
	}

	/**
	 * Sort 285, no arguments.
	 */
	public String Back() {
		return msg.getPlaceholderString("Back").apply();
	}

	/**
	 * Sort 286, no arguments.
	 */
	public String ClearAll() {
		return msg.getPlaceholderString("ClearAll").apply();
	}

	/**
	 * Sort 287, no arguments.
	 */
	public String Open() {
		return msg.getPlaceholderString("Open").apply();
	}

	/**
	 * Sort 288, no arguments.
	 */
	public String SaveAs() {
		return msg.getPlaceholderString("SaveAs").apply();
	}

	/**
	 * Sort 289; a separate key from ExportingReport (sort 291), which takes a report name.
	 */
	public String Export() {
		return msg.getPlaceholderString("Export").apply();
	}

	/**
	 * Sort 290, no arguments.
	 */
	public String Import() {
		return msg.getPlaceholderString("Import").apply();
	}

	/**
	 * Sort 291, one argument.
	 */
	public String ExportingReport(final String arg0ReportName) {
		return msg.getPlaceholderString("ExportingReport").apply(arg0ReportName);
	}

	/**
	 * Sort 292, one argument.
	 */
	public String ImportingReport(final String arg0ReportName) {
		return msg.getPlaceholderString("ImportingReport").apply(arg0ReportName);
	}

	/**
	 * Sort 293, no arguments.
	 */
	public String Print() {
		return msg.getPlaceholderString("Print").apply();
	}

	/**
	 * Sort 294, no arguments.
	 */
	public String Properties() {
		return msg.getPlaceholderString("Properties").apply();
	}

	/**
	 * Sort 295, no arguments.
	 */
	public String MyReports() {
		return msg.getPlaceholderString("MyReports").apply();
	}

	/**
	 * Sort 296, no arguments.
	 */
	public String EmptyMyReportsMenuItem() {
		return msg.getPlaceholderString("EmptyMyReportsMenuItem").apply();
	}

	/**
	 * Sort 297, no arguments.
	 */
	public String StandardReports() {
		return msg.getPlaceholderString("StandardReports").apply();
	}

	/**
	 * Sort 298, no arguments.
	 */
	public String LastUsedReports() {
		return msg.getPlaceholderString("LastUsedReports").apply();
	}

	/**
	 * Sort 299, no arguments.
	 */
	public String OrganizeMyReports() {
		return msg.getPlaceholderString("OrganizeMyReports").apply();
	}

	/**
	 * Sort 300, no arguments.
	 */
	public String Reports() {
		return msg.getPlaceholderString("Reports").apply();
	}

	/**
	 * Sort 301, no arguments.
	 */
	public String SelectAFolder() {
		return msg.getPlaceholderString("SelectAFolder").apply();
	}

	/**
	 * Sort 302; the title and the body text (sort 303) are separate keys.
	 */
	public String WaitingForDataFromServerTitle() {
		return msg.getPlaceholderString("WaitingForDataFromServerTitle").apply();
	}

	/**
	 * Sort 303, no arguments.
	 */
	public String WaitingForDataFromServer() {
		return msg.getPlaceholderString("WaitingForDataFromServer").apply();
	}

	/**
	 * Sort 304, no arguments.
	 */
	public String RunningReport() {
		return msg.getPlaceholderString("RunningReport").apply();
	}

	/**
	 * Sort 305, no arguments.
	 */
	public String Report() {
		return msg.getPlaceholderString("Report").apply();
	}

	/**
	 * Sort 306, no arguments.
	 */
	public String RowSelection() {
		return msg.getPlaceholderString("RowSelection").apply();
	}

	/**
	 * Sort 307, one argument, the link.
	 */
	public String ReportNotFinishPressRun(final String arg0Link) {
		return msg.getPlaceholderString("ReportNotFinishPressRun").apply(arg0Link);
	}

	/**
	 * Sort 308, no arguments.
	 */
	public String ShowBy() {
		return msg.getPlaceholderString("ShowBy").apply();
	}

	/**
	 * Sort 309, no arguments.
	 */
	public String SeeLayout() {
		return msg.getPlaceholderString("SeeLayout").apply();
	}

	/**
	 * Sort 310, no arguments.
	 */
	public String PrintStatus() {
		return msg.getPlaceholderString("PrintStatus").apply();
	}

	/**
	 * Sort 311, no arguments.
	 */
	public String DataCreated() {
		return msg.getPlaceholderString("DataCreated").apply();
	}

	/**
	 * Sort 312, no arguments.
	 */
	public String NoDataCreation() {
		return msg.getPlaceholderString("NoDataCreation").apply();
	}

	/**
	 * Sort 313, no arguments.
	 */
	public String NoPrint() {
		return msg.getPlaceholderString("NoPrint").apply();
	}

	/**
	 * Sort 314; the key is spelled "Generel", and the accessor and registration must keep the same
	 * spelling.
	 */
	public String GenerelColumnProperties() {
		return msg.getPlaceholderString("GenerelColumnProperties").apply();
	}

	/**
	 * Sort 315, no arguments.
	 */
	public String TrafficLighting() {
		return msg.getPlaceholderString("TrafficLighting").apply();
	}

	/**
	 * Sort 316, no arguments.
	 */
	public String ChooseColor() {
		return msg.getPlaceholderString("ChooseColor").apply();
	}

	/**
	 * Sort 317, one argument, the operator; the other column actions through sort 320 take none.
	 */
	public String AddColumns(final String arg0operator) {
		return msg.getPlaceholderString("AddColumns").apply(arg0operator);
	}

	/**
	 * Sort 318, no arguments.
	 */
	public String RemoveColumns() {
		return msg.getPlaceholderString("RemoveColumns").apply();
	}

	/**
	 * Sort 319, no arguments.
	 */
	public String MoveColumnsUp() {
		return msg.getPlaceholderString("MoveColumnsUp").apply();
	}

	/**
	 * Sort 320, no arguments.
	 */
	public String MoveColumnsDown() {
		return msg.getPlaceholderString("MoveColumnsDown").apply();
	}

	/**
	 * Sort 321, argCount 2. apply receives the value field first and the non-value field second,
	 * the declared order.
	 */
	public String ValueElementsAbove(final String arg1ValueField, final String arg0NonValueField) {
		return msg.getPlaceholderString("ValueElementsAbove").apply(arg1ValueField, arg0NonValueField);
	}

	/**
	 * Sort 322, one argument.
	 */
	public String NoValueElementsBelow(final String arg0ValueField) {
		return msg.getPlaceholderString("NoValueElementsBelow").apply(arg0ValueField);
	}

	/**
	 * Sort 323, no arguments.
	 */
	public String CannotSetSubtotalOnValue() {
		return msg.getPlaceholderString("CannotSetSubtotalOnValue").apply();
	}

	/**
	 * Sort 324, no arguments.
	 */
	public String FindNext() {
		return msg.getPlaceholderString("FindNext").apply();
	}

	/**
	 * Sort 325, no arguments.
	 */
	public String FindPrevious() {
		return msg.getPlaceholderString("FindPrevious").apply();
	}

	/**
	 * Sort 326, no arguments.
	 */
	public String FindAll() {
		return msg.getPlaceholderString("FindAll").apply();
	}

	/**
	 * Sort 327; the key is spelled "Properites", and lookups by name must use that spelling, not
	 * the one in Properties (sort 294).
	 */
	public String ReportProperites() {
		return msg.getPlaceholderString("ReportProperites").apply();
	}

	/**
	 * Sort 328, one argument.
	 */
	public String LayoutPropertiesForColumn(final String arg0AnyName) {
		return msg.getPlaceholderString("LayoutPropertiesForColumn").apply(arg0AnyName);
	}

	/**
	 * Sort 329, no arguments.
	 */
	public String UseTitle() {
		return msg.getPlaceholderString("UseTitle").apply();
	}

	/**
	 * Sort 330, no arguments.
	 */
	public String UseWidth() {
		return msg.getPlaceholderString("UseWidth").apply();
	}

	/**
	 * Sort 331, no arguments.
	 */
	public String UseAlignment() {
		return msg.getPlaceholderString("UseAlignment").apply();
	}

	/**
	 * Sort 332, no arguments.
	 */
	public String YourColumns() {
		return msg.getPlaceholderString("YourColumns").apply();
	}

	/**
	 * Sort 333, no arguments.
	 */
	public String EditReportLayout() {
		return msg.getPlaceholderString("EditReportLayout").apply();
	}

	/**
	 * Sort 334, no arguments.
	 */
	public String EditColumnLayout() {
		return msg.getPlaceholderString("EditColumnLayout").apply();
	}

	/**
	 * Sort 335; a separate key from FindMenu0 and FindMenu (sorts 0 and 1).
	 */
	public String Find() {
		return msg.getPlaceholderString("Find").apply();
	}

	/**
	 * Sort 336, one argument, the report name.
	 */
	public String LayoutPropertiesForReport(final String arg0ReportName) {
		return msg.getPlaceholderString("LayoutPropertiesForReport").apply(arg0ReportName);
	}

	/**
	 * Sort 337, no arguments.
	 */
	public String UseHeader() {
		return msg.getPlaceholderString("UseHeader").apply();
	}

	/**
	 * Sort 338, no arguments.
	 */
	public String UseFooter() {
		return msg.getPlaceholderString("UseFooter").apply();
	}

	/**
	 * Sort 339, no arguments.
	 */
	public String Subtotal() {
		return msg.getPlaceholderString("Subtotal").apply();
	}

	/**
	 * Sort 340, no arguments.
	 */
	public String Add() {
		return msg.getPlaceholderString("Add").apply();
	}

	/**
	 * Sort 341, no arguments.
	 */
	public String AddField() {
		return msg.getPlaceholderString("AddField").apply();
	}

	/**
	 * Sort 342, one argument.
	 */
	public String NoCriteriasDefined(final String arg0ReportName) {
		return msg.getPlaceholderString("NoCriteriasDefined").apply(arg0ReportName);
	}

	/**
	 * Sort 343; starts eight consecutive one-argument Cannot… report messages, sorts 343 to 350.
	 */
	public String CannotSaveReport(final String arg0Reason) {
		return msg.getPlaceholderString("CannotSaveReport").apply(arg0Reason);
	}

	/**
	 * Sort 344, one argument.
	 */
	public String CannotRemoveReport(final String arg0) {
		return msg.getPlaceholderString("CannotRemoveReport").apply(arg0);
	}

	/**
	 * Sort 345, one argument.
	 */
	public String CannotRemoveFolder(final String arg0) {
		return msg.getPlaceholderString("CannotRemoveFolder").apply(arg0);
	}

	/**
	 * Sort 346, one argument.
	 */
	public String CannotMoveReport(final String arg0) {
		return msg.getPlaceholderString("CannotMoveReport").apply(arg0);
	}

	/**
	 * Sort 347, one argument.
	 */
	public String CannotRenameReport(final String arg0) {
		return msg.getPlaceholderString("CannotRenameReport").apply(arg0);
	}

	/**
	 * Sort 348, one argument.
	 */
	public String CannotOpenReport(final String arg0) {
		return msg.getPlaceholderString("CannotOpenReport").apply(arg0);
	}

	/**
	 * Sort 349, one argument.
	 */
	public String CannotAccessReport(final String arg0) {
		return msg.getPlaceholderString("CannotAccessReport").apply(arg0);
	}

	/**
	 * Sort 350, one argument.
	 */
	public String CannotRunReportOutOfMemory(final String arg0) {
		return msg.getPlaceholderString("CannotRunReportOutOfMemory").apply(arg0);
	}

	/**
	 * Sort 351; Page and Of (sort 352) are separate zero-argument words, so any page count is
	 * assembled by the caller.
	 */
	public String Page() {
		return msg.getPlaceholderString("Page").apply();
	}

	/**
	 * Sort 352, no arguments.
	 */
	public String Of() {
		return msg.getPlaceholderString("Of").apply();
	}

	/**
	 * Sort 353, no arguments.
	 */
	public String GoToPage() {
		return msg.getPlaceholderString("GoToPage").apply();
	}

	/**
	 * Sort 354, no arguments.
	 */
	public String ExpandFolders() {
		return msg.getPlaceholderString("ExpandFolders").apply();
	}

	/**
	 * Sort 355, no arguments.
	 */
	public String CollapseFolders() {
		return msg.getPlaceholderString("CollapseFolders").apply();
	}

	/**
	 * Sort 356, no arguments.
	 */
	public String AllFields() {
		return msg.getPlaceholderString("AllFields").apply();
	}

	/**
	 * Sort 357, no arguments.
	 */
	public String ValueFields() {
		return msg.getPlaceholderString("ValueFields").apply();
	}

	/**
	 * Sort 358, no arguments.
	 */
	public String NonValueFields() {
		return msg.getPlaceholderString("NonValueFields").apply();
	}

	/**
	 * Sort 359, no arguments.
	 */
	public String OutputMatchesCriteria() {
		return msg.getPlaceholderString("OutputMatchesCriteria").apply();
	}

	/**
	 * Sort 360, no arguments.
	 */
	public String OutputDoesNotMatchCriteria() {
		return msg.getPlaceholderString("OutputDoesNotMatchCriteria").apply();
	}

	/**
	 * Sort 361, no arguments.
	 */
	public String YourPath() {
		return msg.getPlaceholderString("YourPath").apply();
	}

	/**
	 * Sort 362, no arguments.
	 */
	public String NoPathAvailable() {
		return msg.getPlaceholderString("NoPathAvailable").apply();
	}

	/**
	 * Sort 363, one argument, the path.
	 */
	public String OverwriteFile(final String arg0Path) {
		return msg.getPlaceholderString("OverwriteFile").apply(arg0Path);
	}

	/**
	 * Sort 364, no arguments.
	 */
	public String ExportFormat() {
		return msg.getPlaceholderString("ExportFormat").apply();
	}

	/**
	 * Sort 365, no arguments.
	 */
	public String PageSetup() {
		return msg.getPlaceholderString("PageSetup").apply();
	}

	/**
	 * Sort 366, no arguments.
	 */
	public String Show() {
		return msg.getPlaceholderString("Show").apply();
	}

	/**
	 * Sort 367, no arguments.
	 */
	public String PaperFormat() {
		return msg.getPlaceholderString("PaperFormat").apply();
	}

	/**
	 * Sort 368, no arguments.
	 */
	public String PaperOrientation() {
		return msg.getPlaceholderString("PaperOrientation").apply();
	}

	/**
	 * Sort 369, no arguments.
	 */
	public String ToolsMenu() {
		return msg.getPlaceholderString("ToolsMenu").apply();
	}

	/**
	 * Sort 370; the criterion and field editing labels run through sort 379, all without
	 * arguments.
	 */
	public String AddCriterion() {
		return msg.getPlaceholderString("AddCriterion").apply();
	}

	/**
	 * Sort 371, no arguments.
	 */
	public String AddCriterionHelp() {
		return msg.getPlaceholderString("AddCriterionHelp").apply();
	}

	/**
	 * Sort 372, no arguments.
	 */
	public String AddCriterionAbove() {
		return msg.getPlaceholderString("AddCriterionAbove").apply();
	}

	/**
	 * Sort 373, no arguments.
	 */
	public String AddCriterionBelow() {
		return msg.getPlaceholderString("AddCriterionBelow").apply();
	}

	/**
	 * Sort 374, no arguments.
	 */
	public String RemoveCriterion() {
		return msg.getPlaceholderString("RemoveCriterion").apply();
	}

	/**
	 * Sort 375, no arguments.
	 */
	public String AddFieldHelp() {
		return msg.getPlaceholderString("AddFieldHelp").apply();
	}

	/**
	 * Sort 376, no arguments.
	 */
	public String AddFieldAbove() {
		return msg.getPlaceholderString("AddFieldAbove").apply();
	}

	/**
	 * Sort 377, no arguments.
	 */
	public String AddFieldBelow() {
		return msg.getPlaceholderString("AddFieldBelow").apply();
	}

	/**
	 * Sort 378, no arguments.
	 */
	public String RemoveField() {
		return msg.getPlaceholderString("RemoveField").apply();
	}

	/**
	 * Sort 379, no arguments.
	 */
	public String ReplaceCurrentField() {
		return msg.getPlaceholderString("ReplaceCurrentField").apply();
	}

	/**
	 * Sort 380, no arguments.
	 */
	public String GeneralTab() {
		return msg.getPlaceholderString("GeneralTab").apply();
	}

	/**
	 * Sort 381, no arguments.
	 */
	public String ReportingTab() {
		return msg.getPlaceholderString("ReportingTab").apply();
	}

	/**
	 * Sort 382; the label and its button text (sort 383) are separate keys, a pattern repeated by
	 * RebuildMyReports and RGLPageSetup.
	 */
	public String ClearReporting() {
		return msg.getPlaceholderString("ClearReporting").apply();
	}

	/**
	 * Sort 383, no arguments.
	 */
	public String ClearReportingButton() {
		return msg.getPlaceholderString("ClearReportingButton").apply();
	}

	/**
	 * Sort 384, no arguments.
	 */
	public String ClearLastUsedReports() {
		return msg.getPlaceholderString("ClearLastUsedReports").apply();
	}

	/**
	 * Sort 385, no arguments.
	 */
	public String RebuildMyReports() {
		return msg.getPlaceholderString("RebuildMyReports").apply();
	}

	/**
	 * Sort 386, no arguments.
	 */
	public String RebuildMyReportsButton() {
		return msg.getPlaceholderString("RebuildMyReportsButton").apply();
	}

	/**
	 * Sort 387, no arguments.
	 */
	public String RGLPageSetup() {
		return msg.getPlaceholderString("RGLPageSetup").apply();
	}

	/**
	 * Sort 388, no arguments.
	 */
	public String RGLPageSetupButton() {
		return msg.getPlaceholderString("RGLPageSetupButton").apply();
	}

	/**
	 * Sort 389, no arguments.
	 */
	public String RerunReportDueToNoCachedData() {
		return msg.getPlaceholderString("RerunReportDueToNoCachedData").apply();
	}

	/**
	 * Sort 390, no arguments.
	 */
	public String ActualSize() {
		return msg.getPlaceholderString("ActualSize").apply();
	}

	/**
	 * Sort 391, no arguments.
	 */
	public String ZoomIn() {
		return msg.getPlaceholderString("ZoomIn").apply();
	}

	/**
	 * Sort 392, no arguments.
	 */
	public String ZoomOut() {
		return msg.getPlaceholderString("ZoomOut").apply();
	}

	/**
	 * Sort 393, no arguments.
	 */
	public String Zoom() {
		return msg.getPlaceholderString("Zoom").apply();
	}

	/**
	 * Sort 394, no arguments.
	 */
	public String SetSubtotal() {
		return msg.getPlaceholderString("SetSubtotal").apply();
	}

	/**
	 * Sort 395, no arguments.
	 */
	public String ClearSubtotal() {
		return msg.getPlaceholderString("ClearSubtotal").apply();
	}

	/**
	 * Sort 396, one argument.
	 */
	public String ReportUpgraded(final String arg0ReportName) {
		return msg.getPlaceholderString("ReportUpgraded").apply(arg0ReportName);
	}

	/**
	 * Sort 397; the three ReportOpenFailure keys, sorts 397 to 399, carry no arguments.
	 */
	public String ReportOpenFailure1() {
		return msg.getPlaceholderString("ReportOpenFailure1").apply();
	}

	/**
	 * Sort 398, no arguments.
	 */
	public String ReportOpenFailure2() {
		return msg.getPlaceholderString("ReportOpenFailure2").apply();
	}

	/**
	 * Sort 399, no arguments.
	 */
	public String ReportOpenFailure3() {
		return msg.getPlaceholderString("ReportOpenFailure3").apply();
	}

	/**
	 * Sort 400, no arguments.
	 */
	public String BlankReportGroupName() {
		return msg.getPlaceholderString("BlankReportGroupName").apply();
	}

	/**
	 * Sort 401, no arguments.
	 */
	public String Notifications() {
		return msg.getPlaceholderString("Notifications").apply();
	}

	/**
	 * Sort 402, no arguments.
	 */
	public String SearchingForNotifications() {
		return msg.getPlaceholderString("SearchingForNotifications").apply();
	}

	/**
	 * Sort 403, no arguments.
	 */
	public String RefreshNotifications() {
		return msg.getPlaceholderString("RefreshNotifications").apply();
	}

	/**
	 * Sort 404, no arguments.
	 */
	public String NoNotifications() {
		return msg.getPlaceholderString("NoNotifications").apply();
	}

	/**
	 * Sort 405, no arguments.
	 */
	public String CopyPath() {
		return msg.getPlaceholderString("CopyPath").apply();
	}

	/**
	 * Sort 406; the window start-up progress texts run through sort 414, and only PreopeningWindow
	 * takes an argument.
	 */
	public String OpeningWindow() {
		return msg.getPlaceholderString("OpeningWindow").apply();
	}

	/**
	 * Sort 407, no arguments.
	 */
	public String ReadingWindowSettings() {
		return msg.getPlaceholderString("ReadingWindowSettings").apply();
	}

	/**
	 * Sort 408, no arguments.
	 */
	public String ReadingWindowMenus() {
		return msg.getPlaceholderString("ReadingWindowMenus").apply();
	}

	/**
	 * Sort 409, no arguments.
	 */
	public String StartingWindow() {
		return msg.getPlaceholderString("StartingWindow").apply();
	}

	/**
	 * Sort 410, no arguments.
	 */
	public String FinishedStartingWindow() {
		return msg.getPlaceholderString("FinishedStartingWindow").apply();
	}

	/**
	 * Sort 411, one argument, the preopen specification.
	 */
	public String PreopeningWindow(final String arg0PreopenSpecification) {
		return msg.getPlaceholderString("PreopeningWindow").apply(arg0PreopenSpecification);
	}

	/**
	 * Sort 412, no arguments.
	 */
	public String Stopped() {
		return msg.getPlaceholderString("Stopped").apply();
	}

	/**
	 * Sort 413, no arguments.
	 */
	public String PreopeningWindows() {
		return msg.getPlaceholderString("PreopeningWindows").apply();
	}

	/**
	 * Sort 414, no arguments.
	 */
	public String Preparing() {
		return msg.getPlaceholderString("Preparing").apply();
	}

	/**
	 * Sort 415, no arguments.
	 */
	public String DropDownButton() {
		return msg.getPlaceholderString("DropDownButton").apply();
	}

	/**
	 * Sort 416, no arguments.
	 */
	public String DropDownButtonAlone() {
		return msg.getPlaceholderString("DropDownButtonAlone").apply();
	}

	/**
	 * Sort 417, no arguments.
	 */
	public String ShowLineIdentifiers() {
		return msg.getPlaceholderString("ShowLineIdentifiers").apply();
	}

	/**
	 * Sort 418, no arguments.
	 */
	public String HideLineIdentifiers() {
		return msg.getPlaceholderString("HideLineIdentifiers").apply();
	}

	/**
	 * Sort 419, no arguments.
	 */
	public String Building() {
		return msg.getPlaceholderString("Building").apply();
	}

	/**
	 * Sort 420, no arguments.
	 */
	public String Rebuilding() {
		return msg.getPlaceholderString("Rebuilding").apply();
	}

	/**
	 * Sort 421, no arguments.
	 */
	public String Failed() {
		return msg.getPlaceholderString("Failed").apply();
	}

	/**
	 * Sort 422, argCount 2: X spec first, where clause second.
	 */
	public String OnlyXShownWhere(final String arg0XSpec, final String arg1WhereClause) {
		return msg.getPlaceholderString("OnlyXShownWhere").apply(arg0XSpec, arg1WhereClause);
	}

	/**
	 * Sort 423, argCount 2; it takes the same two values in the same order as OnlyXShownWhere but
	 * is a separate key.
	 */
	public String OnlyXShown(final String arg0XSpec, final String arg1WhereClause) {
		return msg.getPlaceholderString("OnlyXShown").apply(arg0XSpec, arg1WhereClause);
	}

	/**
	 * Sort 424; the OnlyXShown fragments through sort 428 take no arguments, so callers build the
	 * where clause from them before passing it to the two-argument keys above.
	 */
	public String OnlyXShownIs() {
		return msg.getPlaceholderString("OnlyXShownIs").apply();
	}

	/**
	 * Sort 425, no arguments.
	 */
	public String OnlyXShownAnd() {
		return msg.getPlaceholderString("OnlyXShownAnd").apply();
	}

	/**
	 * Sort 426, no arguments.
	 */
	public String OnlyXShownWildCard() {
		return msg.getPlaceholderString("OnlyXShownWildCard").apply();
	}

	/**
	 * Sort 427, no arguments.
	 */
	public String OnlyXShownLeftParenthesis() {
		return msg.getPlaceholderString("OnlyXShownLeftParenthesis").apply();
	}

	/**
	 * Sort 428, no arguments.
	 */
	public String OnlyXShownRightParenthesis() {
		return msg.getPlaceholderString("OnlyXShownRightParenthesis").apply();
	}

	/**
	 * Indexed with argCount 2, sort 429. The int goes only to getPlaceholderString; user and ET go
	 * to apply in that order.
	 */
	public String LockedByAnotherUser(final int arg02SortNumber, final String arg0User, final String arg1ET) {
		return msg.getPlaceholderString("LockedByAnotherUser", arg02SortNumber).apply(arg0User, arg1ET);
	}

	/**
	 * Sort 430, one argument.
	 */
	public String EnabledAutopilot(final String arg0) {
		return msg.getPlaceholderString("EnabledAutopilot").apply(arg0);
	}

	/**
	 * Indexed, sort 431, the last indexed registration; the int selects through
	 * getPlaceholderString and arg0 fills the text.
	 */
	public String CreateNew(final int arg0SortNumber, final String arg0) {
		return msg.getPlaceholderString("CreateNew", arg0SortNumber).apply(arg0);
	}

	/**
	 * Sort 432, one argument; the with-tab-name variant (sort 433) takes two.
	 */
	public String WorkAreaTitleWithoutTabName(final String arg0MainDialog) {
		return msg.getPlaceholderString("WorkAreaTitleWithoutTabName").apply(arg0MainDialog);
	}

	/**
	 * Sort 433, argCount 2: tab name first, main dialog second.
	 */
	public String WorkAreaTitleWithTabName(final String arg0TabName, final String arg1MainDialog) {
		return msg.getPlaceholderString("WorkAreaTitleWithTabName").apply(arg0TabName, arg1MainDialog);
	}

	/**
	 * Sort 434, argCount 2: main dialog, then save status.
	 */
	public String DialogWindowTitle(final String arg0MainDialog, final String arg1SaveStatus) {
		return msg.getPlaceholderString("DialogWindowTitle").apply(arg0MainDialog, arg1SaveStatus);
	}

	/**
	 * Sort 435, argCount 2: operator name first, main dialog second.
	 */
	public String ReportWindowTitle(final String arg0OperatorName, final String arg1MainDialog) {
		return msg.getPlaceholderString("ReportWindowTitle").apply(arg0OperatorName, arg1MainDialog);
	}

	/**
	 * Sort 436, no arguments.
	 */
	public String OpenDialogsHereFromTheMenu() {
		return msg.getPlaceholderString("OpenDialogsHereFromTheMenu").apply();
	}

	/**
	 * Sort 437, no arguments.
	 */
	public String ShowMenuToTheLeft() {
		return msg.getPlaceholderString("ShowMenuToTheLeft").apply();
	}

	/**
	 * Sort 438, no arguments.
	 */
	public String Tab() {
		return msg.getPlaceholderString("Tab").apply();
	}

	/**
	 * Sort 439; pairs with OpenDialogOutsideWorkarea (sort 440).
	 */
	public String OpenDialogInsideWorkarea() {
		return msg.getPlaceholderString("OpenDialogInsideWorkarea").apply();
	}

	/**
	 * Sort 440, no arguments.
	 */
	public String OpenDialogOutsideWorkarea() {
		return msg.getPlaceholderString("OpenDialogOutsideWorkarea").apply();
	}

	/**
	 * Sort 441, no arguments.
	 */
	public String Keyboard() {
		return msg.getPlaceholderString("Keyboard").apply();
	}

	/**
	 * Sort 442, no arguments.
	 */
	public String Tables() {
		return msg.getPlaceholderString("Tables").apply();
	}

	/**
	 * Sort 443, no arguments.
	 */
	public String HowToInsert() {
		return msg.getPlaceholderString("HowToInsert").apply();
	}

	/**
	 * Sort 444, no arguments.
	 */
	public String InsertLineBreakUsing() {
		return msg.getPlaceholderString("InsertLineBreakUsing").apply();
	}

	/**
	 * Sort 445, no arguments.
	 */
	public String SaveChangesUsing() {
		return msg.getPlaceholderString("SaveChangesUsing").apply();
	}

	/**
	 * Sort 446; platform wording is split into this key and OnWindowsLinuxAndBrowsers (sort 447).
	 */
	public String OnMacOSX() {
		return msg.getPlaceholderString("OnMacOSX").apply();
	}

	/**
	 * Sort 447, no arguments.
	 */
	public String OnWindowsLinuxAndBrowsers() {
		return msg.getPlaceholderString("OnWindowsLinuxAndBrowsers").apply();
	}

	/**
	 * Sort 448, no arguments.
	 */
	public String HowToDetermine() {
		return msg.getPlaceholderString("HowToDetermine").apply();
	}

	/**
	 * Sort 449, no arguments.
	 */
	public String ConstantNumberOfLines() {
		return msg.getPlaceholderString("ConstantNumberOfLines").apply();
	}

	/**
	 * Sort 450, no arguments.
	 */
	public String VaryingNumberOfLines() {
		return msg.getPlaceholderString("VaryingNumberOfLines").apply();
	}

	/**
	 * Sort 451; tab and tab-area actions run through sort 461, all without arguments.
	 */
	public String CloseTab() {
		return msg.getPlaceholderString("CloseTab").apply();
	}

	/**
	 * Sort 452, no arguments.
	 */
	public String CloseOtherTabs() {
		return msg.getPlaceholderString("CloseOtherTabs").apply();
	}

	/**
	 * Sort 453, no arguments.
	 */
	public String CloseAllTabs() {
		return msg.getPlaceholderString("CloseAllTabs").apply();
	}

	/**
	 * Sort 454; a separate key from the plural ExportTabs (sort 501).
	 */
	public String ExportTab() {
		return msg.getPlaceholderString("ExportTab").apply();
	}

	/**
	 * Sort 455, no arguments.
	 */
	public String ImportTab() {
		return msg.getPlaceholderString("ImportTab").apply();
	}

	/**
	 * Sort 456, no arguments.
	 */
	public String AddSplitBeforeTab() {
		return msg.getPlaceholderString("AddSplitBeforeTab").apply();
	}

	/**
	 * Sort 457, no arguments.
	 */
	public String AddSplitAfterTab() {
		return msg.getPlaceholderString("AddSplitAfterTab").apply();
	}

	/**
	 * Sort 458, no arguments.
	 */
	public String ShowHideLibrary() {
		return msg.getPlaceholderString("ShowHideLibrary").apply();
	}

	/**
	 * Sort 459, no arguments.
	 */
	public String CloseEmptyTabArea() {
		return msg.getPlaceholderString("CloseEmptyTabArea").apply();
	}

	/**
	 * Sort 460, no arguments.
	 */
	public String SplitEmptyTabAreaHorizontally() {
		return msg.getPlaceholderString("SplitEmptyTabAreaHorizontally").apply();
	}

	/**
	 * Sort 461, no arguments.
	 */
	public String SplitEmptyTabAreaVertically() {
		return msg.getPlaceholderString("SplitEmptyTabAreaVertically").apply();
	}

	/**
	 * Sort 462, no arguments.
	 */
	public String ResetRowHeights() {
		return msg.getPlaceholderString("ResetRowHeights").apply();
	}

	/**
	 * Sort 463, no arguments.
	 */
	public String ShowOneLineInRows() {
		return msg.getPlaceholderString("ShowOneLineInRows").apply();
	}

	/**
	 * Sort 464, registered with argCount 0, so no line count is passed in despite the N in the
	 * key.
	 */
	public String ShowNLinesInRows() {
		return msg.getPlaceholderString("ShowNLinesInRows").apply();
	}

	/**
	 * Sort 465, no arguments.
	 */
	public String ShowAllLinesInRows() {
		return msg.getPlaceholderString("ShowAllLinesInRows").apply();
	}

	/**
	 * Sort 466; each line count shown has its own key, sorts 466 to 473, rather than one message
	 * with a number argument.
	 */
	public String ShowingOneLineInRows() {
		return msg.getPlaceholderString("ShowingOneLineInRows").apply();
	}

	/**
	 * Sort 467, no arguments.
	 */
	public String ShowingTwoLinesInRows() {
		return msg.getPlaceholderString("ShowingTwoLinesInRows").apply();
	}

	/**
	 * Sort 468, no arguments.
	 */
	public String ShowingThreeLinesInRows() {
		return msg.getPlaceholderString("ShowingThreeLinesInRows").apply();
	}

	/**
	 * Sort 469, no arguments.
	 */
	public String ShowingFiveLinesInRows() {
		return msg.getPlaceholderString("ShowingFiveLinesInRows").apply();
	}

	/**
	 * Sort 470, no arguments.
	 */
	public String ShowingEightLinesInRows() {
		return msg.getPlaceholderString("ShowingEightLinesInRows").apply();
	}

	/**
	 * Sort 471, no arguments.
	 */
	public String ShowingThirteenLinesInRows() {
		return msg.getPlaceholderString("ShowingThirteenLinesInRows").apply();
	}

	/**
	 * Sort 472, no arguments.
	 */
	public String ShowingTwentyLinesInRows() {
		return msg.getPlaceholderString("ShowingTwentyLinesInRows").apply();
	}

	/**
	 * Sort 473, no arguments.
	 */
	public String ShowingAllLinesInRows() {
		return msg.getPlaceholderString("ShowingAllLinesInRows").apply();
	}

	/**
	 * Sort 474; tooltip keys for row heights run through sort 484, one per line count, all without
	 * arguments.
	 */
	public String ToolTipResetRowHeights() {
		return msg.getPlaceholderString("ToolTipResetRowHeights").apply();
	}

	/**
	 * Sort 475, no arguments.
	 */
	public String ToolTipShowOneLineInRows() {
		return msg.getPlaceholderString("ToolTipShowOneLineInRows").apply();
	}

	/**
	 * Sort 476; the key uses singular "Line", unlike the Showing… keys.
	 */
	public String ToolTipShowTwoLineInRows() {
		return msg.getPlaceholderString("ToolTipShowTwoLineInRows").apply();
	}

	/**
	 * Sort 477, no arguments.
	 */
	public String ToolTipShowThreeLineInRows() {
		return msg.getPlaceholderString("ToolTipShowThreeLineInRows").apply();
	}

	/**
	 * Sort 478, no arguments.
	 */
	public String ToolTipShowFiveLineInRows() {
		return msg.getPlaceholderString("ToolTipShowFiveLineInRows").apply();
	}

	/**
	 * Sort 479, no arguments.
	 */
	public String ToolTipShowEightLineInRows() {
		return msg.getPlaceholderString("ToolTipShowEightLineInRows").apply();
	}

	/**
	 * Sort 480, no arguments.
	 */
	public String ToolTipShowThirteenLineInRows() {
		return msg.getPlaceholderString("ToolTipShowThirteenLineInRows").apply();
	}

	/**
	 * Sort 481, no arguments.
	 */
	public String ToolTipShowTwentyLineInRows() {
		return msg.getPlaceholderString("ToolTipShowTwentyLineInRows").apply();
	}

	/**
	 * Sort 482; here the key uses plural "Lines".
	 */
	public String ToolTipShowAllLinesInRows() {
		return msg.getPlaceholderString("ToolTipShowAllLinesInRows").apply();
	}

	/**
	 * Sort 483, no arguments.
	 */
	public String ToolTipShowHideRowHeightBar() {
		return msg.getPlaceholderString("ToolTipShowHideRowHeightBar").apply();
	}

	/**
	 * Sort 484, no arguments.
	 */
	public String ToolTipChangeLinesInRows() {
		return msg.getPlaceholderString("ToolTipChangeLinesInRows").apply();
	}

	/**
	 * Sort 485, no arguments.
	 */
	public String Test() {
		return msg.getPlaceholderString("Test").apply();
	}

	/**
	 * Sort 486, no arguments.
	 */
	public String OpenAllWindows() {
		return msg.getPlaceholderString("OpenAllWindows").apply();
	}

	/**
	 * Sort 487, no arguments.
	 */
	public String OpenAllReports() {
		return msg.getPlaceholderString("OpenAllReports").apply();
	}

	/**
	 * Sort 488; tooltip keys continue through sort 498, all without arguments.
	 */
	public String ToolTipClickToShowHideMenu() {
		return msg.getPlaceholderString("ToolTipClickToShowHideMenu").apply();
	}

	/**
	 * Sort 489, no arguments.
	 */
	public String ToolTipFilter() {
		return msg.getPlaceholderString("ToolTipFilter").apply();
	}

	/**
	 * Sort 490, no arguments.
	 */
	public String ToolTipRemoveFilter() {
		return msg.getPlaceholderString("ToolTipRemoveFilter").apply();
	}

	/**
	 * Sort 491; one of three drag tooltips, sorts 491 to 493, one for each dragged object.
	 */
	public String ToolTipDragToRepositionTabOrMoveToDesktop() {
		return msg.getPlaceholderString("ToolTipDragToRepositionTabOrMoveToDesktop").apply();
	}

	/**
	 * Sort 492, no arguments.
	 */
	public String ToolTipDragToRepositionWindowOrMoveToDesktop() {
		return msg.getPlaceholderString("ToolTipDragToRepositionWindowOrMoveToDesktop").apply();
	}

	/**
	 * Sort 493, no arguments.
	 */
	public String ToolTipDragToRepositionWorkAreaOrMoveToDesktop() {
		return msg.getPlaceholderString("ToolTipDragToRepositionWorkAreaOrMoveToDesktop").apply();
	}

	/**
	 * Sort 494, no arguments.
	 */
	public String ToolTipClickToActivateTab() {
		return msg.getPlaceholderString("ToolTipClickToActivateTab").apply();
	}

	/**
	 * Sort 495, no arguments.
	 */
	public String ToolTipClickToCloseTab() {
		return msg.getPlaceholderString("ToolTipClickToCloseTab").apply();
	}

	/**
	 * Sort 496, no arguments.
	 */
	public String ToolTipMoveTabsHereOrDropDialogsHere() {
		return msg.getPlaceholderString("ToolTipMoveTabsHereOrDropDialogsHere").apply();
	}

	/**
	 * Sort 497; pairs with the Inside variant at sort 498.
	 */
	public String ToolTipDoubleClickToOpenOutsideMenuOrDragOntoWorkArea() {
		return msg.getPlaceholderString("ToolTipDoubleClickToOpenOutsideMenuOrDragOntoWorkArea").apply();
	}

	/**
	 * Sort 498, no arguments.
	 */
	public String ToolTipDoubleClickToOpenInsideMenuOrDragOntoWorkArea() {
		return msg.getPlaceholderString("ToolTipDoubleClickToOpenInsideMenuOrDragOntoWorkArea").apply();
	}

	/**
	 * Sort 499, no arguments.
	 */
	public String CloseAllTabsAlert() {
		return msg.getPlaceholderString("CloseAllTabsAlert").apply();
	}

	/**
	 * Sort 500, no arguments.
	 */
	public String OpeningTabs() {
		return msg.getPlaceholderString("OpeningTabs").apply();
	}

	/**
	 * Sort 501; the label and its tooltip (sort 503) are separate keys.
	 */
	public String ExportTabs() {
		return msg.getPlaceholderString("ExportTabs").apply();
	}

	/**
	 * Sort 502, no arguments.
	 */
	public String ImportTabs() {
		return msg.getPlaceholderString("ImportTabs").apply();
	}

	/**
	 * Sort 503, no arguments.
	 */
	public String ToolTipExportTabs() {
		return msg.getPlaceholderString("ToolTipExportTabs").apply();
	}

	/**
	 * Sort 504, no arguments.
	 */
	public String ToolTipImportTabs() {
		return msg.getPlaceholderString("ToolTipImportTabs").apply();
	}

	/**
	 * Sort 505, no arguments.
	 */
	public String ExportAsTab() {
		return msg.getPlaceholderString("ExportAsTab").apply();
	}

	/**
	 * Sort 506, no arguments.
	 */
	public String ToolTipExportAsTab() {
		return msg.getPlaceholderString("ToolTipExportAsTab").apply();
	}

	/**
	 * Sort 507, one argument, the file; the next two file messages also take one each.
	 */
	public String FileNotModifiable(final String arg0File) {
		return msg.getPlaceholderString("FileNotModifiable").apply(arg0File);
	}

	/**
	 * Sort 508, one argument.
	 */
	public String FileExists(final String arg0File) {
		return msg.getPlaceholderString("FileExists").apply(arg0File);
	}

	/**
	 * Sort 509, one argument.
	 */
	public String FileCannotCreate(final String arg0File) {
		return msg.getPlaceholderString("FileCannotCreate").apply(arg0File);
	}

	/**
	 * Sort 510; the first and second warnings are separate zero-argument keys.
	 */
	public String FileSpecifyFirstWarning() {
		return msg.getPlaceholderString("FileSpecifyFirstWarning").apply();
	}

	/**
	 * Sort 511, no arguments.
	 */
	public String FileSpecifySecondWarning() {
		return msg.getPlaceholderString("FileSpecifySecondWarning").apply();
	}

	/**
	 * Sort 512; favorites and search-history texts from here to sort 572 come mostly as label and
	 * ToolTip pairs, all zero-argument except the two CloseAlert messages at sorts 532 and 538.
	 */
	public String FavoritesMenu() {
		return msg.getPlaceholderString("FavoritesMenu").apply();
	}

	/**
	 * Sort 513, no arguments.
	 */
	public String FavoritesMenuToolTip() {
		return msg.getPlaceholderString("FavoritesMenuToolTip").apply();
	}

	/**
	 * Sort 514, no arguments.
	 */
	public String PreviousSearchHistoryMenuItem() {
		return msg.getPlaceholderString("PreviousSearchHistoryMenuItem").apply();
	}

	/**
	 * Sort 515, no arguments.
	 */
	public String PreviousSearchHistoryMenuItemToolTip() {
		return msg.getPlaceholderString("PreviousSearchHistoryMenuItemToolTip").apply();
	}

	/**
	 * Sort 516, no arguments.
	 */
	public String NextSearchHistoryMenuItem() {
		return msg.getPlaceholderString("NextSearchHistoryMenuItem").apply();
	}

	/**
	 * Sort 517, no arguments.
	 */
	public String NextSearchHistoryMenuItemToolTip() {
		return msg.getPlaceholderString("NextSearchHistoryMenuItemToolTip").apply();
	}

	/**
	 * Sort 518; button tooltips are keyed apart from the menu-item tooltips at sorts 515 and 517.
	 */
	public String PreviousSearchHistoryButtonToolTip() {
		return msg.getPlaceholderString("PreviousSearchHistoryButtonToolTip").apply();
	}

	/**
	 * Sort 519, no arguments.
	 */
	public String NextSearchHistoryButtonToolTip() {
		return msg.getPlaceholderString("NextSearchHistoryButtonToolTip").apply();
	}

	/**
	 * Sort 520, no arguments.
	 */
	public String ManageFavoritesMenuItem() {
		return msg.getPlaceholderString("ManageFavoritesMenuItem").apply();
	}

	/**
	 * Sort 521, no arguments.
	 */
	public String ManageFavoritesMenuItemToolTip() {
		return msg.getPlaceholderString("ManageFavoritesMenuItemToolTip").apply();
	}

	/**
	 * Sort 522, no arguments.
	 */
	public String ManageFavoritesWindow() {
		return msg.getPlaceholderString("ManageFavoritesWindow").apply();
	}

	/**
	 * Sort 523; the key uses uppercase "OK", while the AddFavorite and RenameFavorite keys use
	 * "Ok".
	 */
	public String ManageFavoritesWindowOKButtonToolTip() {
		return msg.getPlaceholderString("ManageFavoritesWindowOKButtonToolTip").apply();
	}

	/**
	 * Sort 524, no arguments.
	 */
	public String ManageFavoritesWindowCancelButtonToolTip() {
		return msg.getPlaceholderString("ManageFavoritesWindowCancelButtonToolTip").apply();
	}

	/**
	 * Sort 525, no arguments, unlike the Add and Rename close alerts, which take arguments.
	 */
	public String ManageFavoritesWindowCloseAlert() {
		return msg.getPlaceholderString("ManageFavoritesWindowCloseAlert").apply();
	}

	/**
	 * Sort 526, no arguments.
	 */
	public String ManageFavoritesToolTip() {
		return msg.getPlaceholderString("ManageFavoritesToolTip").apply();
	}

	/**
	 * Sort 527, no arguments.
	 */
	public String AddFavoriteMenuItem() {
		return msg.getPlaceholderString("AddFavoriteMenuItem").apply();
	}

	/**
	 * Sort 528, no arguments.
	 */
	public String AddFavoriteMenuItemToolTip() {
		return msg.getPlaceholderString("AddFavoriteMenuItemToolTip").apply();
	}

	/**
	 * Sort 529, no arguments.
	 */
	public String AddFavoriteWindow() {
		return msg.getPlaceholderString("AddFavoriteWindow").apply();
	}

	/**
	 * Sort 530, no arguments.
	 */
	public String AddFavoriteWindowOkButtonToolTip() {
		return msg.getPlaceholderString("AddFavoriteWindowOkButtonToolTip").apply();
	}

	/**
	 * Sort 531, no arguments.
	 */
	public String AddFavoriteWindowCancelButtonToolTip() {
		return msg.getPlaceholderString("AddFavoriteWindowCancelButtonToolTip").apply();
	}

	/**
	 * Sort 532, one argument.
	 */
	public String AddFavoriteWindowCloseAlert(final String arg0) {
		return msg.getPlaceholderString("AddFavoriteWindowCloseAlert").apply(arg0);
	}

	/**
	 * Sort 533, no arguments.
	 */
	public String RenameFavoriteMenuItem() {
		return msg.getPlaceholderString("RenameFavoriteMenuItem").apply();
	}

	/**
	 * Sort 534, no arguments.
	 */
	public String RenameFavoriteMenuItemToolTip() {
		return msg.getPlaceholderString("RenameFavoriteMenuItemToolTip").apply();
	}

	/**
	 * Sort 535, no arguments.
	 */
	public String RenameFavoriteWindow() {
		return msg.getPlaceholderString("RenameFavoriteWindow").apply();
	}

	/**
	 * Sort 536, no arguments.
	 */
	public String RenameFavoriteWindowOkButtonToolTip() {
		return msg.getPlaceholderString("RenameFavoriteWindowOkButtonToolTip").apply();
	}

	/**
	 * Sort 537, no arguments.
	 */
	public String RenameFavoriteWindowCancelButtonToolTip() {
		return msg.getPlaceholderString("RenameFavoriteWindowCancelButtonToolTip").apply();
	}

	/**
	 * Sort 538, argCount 2. apply receives the new name first and the old name second, the
	 * declared order, not the digit order in the names.
	 */
	public String RenameFavoriteWindowCloseAlert(final String arg1NewName, final String arg0OldName) {
		return msg.getPlaceholderString("RenameFavoriteWindowCloseAlert").apply(arg1NewName, arg0OldName);
	}

	/**
	 * Sort 539; column label and ToolTip pairs run through sort 546.
	 */
	public String FavoriteNameColumn() {
		return msg.getPlaceholderString("FavoriteNameColumn").apply();
	}

	/**
	 * Sort 540, no arguments.
	 */
	public String FavoriteNameColumnToolTip() {
		return msg.getPlaceholderString("FavoriteNameColumnToolTip").apply();
	}

	/**
	 * Sort 541, no arguments.
	 */
	public String FavoriteAutofindColumn() {
		return msg.getPlaceholderString("FavoriteAutofindColumn").apply();
	}

	/**
	 * Sort 542, no arguments.
	 */
	public String FavoriteAutofindColumnToolTip() {
		return msg.getPlaceholderString("FavoriteAutofindColumnToolTip").apply();
	}

	/**
	 * Sort 543, no arguments.
	 */
	public String FavoriteAutonavigateColumn() {
		return msg.getPlaceholderString("FavoriteAutonavigateColumn").apply();
	}

	/**
	 * Sort 544, no arguments.
	 */
	public String FavoriteAutonavigateColumnToolTip() {
		return msg.getPlaceholderString("FavoriteAutonavigateColumnToolTip").apply();
	}

	/**
	 * Sort 545, no arguments.
	 */
	public String FavoriteHiddenColumn() {
		return msg.getPlaceholderString("FavoriteHiddenColumn").apply();
	}

	/**
	 * Sort 546, no arguments.
	 */
	public String FavoriteHiddenColumnToolTip() {
		return msg.getPlaceholderString("FavoriteHiddenColumnToolTip").apply();
	}

	/**
	 * Sort 547; Favorites button label and ToolTip pairs run through sort 564.
	 */
	public String FavoritesRemoveButton() {
		return msg.getPlaceholderString("FavoritesRemoveButton").apply();
	}

	/**
	 * Sort 548, no arguments.
	 */
	public String FavoritesRemoveButtonToolTip() {
		return msg.getPlaceholderString("FavoritesRemoveButtonToolTip").apply();
	}

	/**
	 * Sort 549, no arguments.
	 */
	public String FavoritesUpdateButton() {
		return msg.getPlaceholderString("FavoritesUpdateButton").apply();
	}

	/**
	 * Sort 550, no arguments.
	 */
	public String FavoritesUpdateButtonToolTip() {
		return msg.getPlaceholderString("FavoritesUpdateButtonToolTip").apply();
	}

	/**
	 * Sort 551, no arguments.
	 */
	public String FavoritesExportFavoritesButton() {
		return msg.getPlaceholderString("FavoritesExportFavoritesButton").apply();
	}

	/**
	 * Sort 552, no arguments.
	 */
	public String FavoritesExportFavoritesButtonToolTip() {
		return msg.getPlaceholderString("FavoritesExportFavoritesButtonToolTip").apply();
	}

	/**
	 * Sort 553, no arguments.
	 */
	public String FavoritesImportFavoritesButton() {
		return msg.getPlaceholderString("FavoritesImportFavoritesButton").apply();
	}

	/**
	 * Sort 554, no arguments.
	 */
	public String FavoritesImportFavoritesButtonToolTip() {
		return msg.getPlaceholderString("FavoritesImportFavoritesButtonToolTip").apply();
	}

	/**
	 * Sort 555, no arguments.
	 */
	public String FavoritesImportWindowsClientFavoritesButton() {
		return msg.getPlaceholderString("FavoritesImportWindowsClientFavoritesButton").apply();
	}

	/**
	 * Sort 556, no arguments.
	 */
	public String FavoritesImportWindowsClientFavoritesButtonToolTip() {
		return msg.getPlaceholderString("FavoritesImportWindowsClientFavoritesButtonToolTip").apply();
	}

	/**
	 * Sort 557, no arguments.
	 */
	public String FavoritesMoveUpButton() {
		return msg.getPlaceholderString("FavoritesMoveUpButton").apply();
	}

	/**
	 * Sort 558, no arguments.
	 */
	public String FavoritesMoveUpButtonToolTip() {
		return msg.getPlaceholderString("FavoritesMoveUpButtonToolTip").apply();
	}

	/**
	 * Sort 559, no arguments.
	 */
	public String FavoritesMoveDownButton() {
		return msg.getPlaceholderString("FavoritesMoveDownButton").apply();
	}

	/**
	 * Sort 560, no arguments.
	 */
	public String FavoritesMoveDownButtonToolTip() {
		return msg.getPlaceholderString("FavoritesMoveDownButtonToolTip").apply();
	}

	/**
	 * Sort 561, no arguments.
	 */
	public String FavoritesAddButton() {
		return msg.getPlaceholderString("FavoritesAddButton").apply();
	}

	/**
	 * Sort 562, no arguments.
	 */
	public String FavoritesAddButtonToolTip() {
		return msg.getPlaceholderString("FavoritesAddButtonToolTip").apply();
	}

	/**
	 * Sort 563, no arguments.
	 */
	public String FavoritesRenameButton() {
		return msg.getPlaceholderString("FavoritesRenameButton").apply();
	}

	/**
	 * Sort 564; this key ends in "Tooltip" with a lowercase t, unlike its neighbours, and lookups
	 * must match it exactly.
	 */
	public String FavoritesRenameButtonTooltip() {
		return msg.getPlaceholderString("FavoritesRenameButtonTooltip").apply();
	}

	/**
	 * Sort 565, no arguments.
	 */
	public String FavoriteName() {
		return msg.getPlaceholderString("FavoriteName").apply();
	}

	/**
	 * Sort 566, no arguments.
	 */
	public String FavoriteNameToolTip() {
		return msg.getPlaceholderString("FavoriteNameToolTip").apply();
	}

	/**
	 * Sort 567, no arguments.
	 */
	public String FavoriteOldName() {
		return msg.getPlaceholderString("FavoriteOldName").apply();
	}

	/**
	 * Sort 568, no arguments.
	 */
	public String FavoriteOldNameToolTip() {
		return msg.getPlaceholderString("FavoriteOldNameToolTip").apply();
	}

	/**
	 * Sort 569, no arguments.
	 */
	public String FavoriteNewName() {
		return msg.getPlaceholderString("FavoriteNewName").apply();
	}

	/**
	 * Sort 570, no arguments.
	 */
	public String FavoriteNewNameToolTip() {
		return msg.getPlaceholderString("FavoriteNewNameToolTip").apply();
	}

	/**
	 * Sort 571, no arguments.
	 */
	public String EmptyFavoritesMenuItem() {
		return msg.getPlaceholderString("EmptyFavoritesMenuItem").apply();
	}

	/**
	 * Sort 572, no arguments.
	 */
	public String EmptyFavoritesMenuItemToolTip() {
		return msg.getPlaceholderString("EmptyFavoritesMenuItemToolTip").apply();
	}

	/**
	 * Sort 573, no arguments.
	 */
	public String WaitingForLoginToFinish() {
		return msg.getPlaceholderString("WaitingForLoginToFinish").apply();
	}

	/**
	 * Sort 574, one argument, the tab dialog spec.
	 */
	public String CouldNotOpenTabBecauseOfDialogSpecOrFavoriteErrors(final String arg0TabDialogSpec) {
		return msg.getPlaceholderString("CouldNotOpenTabBecauseOfDialogSpecOrFavoriteErrors").apply(arg0TabDialogSpec);
	}

	/**
	 * Sort 575, one argument, the tab dialog caption.
	 */
	public String CouldNotOpenTabBecauseOfDialogCouldNotStart(final String arg0TabDialogCaption) {
		return msg.getPlaceholderString("CouldNotOpenTabBecauseOfDialogCouldNotStart").apply(arg0TabDialogCaption);
	}

	/**
	 * Sort 576, argCount 2: caption first, error message second.
	 */
	public String CouldNotOpenTabBecauseOfError(final String arg0TabDialogCaption, final String arg1ErrorMsg) {
		return msg.getPlaceholderString("CouldNotOpenTabBecauseOfError").apply(arg0TabDialogCaption, arg1ErrorMsg);
	}

	/**
	 * Sort 577, no arguments.
	 */
	public String NotLoggedIn() {
		return msg.getPlaceholderString("NotLoggedIn").apply();
	}

	/**
	 * Sort 578, argCount 2: value, then setting. The same-named key with the 2 suffix (sort 579)
	 * takes no arguments; the suffix is part of the key, not an argument count.
	 */
	public String UnknownWSCDateFormat(final String arg0Value, final String arg1Setting) {
		return msg.getPlaceholderString("UnknownWSCDateFormat").apply(arg0Value, arg1Setting);
	}

	/**
	 * Sort 579, no arguments.
	 */
	public String UnknownWSCDateFormat2() {
		return msg.getPlaceholderString("UnknownWSCDateFormat2").apply();
	}

	/**
	 * Sort 580, argCount 2: value, then setting.
	 */
	public String UnknownWSCTimeFormat(final String arg0Value, final String arg1Setting) {
		return msg.getPlaceholderString("UnknownWSCTimeFormat").apply(arg0Value, arg1Setting);
	}

	/**
	 * Sort 581, no arguments.
	 */
	public String UnknownWSCTimeFormat2() {
		return msg.getPlaceholderString("UnknownWSCTimeFormat2").apply();
	}

	/**
	 * Sort 582, one argument, the value.
	 */
	public String UnknownWSCNoOfDecimals(final String arg0Value) {
		return msg.getPlaceholderString("UnknownWSCNoOfDecimals").apply(arg0Value);
	}

	/**
	 * Sort 583, one argument, the symbol.
	 */
	public String UnknownWSCDecimalSymbol(final String arg0Symbol) {
		return msg.getPlaceholderString("UnknownWSCDecimalSymbol").apply(arg0Symbol);
	}

	/**
	 * Sort 584, one argument, the symbol.
	 */
	public String UnknownWSCDigitGrouping(final String arg0Symbol) {
		return msg.getPlaceholderString("UnknownWSCDigitGrouping").apply(arg0Symbol);
	}

	/**
	 * Sort 585, no arguments.
	 */
	public String ColumnSortOrderNotSupported() {
		return msg.getPlaceholderString("ColumnSortOrderNotSupported").apply();
	}

	/**
	 * Sort 586, no arguments.
	 */
	public String RowRangeNotSupported() {
		return msg.getPlaceholderString("RowRangeNotSupported").apply();
	}

	/**
	 * Sort 587, the highest sort number; it fills the last slot of the 588-element msgNames array.
	 */
	public String StreamingNotSupported() {
		return msg.getPlaceholderString("StreamingNotSupported").apply();
	}

	/**
	 * Raw Hashtable keyed by message name, so getMsgDef has to cast; its key set is exactly the
	 * string literals passed to addMsgDef below.
	 */
	final static Hashtable msgDefs; // message definitions (text objects)
	/**
	 * Slot i holds the name registered with sort number i; the array has 588 slots, so sort
	 * numbers must lie in 0 to 587.
	 */
	final static String[] msgNames; // message names by sort number
	static {
		// 588 is only the initial capacity; Hashtable grows as entries arrive, so adding messages
		// needs no change here, though the array below has a fixed length.
		msgDefs = new Hashtable(588);
		// Must be created before the first addMsgDef call, which writes into it; a new message
		// needs this length raised to one past its sort number.
		msgNames = new String[588];
		// Sort numbers are given in the same order as the accessors above, from 0 here to 587 at
		// the end, so a message's sort number is its position in that order.
		addMsgDef("FindMenu0", false, 0, 0);
		// The boolean is the indexed flag and the first int is the argument count; here false and
		// 1 match FindMenu taking one String and no int.
		addMsgDef("FindMenu", false, 1, 1);
		// Zero arguments and not indexed, the most common form: the accessor calls the
		// one-argument getPlaceholderString and an empty apply.
		addMsgDef("FileMenu", false, 0, 2);
		addMsgDef("EditMenu", false, 0, 3);
		addMsgDef("CutMenu", false, 0, 4);
		addMsgDef("CopyMenu", false, 0, 5);
		addMsgDef("PasteMenu", false, 0, 6);
		addMsgDef("DelMenu", false, 0, 7);
		addMsgDef("UndoMenu", false, 0, 8);
		addMsgDef("RedoMenu", false, 0, 9);
		addMsgDef("SelectAllMenu", false, 0, 10);
		addMsgDef("PrintThisMenu", false, 0, 11);
		addMsgDef("PrintMenu", false, 0, 12);
		addMsgDef("CloseMenu", false, 0, 13);
		addMsgDef("CloseAllMenu", false, 0, 14);
		addMsgDef("ExitMenu", false, 0, 15);
		addMsgDef("LogoutMenu", false, 0, 16);
		addMsgDef("MenuMenu", false, 0, 17);
		addMsgDef("IndexMenu", false, 0, 18);
		// First indexed registration; its accessor passes an int to getPlaceholderString in
		// addition to the name.
		addMsgDef("NewMenu", true, 1, 19);
		addMsgDef("DeleteMenu", true, 1, 20);
		addMsgDef("AddMenu", true, 1, 21);
		addMsgDef("InsertMenu", true, 1, 22);
		addMsgDef("FirstMenu", true, 1, 23);
		addMsgDef("LastMenu", true, 1, 24);
		addMsgDef("NextMenu", true, 1, 25);
		addMsgDef("PreviousMenu", true, 1, 26);
		// Not indexed although it has one argument, so its accessor takes a String but no int.
		addMsgDef("MoveUpMenu", false, 1, 27);
		addMsgDef("MoveDownMenu", false, 1, 28);
		addMsgDef("IndentMenu", false, 1, 29);
		addMsgDef("OutdentMenu", false, 1, 30);
		addMsgDef("HelpMenu", false, 0, 31);
		addMsgDef("ActionMenu", false, 0, 32);
		addMsgDef("ShortcutDescMenu", false, 0, 33);
		addMsgDef("AboutZalralixMenu", false, 0, 34);
		addMsgDef("WindowMenu", false, 0, 35);
		addMsgDef("ShowWindowMenu", false, 0, 36);
		addMsgDef("PrefMenu", false, 0, 37);
		addMsgDef("PrefMenuItem", false, 0, 38);
		addMsgDef("SaveMenu", false, 0, 39);
		addMsgDef("RevertMenu", false, 0, 40);
		addMsgDef("RefreshMenu", false, 0, 41);
		addMsgDef("OfflineMenu", false, 0, 42);
		addMsgDef("SynchronizeMenu", false, 0, 43);
		addMsgDef("StopSynchronizeMenu", false, 0, 44);
		addMsgDef("SkipSynchronizeMenu", false, 0, 45);
		addMsgDef("Search", false, 0, 46);
		addMsgDef("ExportSearchResult", false, 0, 47);
		addMsgDef("ExportTable", false, 0, 48);
		addMsgDef("CloseAllWindows", false, 0, 49);
		addMsgDef("CloseAllWindowsAndTabs", false, 0, 50);
		addMsgDef("OpenDialogMenu", false, 0, 51);
		addMsgDef("Autopilot", false, 0, 52);
		addMsgDef("ViewMenu", false, 0, 53);
		addMsgDef("ShowHideSumlineMenu", false, 0, 54);
		addMsgDef("SettingsMenu", false, 0, 55);
		addMsgDef("AnalyzeMenu", false, 0, 56);
		addMsgDef("ExpandAllMenu", false, 0, 57);
		addMsgDef("ExpandToLevelMenu", false, 1, 58);
		addMsgDef("ExpandMenu", false, 1, 59);
		addMsgDef("CollapseMenu", false, 1, 60);
		addMsgDef("MissingMandatoryEnum", false, 1, 61);
		addMsgDef("IllegalValue", false, 1, 62);
		addMsgDef("IllegalTimeValue", false, 0, 63);
		addMsgDef("IllegalAmountValue", false, 0, 64);
		addMsgDef("IllegalRealValue", false, 0, 65);
		addMsgDef("IllegalRealAsTimeValue", false, 0, 66);
		addMsgDef("IllegalRealAsTimeorRealValue", false, 0, 67);
		addMsgDef("IllegalDateValue", false, 1, 68);
		addMsgDef("IllegalIntegerValue", false, 0, 69);
		// First registration with two arguments.
		addMsgDef("TooLongStringValueCharacters", false, 2, 70);
		addMsgDef("TooLongStringValueBytes", false, 2, 71);
		// Indexed registrations resume here for six consecutive sort numbers, 72 to 77.
		addMsgDef("ThisIsFirst", true, 1, 72);
		addMsgDef("ThisIsLast", true, 1, 73);
		addMsgDef("ThisIsFirstInSearchWindow", true, 1, 74);
		addMsgDef("ThisIsLastInSearchWindow", true, 1, 75);
		addMsgDef("CannotBrowseToRecordInSearchWindow", true, 1, 76);
		addMsgDef("CannotBrowseToRecordDueToNewState", true, 1, 77);
		addMsgDef("FillOutField", false, 0, 78);
		addMsgDef("DataDeletedByOtherUser", false, 0, 79);
		addMsgDef("NoEntriesExist", false, 0, 80);
		addMsgDef("LockLostEtEk", false, 2, 81);
		addMsgDef("LockLostEt", false, 1, 82);
		addMsgDef("LockLostEk", false, 1, 83);
		addMsgDef("LockLost", false, 0, 84);
		addMsgDef("DialogRecordTableFull", false, 0, 85);
		addMsgDef("DataChangedByOtherUser", false, 1, 86);
		// Indexed and two arguments: the accessor passes an int to getPlaceholderString plus two
		// Strings to apply.
		addMsgDef("IsInUseByCannotChange", true, 2, 87);
		addMsgDef("KeyExists", false, 0, 88);
		addMsgDef("AcceptDelete", false, 1, 89);
		addMsgDef("SaveChanges", false, 1, 90);
		addMsgDef("SavePrompt", false, 1, 91);
		addMsgDef("AutoPerformIn1Second", false, 1, 92);
		addMsgDef("AutoPerformInNSeconds", false, 2, 93);
		addMsgDef("IllegalURL", false, 0, 94);
		addMsgDef("CommunicationError", false, 1, 95);
		addMsgDef("HelpInstallationError", false, 2, 96);
		addMsgDef("ContinueClosing", false, 1, 97);
		addMsgDef("InternalError", false, 0, 98);
		addMsgDef("UnexpectedError", false, 0, 99);
		addMsgDef("DialogNotAccessible", false, 1, 100);
		addMsgDef("ExitZalralix", false, 0, 101);
		addMsgDef("MissingConfiguration", false, 1, 102);
		addMsgDef("InvalidConfiguration", false, 2, 103);
		addMsgDef("SSOFailed", false, 1, 104);
		addMsgDef("NetworkError", false, 0, 105);
		addMsgDef("NetworkCertificateError", false, 0, 106);
		addMsgDef("NetworkSslTlsHttpsError", false, 0, 107);
		addMsgDef("NetworkErrorUserSettings", false, 0, 108);
		addMsgDef("ServerErrors", false, 0, 109);
		addMsgDef("ServerOverload", false, 0, 110);
		addMsgDef("FileNotFound", false, 0, 111);
		addMsgDef("RGLFileNotValid", false, 0, 112);
		addMsgDef("MSLFileNotValid", false, 0, 113);
		addMsgDef("AutomaticNavigationAlert0", false, 1, 114);
		addMsgDef("AutomaticNavigationAlert1", false, 1, 115);
		addMsgDef("EncodingNotSupportedText0", false, 1, 116);
		addMsgDef("EncodingNotSupportedText1", false, 2, 117);
		// Three arguments, matching the three encoding Strings given to apply.
		addMsgDef("EncodingNotSupportedText2", false, 3, 118);
		addMsgDef("EncodingNotSupportedFile", false, 1, 119);
		addMsgDef("ScreenLayoutErrors", false, 0, 120);
		addMsgDef("RefreshingDialogsAfterErrors", false, 0, 121);
		addMsgDef("RefreshingDialogAfterErrors", false, 1, 122);
		addMsgDef("JavaWindowsNotAvailable", false, 0, 123);
		addMsgDef("RegistrationText", false, 0, 124);
		addMsgDef("OpeningWindows", false, 0, 125);
		// Three arguments.
		addMsgDef("OpeningWindowListItem", false, 3, 126);
		addMsgDef("CouldNotOpenWindow", false, 2, 127);
		addMsgDef("AboutZalralix", false, 0, 128);
		addMsgDef("ZalralixProductName", false, 0, 129);
		addMsgDef("Version", false, 0, 130);
		addMsgDef("PrefIsland", false, 0, 131);
		addMsgDef("DateFormat", false, 0, 132);
		addMsgDef("TimeFormat", false, 0, 133);
		addMsgDef("NoOfDecimals", false, 0, 134);
		addMsgDef("DecimalSeparator", false, 0, 135);
		addMsgDef("DigitGroupingSeparator", false, 0, 136);
		addMsgDef("GotoNewLine", false, 0, 137);
		addMsgDef("NoOfRecordsPerSearch", false, 0, 138);
		addMsgDef("IllegalDateFormat", false, 0, 139);
		addMsgDef("IllegalTimeFormat", false, 0, 140);
		addMsgDef("IllegalNoOfRecordsPerSearch", false, 0, 141);
		addMsgDef("IllegalNoOfDecimals", false, 0, 142);
		addMsgDef("IllegalSeparatorSymbol", false, 0, 143);
		addMsgDef("SameDecimalAndDigitGroupingSymbol", false, 0, 144);
		addMsgDef("PingServer", false, 0, 145);
		addMsgDef("NegNumFormat", false, 0, 146);
		addMsgDef("Default", false, 0, 147);
		addMsgDef("ReopenWindowsAutomatically", false, 0, 148);
		addMsgDef("OpenWindowsSeparately", false, 0, 149);
		addMsgDef("CreateTabSeparatedFileFromReports", false, 0, 150);
		addMsgDef("UseClientLineBreaks", false, 0, 151);
		addMsgDef("AfterSearchWithOneResult", false, 0, 152);
		addMsgDef("AfterSearchWithOneResultNoNavigation", false, 0, 153);
		addMsgDef("AfterSearchWithOneResultNavigation", false, 0, 154);
		addMsgDef("AfterSearchWithOneResultNavigationAndClose", false, 0, 155);
		addMsgDef("ShowPictures", false, 0, 156);
		addMsgDef("RealAsTimeCutover", false, 0, 157);
		addMsgDef("StartAtLoginWindows", false, 0, 158);
		addMsgDef("StartAtLoginMac", false, 0, 159);
		addMsgDef("StartAtLogin", false, 0, 160);
		addMsgDef("UseDialogCache", false, 0, 161);
		addMsgDef("NoOfMinutesToUseCache", false, 0, 162);
		addMsgDef("NoOfDaysToKeepCache", false, 0, 163);
		addMsgDef("ClearDialogCache", false, 0, 164);
		addMsgDef("UseOKAsDefaultInWarnings", false, 0, 165);
		addMsgDef("YesAndTrueText", false, 0, 166);
		addMsgDef("NoAndFalseText", false, 0, 167);
		addMsgDef("CancelButton", false, 0, 168);
		addMsgDef("OKButton", false, 0, 169);
		addMsgDef("CloseButton", false, 0, 170);
		addMsgDef("ApplyButton", false, 0, 171);
		addMsgDef("ResetButton", false, 0, 172);
		addMsgDef("StopButton", false, 0, 173);
		addMsgDef("LicensesButton", false, 0, 174);
		addMsgDef("PerformSearch", false, 0, 175);
		addMsgDef("MoreSearch", false, 0, 176);
		addMsgDef("SimpleSearchAndResult", false, 0, 177);
		addMsgDef("AdvancedSearch", false, 0, 178);
		addMsgDef("SearchFieldColumnTitle", false, 0, 179);
		addMsgDef("FirstCriterionColumnTitle", false, 0, 180);
		addMsgDef("OtherCriterionColumnTitle", false, 0, 181);
		addMsgDef("ChangeSearchFieldWarning", false, 0, 182);
		addMsgDef("AddValueAsCriterion", false, 0, 183);
		addMsgDef("AddCriterionForField", false, 0, 184);
		addMsgDef("ColumnSelectionDots", false, 0, 185);
		addMsgDef("ColumnSelection", false, 0, 186);
		addMsgDef("HiddenColumns", false, 0, 187);
		addMsgDef("VisibleColumns", false, 0, 188);
		addMsgDef("ShowAll", false, 0, 189);
		addMsgDef("ClearSearchCriteria", false, 0, 190);
		addMsgDef("ClearSearchResult", false, 0, 191);
		addMsgDef("RemoveFilter", false, 0, 192);
		addMsgDef("CloseSearchPane", false, 0, 193);
		addMsgDef("CloseSearchWindow", false, 0, 194);
		addMsgDef("AscendingSort", false, 0, 195);
		addMsgDef("DescendingSort", false, 0, 196);
		addMsgDef("Filter", false, 0, 197);
		addMsgDef("TurnOffFilter", false, 0, 198);
		addMsgDef("NoValue", false, 0, 199);
		addMsgDef("Loading", false, 0, 200);
		addMsgDef("Download", false, 1, 201);
		addMsgDef("INTLString", false, 0, 202);
		addMsgDef("LoginUserNameLabel", false, 0, 203);
		addMsgDef("LoginPasswordLabel", false, 0, 204);
		addMsgDef("LoggedInAlready", false, 0, 205);
		addMsgDef("LogoutButton", false, 0, 206);
		addMsgDef("LoginWindowTitle", false, 0, 207);
		addMsgDef("WrongPassword", false, 0, 208);
		addMsgDef("UserNotFound", false, 0, 209);
		addMsgDef("SelectDocument", false, 0, 210);
		addMsgDef("SaveDocument", false, 0, 211);
		addMsgDef("Offline", false, 0, 212);
		addMsgDef("SynchronizationFailed", false, 0, 213);
		addMsgDef("SynchronizationEnded", false, 0, 214);
		addMsgDef("SynchronizationStopped", false, 0, 215);
		// Ten arguments, the largest count registered; the accessor passes all ten to apply
		// positionally.
		addMsgDef("RecordsSkipped1", false, 10, 216);
		// Seven arguments, the first seven of RecordsSkipped1's list.
		addMsgDef("RecordsSkipped2", false, 7, 217);
		addMsgDef("WorkOffline", false, 0, 218);
		addMsgDef("Record", false, 0, 219);
		addMsgDef("Records", false, 0, 220);
		addMsgDef("ThisRecord", false, 0, 221);
		addMsgDef("TheseRecords", false, 0, 222);
		addMsgDef("WasSkipped", false, 0, 223);
		addMsgDef("WereSkipped", false, 0, 224);
		addMsgDef("CardLocked", false, 1, 225);
		addMsgDef("TableLocked", false, 1, 226);
		addMsgDef("DialogLockedUntilSynchronized", false, 1, 227);
		// Four arguments.
		addMsgDef("ErrorFetchingKeysForSynchronization", false, 4, 228);
		addMsgDef("RecordNotTransferred", false, 1, 229);
		addMsgDef("SynchronizationInProgress", false, 1, 230);
		addMsgDef("AvailableLabel", false, 0, 231);
		addMsgDef("ChosenLabel", false, 0, 232);
		addMsgDef("RCBTitle", false, 0, 233);
		addMsgDef("RCBEquals", false, 0, 234);
		addMsgDef("RCBFrom", false, 0, 235);
		addMsgDef("RCBTo", false, 0, 236);
		addMsgDef("RCBBetween", false, 0, 237);
		addMsgDef("RCBDifferentFrom", false, 0, 238);
		addMsgDef("RCBEmpty", false, 0, 239);
		addMsgDef("RCBWildcards", false, 0, 240);
		addMsgDef("RCBMatchesOne", false, 0, 241);
		addMsgDef("RCBMatchesAny", false, 0, 242);
		addMsgDef("RCBSpecialCharacters", false, 0, 243);
		addMsgDef("RCBGreaterThan", false, 0, 244);
		addMsgDef("RCBLessThan", false, 0, 245);
		addMsgDef("RCBResult", false, 0, 246);
		addMsgDef("RCBTooltip", false, 0, 247);
		addMsgDef("RCBWildcardAlert", false, 1, 248);
		addMsgDef("RCBInvalidInputNumber", false, 0, 249);
		addMsgDef("RCBInvalidInputDate", false, 0, 250);
		addMsgDef("RCBInvalidInputAmount", false, 0, 251);
		addMsgDef("RCBInvalidInput", false, 0, 252);
		addMsgDef("RelatedWindows", false, 0, 253);
		addMsgDef("FieldRelatedWindows", false, 0, 254);
		addMsgDef("OpenLink", false, 0, 255);
		addMsgDef("SendMailTo", false, 0, 256);
		// Three arguments.
		addMsgDef("ErrorOpeningLink", false, 3, 257);
		addMsgDef("LinkTooltip", false, 1, 258);
		addMsgDef("ErrorReportDesc", false, 0, 259);
		addMsgDef("SendErrorReportButton", false, 0, 260);
		addMsgDef("SendErrorReportCheckbox", false, 0, 261);
		addMsgDef("StepSendThisEMailDesc", false, 0, 262);
		addMsgDef("FillOutErrorReportDesc", false, 0, 263);
		addMsgDef("StepDescribeActionsDesc", false, 0, 264);
		addMsgDef("HeaderDescribeActionsDesc", false, 0, 265);
		addMsgDef("StartOfDescribeActionsDesc", false, 0, 266);
		addMsgDef("StepPasteProgramLogDesc", false, 0, 267);
		addMsgDef("HeaderPasteProgramLogDesc", false, 0, 268);
		addMsgDef("ClipboardContainsProgramLogDesc", false, 0, 269);
		addMsgDef("DetailsPasteWinDesc", false, 1, 270);
		addMsgDef("DetailsPasteMacDesc", false, 1, 271);
		addMsgDef("NewFolder", false, 0, 272);
		addMsgDef("Remove", false, 0, 273);
		addMsgDef("Rename", false, 0, 274);
		addMsgDef("MoveToFolder", false, 0, 275);
		addMsgDef("NodeWithNameAlreadyExist", false, 1, 276);
		addMsgDef("NodeWithEmptyNameNotAllowed", false, 0, 277);
		addMsgDef("ReportPreviewTitle", false, 0, 278);
		addMsgDef("ReportResultTitle", false, 0, 279);
		addMsgDef("Run", false, 0, 280);
		addMsgDef("Support", false, 0, 281);
		addMsgDef("AboutReports", false, 0, 282);
		addMsgDef("HelpToThisReport", false, 0, 283);
		addMsgDef("Forward", false, 0, 284);
		addMsgDef("Back", false, 0, 285);
		addMsgDef("ClearAll", false, 0, 286);
		addMsgDef("Open", false, 0, 287);
		addMsgDef("SaveAs", false, 0, 288);
		addMsgDef("Export", false, 0, 289);
		addMsgDef("Import", false, 0, 290);
		addMsgDef("ExportingReport", false, 1, 291);
		addMsgDef("ImportingReport", false, 1, 292);
		addMsgDef("Print", false, 0, 293);
		addMsgDef("Properties", false, 0, 294);
		addMsgDef("MyReports", false, 0, 295);
		addMsgDef("EmptyMyReportsMenuItem", false, 0, 296);
		addMsgDef("StandardReports", false, 0, 297);
		addMsgDef("LastUsedReports", false, 0, 298);
		addMsgDef("OrganizeMyReports", false, 0, 299);
		addMsgDef("Reports", false, 0, 300);
		addMsgDef("SelectAFolder", false, 0, 301);
		addMsgDef("WaitingForDataFromServerTitle", false, 0, 302);
		addMsgDef("WaitingForDataFromServer", false, 0, 303);
		addMsgDef("RunningReport", false, 0, 304);
		addMsgDef("Report", false, 0, 305);
		addMsgDef("RowSelection", false, 0, 306);
		addMsgDef("ReportNotFinishPressRun", false, 1, 307);
		addMsgDef("ShowBy", false, 0, 308);
		addMsgDef("SeeLayout", false, 0, 309);
		addMsgDef("PrintStatus", false, 0, 310);
		addMsgDef("DataCreated", false, 0, 311);
		addMsgDef("NoDataCreation", false, 0, 312);
		addMsgDef("NoPrint", false, 0, 313);
		addMsgDef("GenerelColumnProperties", false, 0, 314);
		addMsgDef("TrafficLighting", false, 0, 315);
		addMsgDef("ChooseColor", false, 0, 316);
		addMsgDef("AddColumns", false, 1, 317);
		addMsgDef("RemoveColumns", false, 0, 318);
		addMsgDef("MoveColumnsUp", false, 0, 319);
		addMsgDef("MoveColumnsDown", false, 0, 320);
		addMsgDef("ValueElementsAbove", false, 2, 321);
		addMsgDef("NoValueElementsBelow", false, 1, 322);
		addMsgDef("CannotSetSubtotalOnValue", false, 0, 323);
		addMsgDef("FindNext", false, 0, 324);
		addMsgDef("FindPrevious", false, 0, 325);
		addMsgDef("FindAll", false, 0, 326);
		addMsgDef("ReportProperites", false, 0, 327);
		addMsgDef("LayoutPropertiesForColumn", false, 1, 328);
		addMsgDef("UseTitle", false, 0, 329);
		addMsgDef("UseWidth", false, 0, 330);
		addMsgDef("UseAlignment", false, 0, 331);
		addMsgDef("YourColumns", false, 0, 332);
		addMsgDef("EditReportLayout", false, 0, 333);
		addMsgDef("EditColumnLayout", false, 0, 334);
		addMsgDef("Find", false, 0, 335);
		addMsgDef("LayoutPropertiesForReport", false, 1, 336);
		addMsgDef("UseHeader", false, 0, 337);
		addMsgDef("UseFooter", false, 0, 338);
		addMsgDef("Subtotal", false, 0, 339);
		addMsgDef("Add", false, 0, 340);
		addMsgDef("AddField", false, 0, 341);
		addMsgDef("NoCriteriasDefined", false, 1, 342);
		addMsgDef("CannotSaveReport", false, 1, 343);
		addMsgDef("CannotRemoveReport", false, 1, 344);
		addMsgDef("CannotRemoveFolder", false, 1, 345);
		addMsgDef("CannotMoveReport", false, 1, 346);
		addMsgDef("CannotRenameReport", false, 1, 347);
		addMsgDef("CannotOpenReport", false, 1, 348);
		addMsgDef("CannotAccessReport", false, 1, 349);
		addMsgDef("CannotRunReportOutOfMemory", false, 1, 350);
		addMsgDef("Page", false, 0, 351);
		addMsgDef("Of", false, 0, 352);
		addMsgDef("GoToPage", false, 0, 353);
		addMsgDef("ExpandFolders", false, 0, 354);
		addMsgDef("CollapseFolders", false, 0, 355);
		addMsgDef("AllFields", false, 0, 356);
		addMsgDef("ValueFields", false, 0, 357);
		addMsgDef("NonValueFields", false, 0, 358);
		addMsgDef("OutputMatchesCriteria", false, 0, 359);
		addMsgDef("OutputDoesNotMatchCriteria", false, 0, 360);
		addMsgDef("YourPath", false, 0, 361);
		addMsgDef("NoPathAvailable", false, 0, 362);
		addMsgDef("OverwriteFile", false, 1, 363);
		addMsgDef("ExportFormat", false, 0, 364);
		addMsgDef("PageSetup", false, 0, 365);
		addMsgDef("Show", false, 0, 366);
		addMsgDef("PaperFormat", false, 0, 367);
		addMsgDef("PaperOrientation", false, 0, 368);
		addMsgDef("ToolsMenu", false, 0, 369);
		addMsgDef("AddCriterion", false, 0, 370);
		addMsgDef("AddCriterionHelp", false, 0, 371);
		addMsgDef("AddCriterionAbove", false, 0, 372);
		addMsgDef("AddCriterionBelow", false, 0, 373);
		addMsgDef("RemoveCriterion", false, 0, 374);
		addMsgDef("AddFieldHelp", false, 0, 375);
		addMsgDef("AddFieldAbove", false, 0, 376);
		addMsgDef("AddFieldBelow", false, 0, 377);
		addMsgDef("RemoveField", false, 0, 378);
		addMsgDef("ReplaceCurrentField", false, 0, 379);
		addMsgDef("GeneralTab", false, 0, 380);
		addMsgDef("ReportingTab", false, 0, 381);
		addMsgDef("ClearReporting", false, 0, 382);
		addMsgDef("ClearReportingButton", false, 0, 383);
		addMsgDef("ClearLastUsedReports", false, 0, 384);
		addMsgDef("RebuildMyReports", false, 0, 385);
		addMsgDef("RebuildMyReportsButton", false, 0, 386);
		addMsgDef("RGLPageSetup", false, 0, 387);
		addMsgDef("RGLPageSetupButton", false, 0, 388);
		addMsgDef("RerunReportDueToNoCachedData", false, 0, 389);
		addMsgDef("ActualSize", false, 0, 390);
		addMsgDef("ZoomIn", false, 0, 391);
		addMsgDef("ZoomOut", false, 0, 392);
		addMsgDef("Zoom", false, 0, 393);
		addMsgDef("SetSubtotal", false, 0, 394);
		addMsgDef("ClearSubtotal", false, 0, 395);
		addMsgDef("ReportUpgraded", false, 1, 396);
		addMsgDef("ReportOpenFailure1", false, 0, 397);
		addMsgDef("ReportOpenFailure2", false, 0, 398);
		addMsgDef("ReportOpenFailure3", false, 0, 399);
		addMsgDef("BlankReportGroupName", false, 0, 400);
		addMsgDef("Notifications", false, 0, 401);
		addMsgDef("SearchingForNotifications", false, 0, 402);
		addMsgDef("RefreshNotifications", false, 0, 403);
		addMsgDef("NoNotifications", false, 0, 404);
		addMsgDef("CopyPath", false, 0, 405);
		addMsgDef("OpeningWindow", false, 0, 406);
		addMsgDef("ReadingWindowSettings", false, 0, 407);
		addMsgDef("ReadingWindowMenus", false, 0, 408);
		addMsgDef("StartingWindow", false, 0, 409);
		addMsgDef("FinishedStartingWindow", false, 0, 410);
		addMsgDef("PreopeningWindow", false, 1, 411);
		addMsgDef("Stopped", false, 0, 412);
		addMsgDef("PreopeningWindows", false, 0, 413);
		addMsgDef("Preparing", false, 0, 414);
		addMsgDef("DropDownButton", false, 0, 415);
		addMsgDef("DropDownButtonAlone", false, 0, 416);
		addMsgDef("ShowLineIdentifiers", false, 0, 417);
		addMsgDef("HideLineIdentifiers", false, 0, 418);
		addMsgDef("Building", false, 0, 419);
		addMsgDef("Rebuilding", false, 0, 420);
		addMsgDef("Failed", false, 0, 421);
		addMsgDef("OnlyXShownWhere", false, 2, 422);
		addMsgDef("OnlyXShown", false, 2, 423);
		addMsgDef("OnlyXShownIs", false, 0, 424);
		addMsgDef("OnlyXShownAnd", false, 0, 425);
		addMsgDef("OnlyXShownWildCard", false, 0, 426);
		addMsgDef("OnlyXShownLeftParenthesis", false, 0, 427);
		addMsgDef("OnlyXShownRightParenthesis", false, 0, 428);
		// Indexed with two arguments, like IsInUseByCannotChange at sort 87.
		addMsgDef("LockedByAnotherUser", true, 2, 429);
		addMsgDef("EnabledAutopilot", false, 1, 430);
		// The last indexed registration; all 17 indexed ones have accessors that take an int.
		addMsgDef("CreateNew", true, 1, 431);
		addMsgDef("WorkAreaTitleWithoutTabName", false, 1, 432);
		addMsgDef("WorkAreaTitleWithTabName", false, 2, 433);
		addMsgDef("DialogWindowTitle", false, 2, 434);
		addMsgDef("ReportWindowTitle", false, 2, 435);
		addMsgDef("OpenDialogsHereFromTheMenu", false, 0, 436);
		addMsgDef("ShowMenuToTheLeft", false, 0, 437);
		addMsgDef("Tab", false, 0, 438);
		addMsgDef("OpenDialogInsideWorkarea", false, 0, 439);
		addMsgDef("OpenDialogOutsideWorkarea", false, 0, 440);
		addMsgDef("Keyboard", false, 0, 441);
		addMsgDef("Tables", false, 0, 442);
		addMsgDef("HowToInsert", false, 0, 443);
		addMsgDef("InsertLineBreakUsing", false, 0, 444);
		addMsgDef("SaveChangesUsing", false, 0, 445);
		addMsgDef("OnMacOSX", false, 0, 446);
		addMsgDef("OnWindowsLinuxAndBrowsers", false, 0, 447);
		addMsgDef("HowToDetermine", false, 0, 448);
		addMsgDef("ConstantNumberOfLines", false, 0, 449);
		addMsgDef("VaryingNumberOfLines", false, 0, 450);
		addMsgDef("CloseTab", false, 0, 451);
		addMsgDef("CloseOtherTabs", false, 0, 452);
		addMsgDef("CloseAllTabs", false, 0, 453);
		addMsgDef("ExportTab", false, 0, 454);
		addMsgDef("ImportTab", false, 0, 455);
		addMsgDef("AddSplitBeforeTab", false, 0, 456);
		addMsgDef("AddSplitAfterTab", false, 0, 457);
		addMsgDef("ShowHideLibrary", false, 0, 458);
		addMsgDef("CloseEmptyTabArea", false, 0, 459);
		addMsgDef("SplitEmptyTabAreaHorizontally", false, 0, 460);
		addMsgDef("SplitEmptyTabAreaVertically", false, 0, 461);
		addMsgDef("ResetRowHeights", false, 0, 462);
		addMsgDef("ShowOneLineInRows", false, 0, 463);
		addMsgDef("ShowNLinesInRows", false, 0, 464);
		addMsgDef("ShowAllLinesInRows", false, 0, 465);
		addMsgDef("ShowingOneLineInRows", false, 0, 466);
		addMsgDef("ShowingTwoLinesInRows", false, 0, 467);
		addMsgDef("ShowingThreeLinesInRows", false, 0, 468);
		addMsgDef("ShowingFiveLinesInRows", false, 0, 469);
		addMsgDef("ShowingEightLinesInRows", false, 0, 470);
		addMsgDef("ShowingThirteenLinesInRows", false, 0, 471);
		addMsgDef("ShowingTwentyLinesInRows", false, 0, 472);
		addMsgDef("ShowingAllLinesInRows", false, 0, 473);
		addMsgDef("ToolTipResetRowHeights", false, 0, 474);
		addMsgDef("ToolTipShowOneLineInRows", false, 0, 475);
		addMsgDef("ToolTipShowTwoLineInRows", false, 0, 476);
		addMsgDef("ToolTipShowThreeLineInRows", false, 0, 477);
		addMsgDef("ToolTipShowFiveLineInRows", false, 0, 478);
		addMsgDef("ToolTipShowEightLineInRows", false, 0, 479);
		addMsgDef("ToolTipShowThirteenLineInRows", false, 0, 480);
		addMsgDef("ToolTipShowTwentyLineInRows", false, 0, 481);
		addMsgDef("ToolTipShowAllLinesInRows", false, 0, 482);
		addMsgDef("ToolTipShowHideRowHeightBar", false, 0, 483);
		addMsgDef("ToolTipChangeLinesInRows", false, 0, 484);
		addMsgDef("Test", false, 0, 485);
		addMsgDef("OpenAllWindows", false, 0, 486);
		addMsgDef("OpenAllReports", false, 0, 487);
		addMsgDef("ToolTipClickToShowHideMenu", false, 0, 488);
		addMsgDef("ToolTipFilter", false, 0, 489);
		addMsgDef("ToolTipRemoveFilter", false, 0, 490);
		addMsgDef("ToolTipDragToRepositionTabOrMoveToDesktop", false, 0, 491);
		addMsgDef("ToolTipDragToRepositionWindowOrMoveToDesktop", false, 0, 492);
		addMsgDef("ToolTipDragToRepositionWorkAreaOrMoveToDesktop", false, 0, 493);
		addMsgDef("ToolTipClickToActivateTab", false, 0, 494);
		addMsgDef("ToolTipClickToCloseTab", false, 0, 495);
		addMsgDef("ToolTipMoveTabsHereOrDropDialogsHere", false, 0, 496);
		addMsgDef("ToolTipDoubleClickToOpenOutsideMenuOrDragOntoWorkArea", false, 0, 497);
		addMsgDef("ToolTipDoubleClickToOpenInsideMenuOrDragOntoWorkArea", false, 0, 498);
		addMsgDef("CloseAllTabsAlert", false, 0, 499);
		addMsgDef("OpeningTabs", false, 0, 500);
		addMsgDef("ExportTabs", false, 0, 501);
		addMsgDef("ImportTabs", false, 0, 502);
		addMsgDef("ToolTipExportTabs", false, 0, 503);
		addMsgDef("ToolTipImportTabs", false, 0, 504);
		addMsgDef("ExportAsTab", false, 0, 505);
		addMsgDef("ToolTipExportAsTab", false, 0, 506);
		addMsgDef("FileNotModifiable", false, 1, 507);
		addMsgDef("FileExists", false, 1, 508);
		addMsgDef("FileCannotCreate", false, 1, 509);
		addMsgDef("FileSpecifyFirstWarning", false, 0, 510);
		addMsgDef("FileSpecifySecondWarning", false, 0, 511);
		addMsgDef("FavoritesMenu", false, 0, 512);
		addMsgDef("FavoritesMenuToolTip", false, 0, 513);
		addMsgDef("PreviousSearchHistoryMenuItem", false, 0, 514);
		addMsgDef("PreviousSearchHistoryMenuItemToolTip", false, 0, 515);
		addMsgDef("NextSearchHistoryMenuItem", false, 0, 516);
		addMsgDef("NextSearchHistoryMenuItemToolTip", false, 0, 517);
		addMsgDef("PreviousSearchHistoryButtonToolTip", false, 0, 518);
		addMsgDef("NextSearchHistoryButtonToolTip", false, 0, 519);
		addMsgDef("ManageFavoritesMenuItem", false, 0, 520);
		addMsgDef("ManageFavoritesMenuItemToolTip", false, 0, 521);
		addMsgDef("ManageFavoritesWindow", false, 0, 522);
		addMsgDef("ManageFavoritesWindowOKButtonToolTip", false, 0, 523);
		addMsgDef("ManageFavoritesWindowCancelButtonToolTip", false, 0, 524);
		addMsgDef("ManageFavoritesWindowCloseAlert", false, 0, 525);
		addMsgDef("ManageFavoritesToolTip", false, 0, 526);
		addMsgDef("AddFavoriteMenuItem", false, 0, 527);
		addMsgDef("AddFavoriteMenuItemToolTip", false, 0, 528);
		addMsgDef("AddFavoriteWindow", false, 0, 529);
		addMsgDef("AddFavoriteWindowOkButtonToolTip", false, 0, 530);
		addMsgDef("AddFavoriteWindowCancelButtonToolTip", false, 0, 531);
		addMsgDef("AddFavoriteWindowCloseAlert", false, 1, 532);
		addMsgDef("RenameFavoriteMenuItem", false, 0, 533);
		addMsgDef("RenameFavoriteMenuItemToolTip", false, 0, 534);
		addMsgDef("RenameFavoriteWindow", false, 0, 535);
		addMsgDef("RenameFavoriteWindowOkButtonToolTip", false, 0, 536);
		addMsgDef("RenameFavoriteWindowCancelButtonToolTip", false, 0, 537);
		addMsgDef("RenameFavoriteWindowCloseAlert", false, 2, 538);
		addMsgDef("FavoriteNameColumn", false, 0, 539);
		addMsgDef("FavoriteNameColumnToolTip", false, 0, 540);
		addMsgDef("FavoriteAutofindColumn", false, 0, 541);
		addMsgDef("FavoriteAutofindColumnToolTip", false, 0, 542);
		addMsgDef("FavoriteAutonavigateColumn", false, 0, 543);
		addMsgDef("FavoriteAutonavigateColumnToolTip", false, 0, 544);
		addMsgDef("FavoriteHiddenColumn", false, 0, 545);
		addMsgDef("FavoriteHiddenColumnToolTip", false, 0, 546);
		addMsgDef("FavoritesRemoveButton", false, 0, 547);
		addMsgDef("FavoritesRemoveButtonToolTip", false, 0, 548);
		addMsgDef("FavoritesUpdateButton", false, 0, 549);
		addMsgDef("FavoritesUpdateButtonToolTip", false, 0, 550);
		addMsgDef("FavoritesExportFavoritesButton", false, 0, 551);
		addMsgDef("FavoritesExportFavoritesButtonToolTip", false, 0, 552);
		addMsgDef("FavoritesImportFavoritesButton", false, 0, 553);
		addMsgDef("FavoritesImportFavoritesButtonToolTip", false, 0, 554);
		addMsgDef("FavoritesImportWindowsClientFavoritesButton", false, 0, 555);
		addMsgDef("FavoritesImportWindowsClientFavoritesButtonToolTip", false, 0, 556);
		addMsgDef("FavoritesMoveUpButton", false, 0, 557);
		addMsgDef("FavoritesMoveUpButtonToolTip", false, 0, 558);
		addMsgDef("FavoritesMoveDownButton", false, 0, 559);
		addMsgDef("FavoritesMoveDownButtonToolTip", false, 0, 560);
		addMsgDef("FavoritesAddButton", false, 0, 561);
		addMsgDef("FavoritesAddButtonToolTip", false, 0, 562);
		addMsgDef("FavoritesRenameButton", false, 0, 563);
		addMsgDef("FavoritesRenameButtonTooltip", false, 0, 564);
		addMsgDef("FavoriteName", false, 0, 565);
		addMsgDef("FavoriteNameToolTip", false, 0, 566);
		addMsgDef("FavoriteOldName", false, 0, 567);
		addMsgDef("FavoriteOldNameToolTip", false, 0, 568);
		addMsgDef("FavoriteNewName", false, 0, 569);
		addMsgDef("FavoriteNewNameToolTip", false, 0, 570);
		addMsgDef("EmptyFavoritesMenuItem", false, 0, 571);
		addMsgDef("EmptyFavoritesMenuItemToolTip", false, 0, 572);
		addMsgDef("WaitingForLoginToFinish", false, 0, 573);
		addMsgDef("CouldNotOpenTabBecauseOfDialogSpecOrFavoriteErrors", false, 1, 574);
		addMsgDef("CouldNotOpenTabBecauseOfDialogCouldNotStart", false, 1, 575);
		addMsgDef("CouldNotOpenTabBecauseOfError", false, 2, 576);
		addMsgDef("NotLoggedIn", false, 0, 577);
		addMsgDef("UnknownWSCDateFormat", false, 2, 578);
		addMsgDef("UnknownWSCDateFormat2", false, 0, 579);
		addMsgDef("UnknownWSCTimeFormat", false, 2, 580);
		addMsgDef("UnknownWSCTimeFormat2", false, 0, 581);
		addMsgDef("UnknownWSCNoOfDecimals", false, 1, 582);
		addMsgDef("UnknownWSCDecimalSymbol", false, 1, 583);
		addMsgDef("UnknownWSCDigitGrouping", false, 1, 584);
		addMsgDef("ColumnSortOrderNotSupported", false, 0, 585);
		addMsgDef("RowRangeNotSupported", false, 0, 586);
		// Final entry; msgNames is full after this call, so another message needs a larger array.
		addMsgDef("StreamingNotSupported", false, 0, 587);
	}

	/**
	 * Adding the same name twice replaces the earlier MMsgDef in msgDefs, since Hashtable.put
	 * overwrites, while reusing a sort number overwrites that msgNames slot and leaves the earlier
	 * name only in the table. A sort number outside 0 to 587 throws
	 * ArrayIndexOutOfBoundsException, which during static initialization makes MText fail to
	 * initialize.
	 */
	private static void addMsgDef(final String name, final boolean indexed, final int argCount, final int sortNumber) {
		// The name is both the table key and the first constructor argument, so getMsgDef(name)
		// returns a definition built with that same name; a null name would throw
		// NullPointerException from Hashtable.put.
		msgDefs.put(name, new MMsgDef(name, indexed, argCount));
		// Records the reverse mapping from sort number to name, stored in the array rather than in
		// MMsgDef.
		msgNames[sortNumber] = name;
	}

}
