/*
 * Returns the ui layer's localized texts as MiText values. Each method asks one shared text
 * factory for the term whose key is written in that method, from the message package named by
 * MESSAGE_PACKAGE_NAME. The methods that take parameters pass them to the factory together with
 * the key, in their order. The enum's only constant is the MiPropertyText handed to the factory.
 */
package com.zalralix.ui.messages;

import com.zalralix.util.MiText;
import com.zalralix.util.text.McTextFactory;
import com.zalralix.util.text.MiTextFactory;
import com.zalralix.util.text.internal.MiPropertyText;

/**
 * Texts of the ui layer, read by key from the message package.
 */
public enum McUITexts implements MiPropertyText {
	INSTANCE;

	/**
	 * Also the package name given to the factory together with INSTANCE.
	 */
	private static final String MESSAGE_PACKAGE_NAME = "com.zalralix.ui.messages.src";

	/**
	 * Enum constants are created before the static fields below them, so INSTANCE already exists
	 * when this factory is built from it.
	 */
	private static final MiTextFactory.MiLocalize textFactory = McTextFactory.property(INSTANCE, MESSAGE_PACKAGE_NAME);

	public static MiText addSearchFavoriteDialogTitle() {
		return textFactory.term("AddSearchFavoriteDialogTitle");
	}

	public static MiText clearSearchFavoritesDialogTitle() {
		return textFactory.term("ClearSearchFavoritesDialogTitle");
	}

	public static MiText clearSearchFavoritesMessage() {
		return textFactory.term("ClearSearchFavoritesMessage");
	}

	public static MiText clientUpdatedMessage() {
		return textFactory.term("ClientUpdatedMessage");
	}

	public static MiText clientUpdatedTitle() {
		return textFactory.term("ClientUpdatedTitle");
	}

	public static MiText columnChooserDownBtnLabel() {
		return textFactory.term("ColumnChooserDownBtnLabel");
	}

	public static MiText columnChooserUpBtnLabel() {
		return textFactory.term("ColumnChooserUpBtnLabel");
	}

	public static MiText confirmManualFilterAddSearchFavoriteDialogTitle() {
		return textFactory.term("ConfirmManualFilterAddSearchFavoriteDialogTitle");
	}

	public static MiText confirmManualFilterAddSearchFavoriteMessage() {
		return textFactory.term("ConfirmManualFilterAddSearchFavoriteMessage");
	}

	public static MiText defaultFilterExactMatchShadowTitle() {
		return textFactory.term("DefaultFilterExactMatchShadowTitle");
	}

	public static MiText defaultFilterWildcardMatchShadowTitle() {
		return textFactory.term("DefaultFilterWildcardMatchShadowTitle");
	}

	public static MiText deleteAllSearchFavoritesDialogTitle() {
		return textFactory.term("DeleteAllSearchFavoritesDialogTitle");
	}

	public static MiText deleteAllSearchFavoritesMessage() {
		return textFactory.term("DeleteAllSearchFavoritesMessage");
	}

	public static MiText dialogCancelButtonLabel() {
		return textFactory.term("DialogCancelButtonLabel");
	}

	public static MiText dialogOkButtonLabel() {
		return textFactory.term("DialogOkButtonLabel");
	}

	public static MiText dialogSaveButtonLabel() {
		return textFactory.term("DialogSaveButtonLabel");
	}

	public static MiText favoriteTitleInputLabel() {
		return textFactory.term("FavoriteTitleInputLabel");
	}

	public static MiText favoriteTitleInvalidTooltip() {
		return textFactory.term("FavoriteTitleInvalidTooltip");
	}

	/**
	 * The key drops the method's "get" prefix.
	 */
	public static MiText getCalendarNoDateSelected() {
		return textFactory.term("CalendarNoDateSelected");
	}

	/**
	 * Here too the key has no "get" prefix.
	 */
	public static MiText getReportNotUpdated() {
		return textFactory.term("ReportNotUpdated");
	}

	public static MiText manageSearchFavoritesDialogTitle() {
		return textFactory.term("ManageSearchFavoritesDialogTitle");
	}

	public static MiText manageSearchFavoritesFilterOptionTitleColumn() {
		return textFactory.term("ManageSearchFavoritesFilterOptionTitleColumn");
	}

	public static MiText manageSearchFavoritesNoValueIndicator() {
		return textFactory.term("ManageSearchFavoritesNoValueIndicator");
	}

	public static MiText manageSearchFavoritesRestrictionColumn() {
		return textFactory.term("ManageSearchFavoritesRestrictionColumn");
	}

	public static MiText manageSearchFavoritesSortColumnColumn() {
		return textFactory.term("ManageSearchFavoritesSortColumnColumn");
	}

	public static MiText manageSearchFavoritesSortOrderColumn() {
		return textFactory.term("ManageSearchFavoritesSortOrderColumn");
	}

	public static MiText manageSearchFavoritesTitleColumn() {
		return textFactory.term("ManageSearchFavoritesTitleColumn");
	}

	/**
	 * Title for the dialog whose message comes from noMoreHandlesErrorMessage.
	 */
	public static MiText noMoreHandlesErrorDialogTitle() {
		return textFactory.term("NoMoreHandlesErrorDialogTitle");
	}

	public static MiText removeAllSearchFavoritesButtonLabel() {
		return textFactory.term("RemoveAllSearchFavoritesButtonLabel");
	}

	public static MiText removeSearchFavoriteButtonLabel() {
		return textFactory.term("RemoveSearchFavoriteButtonLabel");
	}

	public static MiText renameSearchFavoriteButtonLabel() {
		return textFactory.term("RenameSearchFavoriteButtonLabel");
	}

	public static MiText resetOTPButtonText() {
		return textFactory.term("ResetOTPButtonText");
	}

	public static MiText resetPasswordButtonText() {
		return textFactory.term("ResetPasswordButtonText");
	}

	public static MiText searchRowComboFalseOption() {
		return textFactory.term("SearchRowComboFalseOption");
	}

	public static MiText searchRowComboTrueOption() {
		return textFactory.term("SearchRowComboTrueOption");
	}

	public static MiText serverReconfigurationButtonText() {
		return textFactory.term("ServerReconfigurationButtonText");
	}

	public static MiText errorDialogRestartButtonLabel() {
		return textFactory.term("ErrorDialogRestartButtonLabel");
	}

	/**
	 * McErrorDialog shows this line when an error has a message id; the id goes to the factory
	 * with the key.
	 */
	public static MiText errorDialogMessageId(final String id) {
		return textFactory.term("ErrorDialogMessageId", id);
	}

	/**
	 * The key is "LastUpdated", without the "get" prefix; the date and the time go to the factory
	 * in that order.
	 */
	public static MiText getLastUpdated(final String date, final String time) {
		return textFactory.term("LastUpdated", date, time);
	}

	/**
	 * The workspace title is passed with the key for the text to use.
	 */
	public static MiText noMoreHandlesErrorMessage(final String workspaceTitle) {
		return textFactory.term("NoMoreHandlesErrorMessage", workspaceTitle);
	}
}
