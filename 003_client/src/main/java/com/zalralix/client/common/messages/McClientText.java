/*
 * Supplies the client's user-facing texts. Each public static method asks one shared localizing
 * factory for a term by key, sometimes with argument strings, and returns the MiText it produces.
 * The factory is built once from the enum's single constant and a message package name, so every
 * lookup here reads from the same source. A few methods choose the key at call time before looking
 * it up: by operating system, by grammatical gender, by whether a list is empty, or they skip the
 * lookup when a pane title is undefined. MiText and MiKey arguments are turned into plain strings
 * with asString; String arguments pass through unchanged.
 */
package com.zalralix.client.common.messages;

import com.zalralix.api.version.MiVersion;
import com.zalralix.api.version.MiVersionRange;
import com.zalralix.os.McOSToolbox;
import com.zalralix.os.MeOS;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;
import com.zalralix.util.text.McGenderUtils;
import com.zalralix.util.text.McTextFactory;
import com.zalralix.util.text.McTextUtils;
import com.zalralix.util.text.MiTextFactory;
import com.zalralix.util.text.internal.MiPropertyText;
import com.zalralix.util.typesafe.MiList;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The enum with a single constant acts as a singleton that the JVM creates once. That constant,
 * rather than a separately built object, is the MiPropertyText handed to the factory below.
 */
public enum McClientText implements MiPropertyText {
	/**
	 * Java initializes enum constants before any static field declared after them. INSTANCE is
	 * therefore already set when textFactory is created from it, and it cannot be null there.
	 */
	INSTANCE;

	/**
	 * Package name given to the factory together with INSTANCE. Every key used in this enum is
	 * looked up against it, so changing it redirects all methods at once.
	 */
	private static final String MESSAGE_PACKAGE_NAME = "com.zalralix.client.common.messages.src";

	/**
	 * Created once during class initialization and shared by every method here. term takes a key
	 * followed by zero or more argument strings, passed positionally in the order each method
	 * lists them. Swapping two arguments in a method therefore swaps the values the term receives.
	 */
	private static final MiTextFactory.MiLocalize textFactory = McTextFactory.property(INSTANCE, MESSAGE_PACKAGE_NAME);

	private static final Logger logger = LoggerFactory.getLogger(McClientText.class);

	public static MiText loadingWorkspaceProcessDescription() {
		// Each no-argument method follows this form: one call to the factory with a fixed key each
		// time the method is invoked, with nothing cached in this class.
		return textFactory.term("LoadingWorkspaceProcessDescription");
	}

	public static MiText obtainingDataProcessDescription() {
		return textFactory.term("ObtainingDataProcessDescription");
	}

	public static MiText obtainingWindowDefinitionProcessDescription() {
		return textFactory.term("ObtainingWindowDefinitionProcessDescription");
	}

	public static MiText propertySourceNotAvailable() {
		return textFactory.term("PropertySourceNotAvailable");
	}

	public static MiText propertySourceFor(final MiText property) {
		// The property is converted with asString before the lookup. A null property therefore
		// fails with a NullPointerException here, before the factory is reached; the same holds
		// for every method that calls asString on a parameter.
		return textFactory.term("PropertySourceFor", property.asString());
	}

	public static MiText propertySourceForNone() {
		return textFactory.term("PropertySourceForNone");
	}

	public static MiText propertyTreeHeader() {
		return textFactory.term("PropertyTreeHeader");
	}

	public static MiText propertyELDebuggerHeader() {
		return textFactory.term("PropertyELDebuggerHeader");
	}

	public static MiText propertyELDebuggerEvaluate() {
		return textFactory.term("PropertyELDebuggerEvaluate");
	}

	public static MiText propertyELDebuggerExpression() {
		return textFactory.term("PropertyELDebuggerExpression");
	}

	public static MiText propertyELDebuggerContext() {
		return textFactory.term("PropertyELDebuggerContext");
	}

	public static MiText propertyELDebuggerNoContext() {
		return textFactory.term("PropertyELDebuggerNoContext");
	}

	public static MiText propertiesActionTitle() {
		return textFactory.term("PropertiesActionTitle");
	}

	public static MiText autoPerformIn1Second(final MiText actionBeingPerformed) {
		// The single-second case has its own key, and autoPerformInNSeconds does not branch to it.
		// The caller decides which of the two to use.
		return textFactory.term("AutoPerformIn1Second", actionBeingPerformed.asString());
	}

	public static MiText autoPerformInNSeconds(final MiText actionBeingPerformed, final int seconds) {
		// The count is formatted with Integer.toString and no range check, so 5 becomes "5" and 0
		// or -3 pass through as "0" and "-3". The action text is the first argument and the
		// seconds the second.
		final String secondsPart = Integer.toString(seconds);
		return textFactory.term("AutoPerformInNSeconds", actionBeingPerformed.asString(), secondsPart);
	}

	public static MiText menuPaneTitle() {
		return textFactory.term("MenuPaneTitle");
	}

	public static MiText notApplicableAbbreviation() {
		return textFactory.term("NotApplicableAbbreviation");
	}

	public static MiText errorReportDesc() {
		return textFactory.term("ErrorReportDesc");
	}

	public static MiText sendErrorReportButton() {
		return textFactory.term("SendErrorReportButton");
	}

	public static MiText stepSendThisEMailDesc() {
		return textFactory.term("StepSendThisEMailDesc");
	}

	public static MiText fillOutErrorReportDesc() {
		return textFactory.term("FillOutErrorReportDesc");
	}

	public static MiText errorDialogTitle() {
		return textFactory.term("ErrorDialogTitle");
	}

	public static MiText noMoreHandlesDialogTitle() {
		return textFactory.term("NoMoreHandlesDialogTitle");
	}

	public static MiText noMoreHandlesDialogMessage() {
		return textFactory.term("NoMoreHandlesDialogMessage");
	}
	
	public static MiText noMoreHandlesExitButtonText() {
		return textFactory.term("NoMoreHandlesExitButtonText");
	}	

	public static MiText errorDialogMessage(final MiText errorText) {
		return textFactory.term("ErrorDialogMessage", errorText.asString());
	}

	public static MiText stepDescribeActionsDesc() {
		return textFactory.term("StepDescribeActionsDesc");
	}

	public static MiText headerDescribeActionsDesc() {
		return textFactory.term("HeaderDescribeActionsDesc");
	}

	public static MiText startOfDescribeActionsDesc() {
		return textFactory.term("StartOfDescribeActionsDesc");
	}

	public static MiText stepPasteProgramLogDesc() {
		return textFactory.term("StepPasteProgramLogDesc");
	}

	public static MiText headerPasteProgramLogDesc() {
		return textFactory.term("HeaderPasteProgramLogDesc");
	}

	public static MiText clipboardContainsProgramLogDesc() {
		return textFactory.term("ClipboardContainsProgramLogDesc");
	}

	/**
	 * Private and reached only through detailsPasteDesc, which chooses between this and the Mac
	 * variant.
	 */
	private static MiText detailsPasteWinDesc(final MiText chooseAction) {
		return textFactory.term("DetailsPasteWinDesc", chooseAction.asString());
	}

	/**
	 * Private counterpart of detailsPasteWinDesc, chosen by detailsPasteDesc only when the Eclipse
	 * runtime reports Mac OS X.
	 */
	private static MiText detailsPasteMacDesc(final MiText chooseAction) {
		return textFactory.term("DetailsPasteMacDesc", chooseAction.asString());
	}

	public static MiText detailsPasteDesc(final MiText chooseAction) {
		// Compares the Eclipse runtime's OS string with its Mac OS X constant. Every other OS,
		// Linux included, gets the Windows wording. The update texts further down decide the OS
		// through McOSToolbox instead, so the two checks are separate.
		if(Platform.getOS().equals(Platform.OS_MACOSX)) {
			return detailsPasteMacDesc(chooseAction);
		}
		return detailsPasteWinDesc(chooseAction);
	}

	public static MiText exitButton() {
		return textFactory.term("ExitButton");
	}

	public static MiText pasteAction() {
		return textFactory.term("PasteAction");
	}

	public static MiText preferenceOnlyLoadDataWhenNeeded() {
		return textFactory.term("PreferenceOnlyLoadDataWhenNeeded");
	}

	public static MiText preferenceLazyPaneSegmentInitialization() {
		return textFactory.term("PreferenceLazyPaneSegmentInitialization");
	}

	public static MiText preferenceAssistantsMinimized() {
		return textFactory.term("PreferenceAssistantsMinimized");
	}

	public static MiText preferenceMarkAllOutdatedPanes() {
		return textFactory.term("PreferenceMarkAllOutdatedPanes");
	}

	public static MiText preferenceMarkAllTextLocale() {
		return textFactory.term("PreferenceMarkAllTextLocale");
	}

	public static MiText preferenceFilterExpansionsVertical() {
		return textFactory.term("PreferenceFilterExpansionsVertical");
	}

	public static MiText preferencePassRestrictionToCtrlG() {
		return textFactory.term("PreferencePassRestrictionToCtrlG");
	}

	public static MiText preferenceSearchFavorites() {
		return textFactory.term("PreferenceSearchFavorites");
	}

	public static MiText preferenceShowMenuSearch() {
		return textFactory.term("PreferenceShowMenuSearch");
	}

	public static MiText preferenceInitializePanesFromBackgroundThread() {
		return textFactory.term("PreferenceInitializePanesFromBackgroundThread");
	}

	public static MiText preferenceWorkspaceAnimation() {
		return textFactory.term("PreferenceWorkspaceAnimation");
	}

	public static MiText preferenceAnimationSchemeComboLabel() {
		// The key lacks the Animation part of the method name, so look for
		// PreferenceSchemeComboLabel in the resources.
		return textFactory.term("PreferenceSchemeComboLabel");
	}

	public static MiText preferenceLanguageLabel() {
		return textFactory.term("PreferenceLanguageLabel");
	}
	
	public static MiText preferenceUnitPositionForCurrency() {
		return textFactory.term("PreferenceUnitPositionForCurrency");
	}

	public static MiText preferenceUnitPositionPrefix() {
		return textFactory.term("PreferenceUnitPositionPrefix");
	}

	public static MiText preferenceUnitPositionSuffix() {
		return textFactory.term("PreferenceUnitPositionSuffix");
	}

	public static MiText preferenceFormatInvalidOsSettingsTitle() {
		return textFactory.term("PreferenceFormatInvalidOsSettingsTitle");
	}

	public static MiText preferenceFormatInvalidOsSettingsText() {
		return textFactory.term("PreferenceFormatInvalidOsSettingsText");
	}

	public static MiText preferenceEnableCachingOfWorkspacesAndLayouts() {
		return textFactory.term("PreferenceEnableCachingOfWorkspacesAndLayouts");
	}

	public static MiText preferenceEnableMemoryCachingOfWorkspacesAndLayouts() {
		return textFactory.term("PreferenceEnableMemoryCachingOfWorkspacesAndLayouts");
	}

	public static MiText preferenceClearCacheButtonText() {
		return textFactory.term("PreferenceClearCacheButtonText");
	}

	public static MiText preferenceClearMemoryCacheButtonText() {
		return textFactory.term("PreferenceClearMemoryCacheButtonText");
	}

	public static MiText preferenceClearCsCacheButtonText() {
		return textFactory.term("PreferenceClearCsCacheButtonText");
	}

	public static MiText preferenceCacheEnabledStatusText() {
		return textFactory.term("PreferenceCacheEnabledStatusText");
	}

	public static MiText preferenceCacheDisabledStatusText() {
		return textFactory.term("PreferenceCacheDisabledStatusText");
	}

	public static MiText preferenceCacheClearErrorText() {
		return textFactory.term("PreferenceCacheClearErrorText");
	}

	public static MiText preferenceFormatsUseOS() {
		return textFactory.term("PreferenceFormatsUseOS");
	}

	public static MiText preferenceFormatsDateFormat() {
		return textFactory.term("PreferenceFormatsDateFormat");
	}

	public static MiText preferenceFormatsTimeFormat() {
		return textFactory.term("PreferenceFormatsTimeFormat");
	}

	public static MiText preferenceFormatsDecimalSymbol() {
		return textFactory.term("PreferenceFormatsDecimalSymbol");
	}

	public static MiText preferenceFormatsThousandSeparator() {
		return textFactory.term("PreferenceFormatsThousandSeparator");
	}

	public static MiText preferenceFormatsIdenticalDecimalAndThousandSeparatorError() {
		return textFactory.term("PreferenceFormatsIdenticalDecimalAndThousandSeparatorError");
	}

	public static MiText preferenceFormatsNoOfDecimals() {
		return textFactory.term("PreferenceFormatsNoOfDecimals");
	}

	public static MiText dataIsOutdated() {
		return textFactory.term("DataIsOutdated");
	}

	public static MiText noAccessTooltipText() {
		return textFactory.term("NoAccessTooltipText");
	}

	public static MiText noAccessWindowTitle(final MiText normalWindowTitle) {
		return textFactory.term("NoAccessWindowTitle", normalWindowTitle.asString());
	}

	public static MiText workspaceAndPaneTitleCombined(final MiText workspaceTitle, final MiText paneTitle) {
		// A defined pane title makes the lookup use the combined term, with the workspace title
		// first and the pane title second. Otherwise the same workspace title object is returned
		// and no lookup happens. Example: workspace "Orders" with an undefined pane title returns
		// that "Orders" text itself.
		if(paneTitle.isDefined()) {
			return textFactory.term("WorkspaceAndPaneTitleCombined", workspaceTitle.asString(), paneTitle.asString());
		}
		return workspaceTitle;
	}

	public static MiText noDataForActionText() {
		return textFactory.term("NoDataForActionText");
	}

	public static MiText testSystemWindowTitle() {
		return textFactory.term("TestSystemWindowTitle");
	}

	public static MiText taskBarTestOverlayText() {
		return textFactory.term("TaskBarTestOverlayText");
	}

	public static MiText saveDialogText(final MiText entityTitle, final MiKey gender) {
		// McGenderUtils derives the actual key from the base name and the gender, so the resources
		// need an entry for each key it yields for the genders callers pass. The entity title is
		// the only argument.
		return textFactory.term(McGenderUtils.genderKey("SaveDialogText", gender), entityTitle.asString());
	}

	public static MiText saveDialogWithoutEntityText(final MiText paneTitle) {
		// Used where no entity title and gender are at hand; the pane title stands in as the only
		// argument, and there is no gender variant.
		return textFactory.term("SaveDialogWithoutEntityText", paneTitle.asString());
	}

	public static MiText yesButtonText() {
		return textFactory.term("YesButtonText");
	}

	public static MiText okButtonText() {
		return textFactory.term("OkButtonText");
	}

	public static MiText noButtonText() {
		return textFactory.term("NoButtonText");
	}

	public static MiText cancelButtonText() {
		return textFactory.term("CancelButtonText");
	}

	public static MiText exitButtonText() {
		return textFactory.term("ExitButtonText");
	}

	public static MiText closeButtonText() {
		return textFactory.term("CloseButtonText");
	}

	public static MiText dismissButtonText() {
		return textFactory.term("DismissButtonText");
	}

	public static MiText genericCreateWizardText() {
		return textFactory.term("GenericCreateWizardText");
	}

	public static MiText nextPageButtonWizardText() {
		// The key is NextPageWizardText, without the Button part of the method name; the
		// previous-page method below reads PreviousPageWizardText the same way.
		return textFactory.term("NextPageWizardText");
	}

	public static MiText previousPageButtonWizardText() {
		return textFactory.term("PreviousPageWizardText");
	}

	public static MiText invalidFieldErrorDialogMessageText(final MiText typeMessage) {
		// Only the type message is passed; the field itself is not part of the arguments.
		return textFactory.term("InvalidFieldErrorDialogMessageText", typeMessage.asString());
	}

	public static MiText emptyMandatoryFieldErrorDialogMessageText() {
		return textFactory.term("EmptyMandatoryFieldErrorDialogMessageText");
	}

	public static MiText closedFieldModificationErrorDialogMessageText() {
		return textFactory.term("ClosedFieldModificationErrorDialogMessageText");
	}

	public static MiText mcAmountFieldStateTypeErrorMessageText() {
		return textFactory.term("McAmountFieldStateTypeErrorMessageText");
	}

	public static MiText mcBooleanFieldStateTypeErrorMessageText() {
		return textFactory.term("McBooleanFieldStateTypeErrorMessageText");
	}

	public static MiText mcDateFieldStateTypeErrorMessageText() {
		return textFactory.term("McDateFieldStateTypeErrorMessageText");
	}

	public static MiText mcIntegerFieldStateTypeErrorMessageText() {
		return textFactory.term("McIntegerFieldStateTypeErrorMessageText");
	}

	public static MiText mcRealFieldStateTypeErrorMessageText() {
		return textFactory.term("McRealFieldStateTypeErrorMessageText");
	}

	public static MiText mcDecimalFieldStateTypeErrorMessageText() {
		return textFactory.term("McDecimalFieldStateTypeErrorMessageText");
	}

	public static MiText mcStringFieldStateTypeErrorMessageText() {
		return textFactory.term("McStringFieldStateTypeErrorMessageText");
	}

	public static MiText mcTimeFieldStateTypeErrorMessageText() {
		return textFactory.term("McTimeFieldStateTypeErrorMessageText");
	}

	public static MiText searchRowComboTrueOption() {
		return textFactory.term("SearchRowComboTrueOption");
	}

	public static MiText searchRowComboFalseOption() {
		return textFactory.term("SearchRowComboFalseOption");
	}

	public static MiText cannotReadFile(final String filename) {
		// The file name is a plain String passed to the term unchanged, with no asString
		// conversion. The same holds for cannotWriteFile and overwriteExistingFile.
		return textFactory.term("CannotReadFile", filename);
	}

	public static MiText cannotWriteFile(final String filename) {
		return textFactory.term("CannotWriteFile", filename);
	}

	public static MiText openFileDialogTitle() {
		return textFactory.term("OpenFileDialogTitle");
	}

	public static MiText saveFileDialogTitle() {
		return textFactory.term("SaveFileDialogTitle");
	}

	public static MiText overwriteExistingFile(final String fileName) {
		return textFactory.term("OverwriteExistingFile", fileName);
	}

	public static MiText fileErrorTitle() {
		return textFactory.term("FileErrorTitle");
	}

	public static MiText deleteDialogTitle() {
		return textFactory.term("DeleteDialogTitle");
	}

	public static MiText deleteEntityQuestion(final MiText entityTitle, final MiKey gender) {
		// Gender-keyed like saveDialogText but with its own base key. The entity title is again
		// the only argument.
		return textFactory.term(McGenderUtils.genderKey("DeleteEntityQuestion", gender), entityTitle.asString());
	}

	public static MiText untitledAction(final MiKey actionName) {
		// The action's key, converted with asString, is the only argument, so the text receives
		// the key rather than a title.
		return textFactory.term("UntitledAction", actionName.asString());
	}

	public static MiText exceedMemDialogTitle() {
		return textFactory.term("ExceedMemDialogTitle");
	}

	public static MiText exceedMemDialogMessage() {
		return textFactory.term("ExceedMemDialogMessage");
	}

	public static MiText defaultPageRowLimit() {
		// defaultPagingLimit further down reads this same key, so a change to its resource entry
		// shows up through both methods.
		return textFactory.term("DefaultPageRowLimit");
	}

	public static MiText reportActionTitle() {
		return textFactory.term("ReportActionTitle");
	}

	public static MiText revertActionTitle() {
		return textFactory.term("RevertActionTitle");
	}

	public static MiText ellipsesText(final MiText title) {
		return textFactory.term("EllipsesText", title.asString());
	}

	public static MiText standardActionsGroupTitle() {
		// The key is StandardActionsTitle, and the default group below reads DefaultActionsTitle.
		// Neither contains the Group part of the method names.
		return textFactory.term("StandardActionsTitle");
	}

	public static MiText defaultActionsGroupTitle() {
		return textFactory.term("DefaultActionsTitle");
	}

	public static MiText opening() {
		return textFactory.term("Opening");
	}

	public static MiText noSearchEnabledDialogTitle() {
		return textFactory.term("NoSearchEnabledDialogTitle");
	}

	public static MiText noSearchEnabledDialogMessage(final MiList<MiText> searchForeignKeySwitchFieldTitles) {
		// An empty list selects the plain message with no arguments. Otherwise the titles become
		// strings and are joined with a comma and no space into one argument for the with-fields
		// message. Example: titles "Customer" and "Vendor" are passed as "Customer,Vendor". A
		// single title is passed alone, with no separator.
		return searchForeignKeySwitchFieldTitles.isEmpty() ? textFactory.term("NoSearchEnabledDialogMessage") : textFactory.term("NoSearchEnabledWithFieldsDialogMessage", StringUtils.join(McTextUtils.toStringList(searchForeignKeySwitchFieldTitles), ','));
	}

	public static MiText exitClientActionTitle() {
		return textFactory.term("ExitClientActionTitle");
	}

	public static MiText exitClientActionTitleMac() {
		return textFactory.term("ExitClientActionTitleMac");
	}

	public static MiText exitClientActionTooltip() {
		return textFactory.term("ExitClientActionTooltip");
	}

	public static MiText openClientActionTitle() {
		return textFactory.term("OpenClientActionTitle");
	}

	public static MiText openWorkspace() {
		return textFactory.term("OpenWorkspace");
	}

	public static MiText openClientActionTooltip() {
		return textFactory.term("OpenClientActionTooltip");
	}

	public static MiText notificationHasNoAssociatedWorkspace(final MiText notificationType) {
		return textFactory.term("NotificationHasNoAssociatedWorkspace", notificationType.asString());
	}

	public static MiText all() {
		return textFactory.term("All");
	}

	public static MiText showFilterList() {
		// Reads CompactButtonTitleShow; closeFilterList reads the matching CompactButtonTitleHide.
		return textFactory.term("CompactButtonTitleShow");
	}

	public static MiText closeFilterList() {
		return textFactory.term("CompactButtonTitleHide");
	}

	public static MiText browserBackOperation() {
		return textFactory.term("BrowserBackOperation");
	}

	public static MiText browserForwardOperation() {
		return textFactory.term("BrowserForwardOperation");
	}

	public static MiText browserStopOperation() {
		return textFactory.term("BrowserStopOperation");
	}

	public static MiText browserGoOperation() {
		return textFactory.term("BrowserGoOperation");
	}

	public static MiText browserRefreshOperation() {
		return textFactory.term("BrowserRefreshOperation");
	}

	public static MiText mdmlReferenceElementFieldBlockShadowTitle() {
		return textFactory.term("MdmlReferenceElementFieldBlockShadowTitle");
	}

	public static MiText mdmlReferenceElementDescriptionBlockShadowTitle() {
		return textFactory.term("MdmlReferenceElementDescriptionBlockShadowTitle");
	}

	public static MiText disableAllMetadata() {
		return textFactory.term("DisableAllMetadata");
	}

	public static MiText disableRestoringWorkspaces() {
		return textFactory.term("DisableRestoringWorkspaces");
	}

	public static MiText disableRestoringPanels() {
		return textFactory.term("DisableRestoringPanels");
	}

	public static MiText clearSearchFavorites() {
		return textFactory.term("ClearSearchFavorites");
	}

	public static MiText revertToServerDefaults() {
		return textFactory.term("RevertToServerDefaults");
	}

	public static MiText revertToWorkspaceDefaults() {
		return textFactory.term("RevertToWorkspaceDefaults");
	}

	public static MiText linkLaunchReuseError(final String linkText) {
		return textFactory.term("LinkLaunchReuseError", linkText);
	}

	public static MiText loading() {
		return textFactory.term("Loading");
	}

	public static MiText loggingIn() {
		return textFactory.term("LoggingIn");
	}

	public static MiText requestingLoginInfo() {
		return textFactory.term("RequestingLoginInfo");
	}

	public static MiText workspaceAccessDeniedTitle() {
		return textFactory.term("WorkspaceAccessDeniedTitle");
	}

	public static MiText workspaceAccessDeniedMessage(final MiText workspaceTitle) {
		return textFactory.term("WorkspaceAccessDeniedMessage", workspaceTitle.asString());
	}

	public static MiText untitledField(final MiKey fieldName) {
		// The key is ColumnChooserUntitleField, not a name built from the method. The field's key
		// string is the only argument.
		return textFactory.term("ColumnChooserUntitleField", fieldName.asString());
	}

	public static MiText loginButtonText() {
		// Short keys such as Login, Cancel, Connect, Reset and ChangeRole are read here and in the
		// next few methods. Search the resources for those exact words, not the method names.
		return textFactory.term("Login");
	}

	public static MiText cancel() {
		return textFactory.term("Cancel");
	}

	public static MiText connect() {
		return textFactory.term("Connect");
	}

	public static MiText resetButtonText() {
		return textFactory.term("Reset");
	}

	public static MiText changeRoleButtonText() {
		return textFactory.term("ChangeRole");
	}

	public static MiText protocol() {
		return textFactory.term("Protocol");
	}

	public static MiText port() {
		return textFactory.term("Port");
	}

	public static MiText server() {
		return textFactory.term("Server");
	}

	public static MiText doNotAskMeAgain() {
		return textFactory.term("DoNotAskMeAgain");
	}

	public static MiText companyName() {
		return textFactory.term("CompanyName");
	}

	public static MiText companyNameExplanatoryText() {
		return textFactory.term("CompanyNameExplanation");
	}

	public static MiText changePassword() {
		return textFactory.term("ChangePassword");
	}

	public static MiText oldPassword() {
		return textFactory.term("OldPassword");
	}

	public static MiText newPassword() {
		return textFactory.term("NewPassword");
	}

	public static MiText confirmNewPassword() {
		return textFactory.term("ConfirmNewPassword");
	}

	public static MiText notRepeatedCorrectly() {
		return textFactory.term("NotRepeatedCorrectly");
	}

	public static MiText couldNotFindTheTargetPane(final MiKey targetPaneName, final MiKey workspaceName) {
		// Two raw key strings are passed: the target pane first and the workspace second.
		return textFactory.term("CouldNotFindTheTargetPane", targetPaneName.asString(), workspaceName.asString());
	}

	public static MiText actionExecutionDeniedTitle() {
		return textFactory.term("ActionExecutionDeniedTitle");
	}

	public static MiText actionExecutionDeniedMessage(final MiText actionTitle) {
		return textFactory.term("ActionExecutionDeniedMessage", actionTitle.asString());
	}

	public static MiText linkActionExecutionDeniedMessage() {
		return textFactory.term("LinkActionExecutionDeniedMessage");
	}

	public static MiText closeWaitingClientTitle() {
		return textFactory.term("CloseWaitingClientTitle");
	}

	public static MiText closeWaitingClientMessage() {
		return textFactory.term("CloseWaitingClientMessage");
	}

	public static MiText closeWorkspaceWithRequestInProgressMessage() {
		// Reads CloseWorkspaceMessage, a shorter key than the method name suggests.
		return textFactory.term("CloseWorkspaceMessage");
	}

	public static MiText dataIsChangedByAnotherUserOrInAnotherWorkspace() {
		return textFactory.term("DataIsChangedByAnotherUserOrInAnotherWorkspace");
	}

	public static MiText preconditionRecordWasChanged(final MiText paneTitle) {
		return textFactory.term("PreconditionRecordWasChanged", paneTitle.asString());
	}

	public static MiText refreshToDos() {
		return textFactory.term("RefreshToDos");
	}

	public static MiText refresh() {
		return textFactory.term("Refresh");
	}

	public static MiText singleColumnSuggestions() {
		return textFactory.term("SingleColumnSuggestions");
	}

	public static MiText multipleColumnSuggestions() {
		return textFactory.term("MultipleColumnSuggestions");
	}

	public static MiText crossColumnSearchStrategy() {
		return textFactory.term("CrossColumnSearchStrategy");
	}

	public static MiText prefixSearch() {
		return textFactory.term("PrefixSearch");
	}

	public static MiText substringSearch() {
		return textFactory.term("SubstringSearch");
	}

	public static MiText stringSearchStrategy() {
		return textFactory.term("StringSearchStrategy");
	}

	public static MiText enableAutoSearch() {
		return textFactory.term("EnableAutoSearch");
	}

	public static MiText reopenWorkspacesToChangeAutoSearchMessage() {
		return textFactory.term("ReopenWorkspacesToChangeAutoSearchMessage");
	}

	public static MiText reloadAll() {
		return textFactory.term("ReloadAll");
	}

	public static MiText closeAllWorkspaces() {
		return textFactory.term("CloseAllWorkspaces");
	}

	public static MiText menuBarActionSignOutTitle() {
		return textFactory.term("MenuBarActionSignOutTitle");
	}

	public static MiText menuBarActionSignOutToolTipText() {
		return textFactory.term("MenuBarActionSignOutToolTipText");
	}

	public static MiText menuBarActionRestartTitle() {
		return textFactory.term("MenuBarActionRestartTitle");
	}

	public static MiText menuBarActionRestartToolTipText() {
		return textFactory.term("MenuBarActionRestartToolTipText");
	}

	public static MiText restartingWindowTitle() {
		return textFactory.term("RestartingWindowTitle");
	}

	public static MiText restartingToChangeLanguageWindowContent() {
		return textFactory.term("RestartingToChangeLanguageWindowContent");
	}

	public static MiText restartingToChangeUserWindowContent() {
		return textFactory.term("RestartingToChangeUserWindowContent");
	}

	public static MiText restartingToChangeRoleWindowContent() {
		return textFactory.term("RestartingToChangeRoleWindowContent");
	}

	public static MiText restartingToChangeRoleForNotifications() {
		return textFactory.term("RestartingToChangeRoleForNotifications");
	}

	public static MiText cannotChangeLanguageTitle() {
		return textFactory.term("CannotChangeLanguageTitle");
	}

	public static MiText cannotChangeLanguageContent() {
		return textFactory.term("CannotChangeLanguageContent");
	}

	public static MiText menuBarActionChangeRoleTitle() {
		return textFactory.term("MenuBarActionChangeRoleTitle");
	}

	public static MiText menuBarActionChangeRoleToolTipText() {
		return textFactory.term("MenuBarActionChangeRoleToolTipText");
	}

	public static MiText menuBarActionChangePasswordTitle() {
		return textFactory.term("MenuBarActionChangePasswordTitle");
	}

	public static MiText menuBarActionChangePasswordToolTipText() {
		return textFactory.term("MenuBarActionChangePasswordToolTipText");
	}

	public static MiText trayActionShowClientTitle() {
		return textFactory.term("TrayActionShowClientTitle");
	}

	public static MiText trayActionShowClientToolTipText() {
		return textFactory.term("TrayActionShowClientToolTipText");
	}

	public static MiText menuBarSubMenuWindowTitle() {
		return textFactory.term("MenuBarSubMenuWindowTitle");
	}

	public static MiText menuBarSubMenuHelpTitle() {
		return textFactory.term("MenuBarSubMenuHelpTitle");
	}

	public static MiText menuBarSubMenuEditTitle() {
		return textFactory.term("MenuBarSubMenuEditTitle");
	}

	public static MiText menuBarSubMenuFileTitle() {
		return textFactory.term("MenuBarSubMenuFileTitle");
	}

	public static MiText menuBarSubMenuOpenViewTitle() {
		return textFactory.term("MenuBarSubMenuOpenViewTitle");
	}

	public static MiText menuViewFilterFieldHintMessage() {
		// The key is MenuFilterFieldHintMessage, without the View part of the method name.
		return textFactory.term("MenuFilterFieldHintMessage");
	}

	public static MiText connectionInformationDialogTitle() {
		return textFactory.term("ConnectionInformationDialogTitle");
	}

	public static MiText loginErrorDialogTitle() {
		return textFactory.term("LoginErrorDialogTitle");
	}

	public static MiText loginDefaultDialogTitle() {
		return textFactory.term("LoginDefaultDialogTitle");
	}

	public static MiText changeUserRoleDialogTitle() {
		return textFactory.term("ChangeUserRoleDialogTitle");
	}

	public static MiText changeUserRoleErrorDialogTitle() {
		return textFactory.term("ChangeUserRoleErrorDialogTitle");
	}

	public static MiText resetPasswordDialogTitle() {
		return textFactory.term("ResetPasswordDialogTitle");
	}

	public static MiText openedLoginPageMessage() {
		// The key is OpenedLoginPage, without the Message suffix.
		return textFactory.term("OpenedLoginPage");
	}

	public static MiText enterTheLoginInformationInTheLoginPage() {
		return textFactory.term("EnterTheLoginInformationInTheLoginPage");
	}

	public static MiText loginInformationEntered() {
		return textFactory.term("LoginInformationEntered");
	}

	public static MiText attemptingSSOLogin() {
		return textFactory.term("AttemptingSSOLogin");
	}

	public static MiText preferenceMinutesThreshold() {
		// The key is MinutesThreshold, without the Preference prefix the method name carries.
		return textFactory.term("MinutesThreshold");
	}

	public static MiText emptyValueMarker() {
		return textFactory.term("EmptyValueMarker");
	}

	public static MiText revertConfirmationQuestion(final MiText paneTitle) {
		return textFactory.term("RevertConfirmationQuestion", paneTitle.asString());
	}

	public static MiText preferenceMenuAndTabColorsPageTitle() {
		return textFactory.term("PreferenceMenuAndTabColorsPageTitle");
	}

	public static MiText preferenceColorsPageDescription() {
		// The key says Pane where the method name says Page: PreferenceColorsPaneDescription.
		return textFactory.term("PreferenceColorsPaneDescription");
	}

	public static MiText preferenceFieldColorsPageTitle() {
		return textFactory.term("PreferenceFieldColorsPageTitle");
	}

	public static MiText preferenceFieldColorsDescription() {
		return textFactory.term("PreferenceFieldColorsDescription");
	}

	public static MiText preferenceEnableMaximizeShowingTop() {
		return textFactory.term("PreferenceEnableMaximizeShowingTop");
	}

	public static MiText sortColumnNotInLayout() {
		return textFactory.term("SortColumnNotInLayout");
	}

	public static MiText cannotInsertDueToSortorder() {
		return textFactory.term("CannotInsertDueToSortorder");
	}

	public static MiText cannotAddDueToSortorder() {
		return textFactory.term("CannotAddDueToSortorder");
	}

	public static MiText incompatibleClientVersion() {
		return textFactory.term("IncompatibleClientVersion");
	}

	public static MiText compatibilityUndefinedServerVersion() {
		return textFactory.term("CompatibilityUndefinedServerVersion");
	}

	public static MiText compatibilityDeniedClientVersion(final MiVersion version, final MiVersionRange deniedVersionRange) {
		// The version is rendered with dumpAsVersionString and passed first. The denied range
		// follows, rendered with dumpAsVersionRangeString.
		return textFactory.term("CompatibilityDeniedClientVersion", version.dumpAsVersionString(), deniedVersionRange.dumpAsVersionRangeString());
	}

	public static MiText compatibilitySupportedClientVersion(final MiVersion version, final MiVersionRange allowedVersionRange) {
		// Same argument order as the denied case: client version first, then the allowed range.
		return textFactory.term("CompatibilitySupportedClientVersion", version.dumpAsVersionString(), allowedVersionRange.dumpAsVersionRangeString());
	}

	public static MiText compatibilityUnsupportedClientVersion(final MiVersion version) {
		// Only the client version is passed, because no range applies to this message.
		return textFactory.term("CompatibilityUnsupportedClientVersion", version.dumpAsVersionString());
	}

	public static MiText updateOperationFailed() {
		return textFactory.term("UpdateOperationFailed");
	}

	public static MiText installOperationFailed() {
		return textFactory.term("InstallOperationFailed");
	}

	public static MiText updateErrorMessage(final MiText errorStatus) {
		// The key is UpdateInstallErrorMessage, and it receives the error status text as its only
		// argument.
		return textFactory.term("UpdateInstallErrorMessage", errorStatus.asString());
	}

	public static MiText aboutToUpdateTitle() {
		return textFactory.term("AboutToUpdateTitle");
	}

	public static MiText aboutToUpdateMessage(final String serverConnectionInformation) {
		// The OS is asked on each call. MeOS.MACOS selects the macOS key and every other MeOS
		// value the Windows key. The connection information string is passed unchanged as the only
		// argument.
		return textFactory.term(McOSToolbox.getOS() == MeOS.MACOS ? "AboutToUpdateMessageMacOS" : "AboutToUpdateMessageWindows", serverConnectionInformation);
	}

	public static MiText aboutToUpdateDetails() {
		return textFactory.term("AboutToUpdateDetails");
	}

	public static MiText aboutToUpdateUpdate() {
		return textFactory.term("AboutToUpdateUpdate");
	}

	public static MiText aboutToUpdateQuit() {
		// Same per-call OS choice as aboutToUpdateMessage, but with no arguments.
		return textFactory.term(McOSToolbox.getOS() == MeOS.MACOS ? "AboutToUpdateQuitMacOS" : "AboutToUpdateQuitWindows");
	}

	public static MiText aboutToUpdateUpdateTooltip() {
		return textFactory.term("AboutToUpdateUpdateTooltip");
	}

	public static MiText aboutToUpdateQuitTooltip() {
		// Chooses the tooltip key by OS exactly as aboutToUpdateQuit chooses its label, so the
		// label and tooltip always come from the same OS branch.
		return textFactory.term(McOSToolbox.getOS() == MeOS.MACOS ? "AboutToUpdateQuitTooltipMacOS" : "AboutToUpdateQuitTooltipWindows");
	}

	public static MiText aboutToUpdateServerConfigurationTooltip() {
		return textFactory.term("AboutToUpdateServerConfigurationTooltip");
	}

	public static MiText failedToRetrieveHandshake(final int statusCode) {
		// String.valueOf formats the status code, so 404 becomes "404". Any int, including 0 or a
		// negative value, is passed as it is.
		return textFactory.term("FailedToRetrieveHandshake", String.valueOf(statusCode));
	}

	public static MiText possibleHandshakeRetrieveProblems() {
		return textFactory.term("PossibleHandshakeRetrieveProblems");
	}

	public static MiText sentHTTPToHTTPS() {
		// This key begins with a lowercase letter, like the two notification keys below. Look it
		// up with exactly that spelling.
		return textFactory.term("sentHTTPToHTTPS");
	}

	public static MiText contactSystemAdministrator() {
		return textFactory.term("ContactSystemAdministrator");
	}

	public static MiText serverConnectionConfigurationError(final MiKey companyName) {
		// The company name's key string is the only argument.
		return textFactory.term("ServerConnectionConfigurationError", companyName.asString());
	}
	
	public static MiText tooManyNotificationsTitle() {
		// Lowercase key, spelled like its method.
		return textFactory.term("tooManyNotificationsTitle");
	}
	
	public static MiText tooManyNotifications(final int actualNumberOfItems, final int maxNumberOfItems) {
		// Example: 250 actual items against a maximum of 200 pass "250" and then "200", in that
		// order. There is no check that the actual count exceeds the maximum.
		final String actualNumberOfItemsPart = Integer.toString(actualNumberOfItems);
		final String maxNumberOfItemsPart = Integer.toString(maxNumberOfItems);
		return textFactory.term("tooManyNotifications", actualNumberOfItemsPart, maxNumberOfItemsPart);
	}

	/**
	 * The data preference page names these texts differently from the search preference page;
	 * both read the same keys.
	 */
	public static MiText preferenceCtrlGRestriction() {
		return textFactory.term("PreferencePassRestrictionToCtrlG");
	}

	public static MiText preferenceMenuSearch() {
		return textFactory.term("PreferenceShowMenuSearch");
	}

	public static MiText defaultPagingLimit() {
		return textFactory.term("DefaultPageRowLimit");
	}

	public static MiText searchStrategy() {
		return textFactory.term("StringSearchStrategy");
	}

	public static MiText preferenceSearchFavoritesMetadataDisabledWarning() {
		// Has its own key, which neither preferenceSearchFavorites nor clearSearchFavorites reads.
		return textFactory.term("PreferenceSearchFavoritesMetadataDisabledWarning");
	}

	public static MiText menuBarActionChangeUserTitle() {
		return textFactory.term("MenuBarActionChangeUserTitle");
	}

	public static MiText menuBarActionChangeUserToolTipText() {
		return textFactory.term("MenuBarActionChangeUserToolTipText");
	}

	public static MiText changeMultiaccountUserDialogTitle() {
		// The dialog title and the error dialog title below are separate keys, so the two can be
		// worded independently.
		return textFactory.term("ChangeMultiaccountUserDialogTitle");
	}

	public static MiText changeMultiaccountUserErrorDialogTitle() {
		return textFactory.term("ChangeMultiaccountUserErrorDialogTitle");
	}

	public static MiText changeUserButtonText() {
		return textFactory.term("ChangeUserButtonText");
	}

	public static MiText multiaccountChangePasswordFailureDialogTitle() {
		// This title is paired with multiaccountPasswordChangeFailure below, which supplies the
		// body text.
		return textFactory.term("MultiaccountChangePasswordFailureDialogTitle");
	}

	/**
	 * The users whose password could not be changed are listed after this text, one a line.
	 */
	public static MiText multiaccountPasswordChangeFailure() {
		return textFactory.term("MultiaccountPasswordChangeFailure");
	}
}
