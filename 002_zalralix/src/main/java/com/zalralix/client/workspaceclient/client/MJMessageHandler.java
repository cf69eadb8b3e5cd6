/*
 * Answers workspace-client messages (open a report, quit, forced quit, preference update,
 * unsaved-changes query) by acting on the main application object and storing an isOk result on
 * the message. Open and quit are refused while an owned modal window is showing. Quit and forced
 * quit set their result from the shutdown callback, either when the shutdown is cancelled or just
 * before it proceeds. Preference updates are checked field by field and applied only when every
 * field is valid.
 */
package com.zalralix.client.workspaceclient.client;

import com.zalralix.api.MGlobalDataModel;
import com.zalralix.api.preferences.MUpdatePreferences;
import com.zalralix.client.MClientGlobals;
import com.zalralix.client.MIAlerts;
import com.zalralix.client.MJAlerts;
import com.zalralix.client.MJMain;
import com.zalralix.client.local.MText;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.client.workspaceclient.messages.MIForcedQuitMessage;
import com.zalralix.client.workspaceclient.messages.MIForcedQuitResult;
import com.zalralix.client.workspaceclient.messages.MIMessageHandler;
import com.zalralix.client.workspaceclient.messages.MINeedsSaveMessage;
import com.zalralix.client.workspaceclient.messages.MINeedsSaveResult;
import com.zalralix.client.workspaceclient.messages.MIOpenMessage;
import com.zalralix.client.workspaceclient.messages.MIOpenResult;
import com.zalralix.client.workspaceclient.messages.MIQuitMessage;
import com.zalralix.client.workspaceclient.messages.MIQuitResult;
import com.zalralix.client.workspaceclient.messages.MIUpdatePreferencesMessage;
import com.zalralix.client.workspaceclient.messages.MIUpdatePreferencesResult;
import com.zalralix.client.workspaceclient.messages.MiGetNewLoginTokenMessage;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MGuiUtilsPlatform;
import com.zalralix.util.MJDialogUtil;
import com.zalralix.util.MJEventUtil;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJWindowUtil;
import com.zalralix.util.MThisPlatform;

public class MJMessageHandler implements MIMessageHandler {

	final MJMain mjMain;

	public MJMessageHandler(MJMain mjMain) {
		this.mjMain = mjMain;
	}

	/**
	 * Acts only on Mac OS X and only when platform GUI utilities are available.
	 */
	private void pullApplicationToFront() {
		if (MThisPlatform.getThisPlatform().isMacOSX()) {
			MGuiUtilsPlatform guiUtilsPlatform = MJGuiUtils.getGuiUtils();
			if (guiUtilsPlatform != null) {
				guiUtilsPlatform.pullApplicationToFront();
			}
		}
	}

	@Override
	public void handleOpenMessage(final MIOpenMessage<?> openMessage) {
		// While a modal window is owned, the report is not opened and the sender gets a failed
		// result.
		if (MJWindowUtil.anyWindowsOwnedModal()) {
			openMessage.setResult(new MIOpenResult() {
				@Override
				public boolean isOk() {
					return false;
				}
			});
		} else {
			// Opens the report named by the message in a frame at the requested workbench bounds,
			// then reports success.
			mjMain.openReportInFrame(openMessage.getAnalyzerReportId(), openMessage.getAnalyzerTemplateId(), true, openMessage.getWorkbenchBounds());
			pullApplicationToFront();
			openMessage.setResult(new MIOpenResult() {
				@Override
				public boolean isOk() {
					return true;
				}
			});
		}
	}

	@Override
	public void handleQuitMessage(final MIQuitMessage<?> quitMessage) {
		// Refused under a modal window like open; otherwise the result is set later by the exit
		// callback, not when this method returns.
		if (MJWindowUtil.anyWindowsOwnedModal()) {
			quitMessage.setResult(new MIQuitResult() {
				@Override
				public boolean isOk() {
					return false;
				}
			});
		} else {
			pullApplicationToFront();
			mjMain.exitApplicationWithoutWarning(new MJMain.MJExitApplication() {
				@Override
				public void shutdownCancelled() {
					quitMessage.setResult(new MIQuitResult() {
						@Override
						public boolean isOk() {
							return false;
						}
					});
				}

				@Override
				public void aboutToShutdown() {
					quitMessage.setResult(new MIQuitResult() {
						@Override
						public boolean isOk() {
							return true;
						}
					});
				}
			}, true);
		}
	}

	@Override
	public void handleForcedQuitMessage(final MIForcedQuitMessage<?> forcedQuitMessage) {
		// No modal-window check: the forced exit starts at once, and its callbacks decide the
		// result.
		mjMain.exitApplicationForced(new MJMain.MJExitApplication() {
			@Override
			public void shutdownCancelled() {
				forcedQuitMessage.setResult(new MIForcedQuitResult() {
					@Override
					public boolean isOk() {
						return false;
					}
				});
			}

			@Override
			public void aboutToShutdown() {
				forcedQuitMessage.setResult(new MIForcedQuitResult() {
					@Override
					public boolean isOk() {
						return true;
					}
				});
			}
		});
	}

	@Override
	public void handleGetNewLoginTokenMessage(final MiGetNewLoginTokenMessage<?> getNewLoginTokenMessage) {
	}

	@Override
	public void handleUpdatePreferencesMessage(final MIUpdatePreferencesMessage<?> updatePreferencesMessage) {
		// A missing global data model or report list fails the request without an alert.
		final MGlobalDataModel globalDataModel = mjMain.getGlobalDataModel();
		if (globalDataModel == null) {
			updatePreferencesMessage.setResult(new MIUpdatePreferencesResult() {
				@Override
				public boolean isOk() {
					return false;
				}
			});
			return;
		}
		if (mjMain.getReports() == null) {
			updatePreferencesMessage.setResult(new MIUpdatePreferencesResult() {
				@Override
				public boolean isOk() {
					return false;
				}
			});
			return;
		}
		// All five values are copied in before any check, because the checks read them from the
		// preferences object. The flags are final so the alert task can read them.
		final MUpdatePreferences updatePreferences = globalDataModel.createUpdatePreferences(mjMain.getReports());
		if (updatePreferences != null) {
			updatePreferences.setDateFormatString(updatePreferencesMessage.getDateFormat());
			updatePreferences.setTimeFormatString(updatePreferencesMessage.getTimeFormat());
			updatePreferences.setNoOfDecimalsString(Integer.toString(updatePreferencesMessage.getNoOfDecimals()));
			updatePreferences.setDecimalSymbol(updatePreferencesMessage.getDecimalSymbol());
			updatePreferences.setDigitGroupingSymbol(updatePreferencesMessage.getThousandSeparator());
			final boolean isValidDateFormatString = updatePreferences.isValidDateFormatString();
			final boolean isValidTimeFormatString = updatePreferences.isValidTimeFormatString();
			final boolean isValidNoOfDecimalsString = updatePreferences.isValidNoOfDecimalsString();
			final boolean isValidDecimalSymbol = updatePreferences.isValidDecimalSymbol();
			final boolean isValidDigitGroupingSymbol = updatePreferences.isValidDigitGroupingSymbol();
			// applyOp runs only when every value is valid; its callback tells the data model the
			// preferences changed.
			if (isValidDateFormatString && isValidTimeFormatString && isValidNoOfDecimalsString && isValidDecimalSymbol && isValidDigitGroupingSymbol) {
				boolean applied = false;
				try {
					updatePreferences.applyOp(
							new MUpdatePreferences.IUpdateGUI() {
								@Override
								public void update() {
									globalDataModel.preferencesChanged();
								}
							}
							);
					applied = true;
				} catch (NotLoggedInException e) {
					MClientGlobals.caughtException(e);
				} catch (MExternalError e) {
					MClientGlobals.caughtException(e);
				} finally {
					// This reports success only if applyOp completed. The two caught exception types
					// are reported through caughtException, and any other exception propagates
					// after the result is set.
					final boolean isApplied = applied;
					updatePreferencesMessage.setResult(new MIUpdatePreferencesResult() {
						@Override
						public boolean isOk() {
							return isApplied;
						}
					});
				}
			} else {
				// The failed result is set first and the alert is queued for an idle event queue,
				// so the reply does not wait on the dialog. Only the first invalid value in the
				// order date, time, decimals, decimal symbol, grouping is reported. For example, a
				// bad time format plus a bad decimal symbol shows only the time-format error.
				updatePreferencesMessage.setResult(new MIUpdatePreferencesResult() {
					@Override
					public boolean isOk() {
						return false;
					}
				});
				if (updatePreferencesMessage.getMayShowErrorAlert()) {
					final MIAlerts alerts = new MJAlerts(MJDialogUtil.getGlobalRootWindowForWaitForDialog());
					final MText mText = mjMain.getMtext();
					MJEventUtil.invokeLastWhenIdle(new Runnable() {
						@Override
						public void run() {
							if (!isValidDateFormatString) {
								alerts.showError(mText.UnknownWSCDateFormat(updatePreferencesMessage.getDateFormat(), mText.UnknownWSCDateFormat2()));
							} else if (!isValidTimeFormatString) {
								alerts.showError(mText.UnknownWSCTimeFormat(updatePreferencesMessage.getTimeFormat(), mText.UnknownWSCTimeFormat2()));
							} else if (!isValidNoOfDecimalsString) {
								alerts.showError(mText.UnknownWSCNoOfDecimals(Integer.toString(updatePreferencesMessage.getNoOfDecimals())));
							} else if (!isValidDecimalSymbol) {
								alerts.showError(mText.UnknownWSCDecimalSymbol(Character.toString(updatePreferencesMessage.getDecimalSymbol())));
							} else if (!isValidDigitGroupingSymbol) {
								alerts.showError(mText.UnknownWSCDigitGrouping(Character.toString(updatePreferencesMessage.getThousandSeparator())));
							}
						}
					});
				}
			}
		} else {
			// No preferences object could be created, so the request fails without an alert.
			updatePreferencesMessage.setResult(new MIUpdatePreferencesResult() {
				@Override
				public boolean isOk() {
					return false;
				}
			});
		}
	}

	@Override
	public void handleNeedsSaveMessage(final MINeedsSaveMessage<?> needsSaveMessage) {
		// Under a modal window the handler answers that saving is needed without looking at any
		// frame.
		if (MJWindowUtil.anyWindowsOwnedModal()) {
			needsSaveMessage.setResult(new MINeedsSaveResult() {
				@Override
				public boolean isOk() {
					return true;
				}
			});
		} else {
			// Dirty state is read once here, so the result reflects the frames when the message
			// was handled.
			final boolean isAnyFrameDirty = mjMain.getFrameHandler().isAnyFrameDirty();
			needsSaveMessage.setResult(new MINeedsSaveResult() {
				@Override
				public boolean isOk() {
					return isAnyFrameDirty;
				}
			});
		}
	}

}
