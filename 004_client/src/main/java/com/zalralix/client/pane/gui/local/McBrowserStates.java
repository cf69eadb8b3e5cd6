/*
 * Drives the report browser's control bar from one current state. Transition stores the new state
 * and replays that state's actions on every registered callback. Each state sets the run and stop
 * tool items, shows or hides the progress and status bars, and finishes with a control bar layout.
 * A callback registered after a transition receives nothing until the next transition, because
 * registration does not replay the current state.
 */
package com.zalralix.client.pane.gui.local;

import com.zalralix.ui.messages.McUITexts;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;
import com.zalralix.widgets.formatters.McValueFormatterFactory;
import com.zalralix.widgets.formatters.MiValueFormatter;
import com.zalralix.widgets.models.MiBrowserWidgetModel;
import com.zalralix.widgets.values.McDateGuiValue;
import com.zalralix.widgets.values.McTimeGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The report browser uses a number of widgets. This class is a state machine that ensures the widgets visibility and enabled states are consistent at
 * all times.
 */
final class McBrowserStates {

	/**
	 * Last state passed to transition; null until the first transition.
	 */
	private MeState current;

	enum MeState {
		/**
		 * While running, only stop is enabled, and the progress bar is shown in place of the
		 * status bar.
		 */
		RUN {
			@Override
			void run(final MiBrowserWidgetModel.MiCallback callback) {
				callback.setReportToolbarStates(getToolItemStates(false));
				callback.showProgressBar();
				callback.hideStatusBar();
				callback.layoutControlBar();
			}
		},

		/**
		 * After a stop, run is enabled again and neither progress nor status is shown.
		 */
		STOP {
			@Override
			void run(final MiBrowserWidgetModel.MiCallback callback) {
				callback.setReportToolbarStates(getToolItemStates(true));
				callback.hideProgressBar();
				callback.hideStatusBar();
				callback.layoutControlBar();
			}
		},

		/**
		 * Shows a last-updated status text built from the current date and time, each rendered by
		 * the formatter the value formatter factory selects for it.
		 */
		COMPLETED {
			@Override
			void run(final MiBrowserWidgetModel.MiCallback callback) {
				callback.setReportToolbarStates(getToolItemStates(true));
				callback.hideProgressBar();
				callback.setStatusText(McUITexts.getLastUpdated(getCurrentDate(), getCurrentTime()), McOpt.none());
				callback.showStatusBar();
				callback.layoutControlBar();
			}

			private String getCurrentTime() {
				final MiGuiValue<Calendar> currentTime = new McTimeGuiValue(new GregorianCalendar());
				final MiValueFormatter<MiGuiValue<Calendar>, Calendar> timeFormatter = McValueFormatterFactory
						.getFormatter(currentTime, McOpt.none());
				return timeFormatter.valueToString(currentTime);
			}

			private String getCurrentDate() {
				final MiGuiValue<Calendar> currentDate = new McDateGuiValue(new GregorianCalendar());
				final MiValueFormatter<MiGuiValue<Calendar>, Calendar> dateFormatter = McValueFormatterFactory
						.getFormatter(currentDate, McOpt.none());
				return dateFormatter.valueToString(currentDate);
			}
		},

		/**
		 * Both tool items are disabled and nothing is shown.
		 */
		COMPLETED_ON_EMPTY_PAGE {
			@Override
			void run(final MiBrowserWidgetModel.MiCallback callback) {
				callback.setReportToolbarStates(getDisabledToolItemStates());
				callback.hideProgressBar();
				callback.hideStatusBar();
				callback.layoutControlBar();
			}
		},

		/**
		 * Run stays enabled while a red report-not-updated status text is shown; the red comes
		 * from the workbench display's system colors.
		 */
		OUT_OF_SYNC {
			@Override
			void run(final MiBrowserWidgetModel.MiCallback callback) {
				callback.setReportToolbarStates(getToolItemStates(true));
				final Color red = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED);
				callback.hideStatusBar();
				callback.setStatusText(McUITexts.getReportNotUpdated(), McOpt.opt(red));
				callback.showStatusBar();
				callback.hideProgressBar();
				callback.layoutControlBar();
			}
		},

		/**
		 * Disables both actions and reports an undefined URL to the callback.
		 */
		CLEAR {
			@Override
			void run(final MiBrowserWidgetModel.MiCallback callback) {
				callback.setReportToolbarStates(getDisabledToolItemStates());
				callback.urlChanged(McKey.undefined(), false);
				callback.hideProgressBar();
				callback.hideStatusBar();
				callback.layoutControlBar();
			}
		};

		abstract void run(MiBrowserWidgetModel.MiCallback callback);

		/**
		 * Run and stop are always opposite. For example, true gives RUN=true and STOP=false.
		 */
		protected MiMap<MiBrowserWidgetModel.MeReportAction, Boolean> getToolItemStates(final boolean runEnabled) {
			final MiMap<MiBrowserWidgetModel.MeReportAction, Boolean> toolItems = McTypeSafe.createHashMap();
			toolItems.put(MiBrowserWidgetModel.MeReportAction.RUN, runEnabled);
			toolItems.put(MiBrowserWidgetModel.MeReportAction.STOP, !runEnabled);
			return toolItems;

		}

		/**
		 * Both actions are off; used by the empty-page and clear states.
		 */
		protected MiMap<MiBrowserWidgetModel.MeReportAction, Boolean> getDisabledToolItemStates() {
			final MiMap<MiBrowserWidgetModel.MeReportAction, Boolean> toolItems = McTypeSafe.createHashMap();
			toolItems.put(MiBrowserWidgetModel.MeReportAction.RUN, false);
			toolItems.put(MiBrowserWidgetModel.MeReportAction.STOP, false);
			return toolItems;
		}

	}

	/**
	 * A hash set, so a callback registered twice is still notified only once per transition.
	 */
	private final MiSet<MiBrowserWidgetModel.MiCallback> callbacks = McTypeSafe.createHashSet();
	private static final Logger logger = LoggerFactory.getLogger(McBrowserStates.class);

	void registerCallback(final MiBrowserWidgetModel.MiCallback callback) {
		callbacks.add(callback);
	}

	void removeCallback(final MiBrowserWidgetModel.MiCallback callback) {
		callbacks.removeTS(callback);
	}

	void transition(final MeState state) {
		if (logger.isDebugEnabled()) {
			logger.debug("Transition to: {}", state);
		}
		current = state;
		// Each callback receives the state's full action sequence, in the order that state's run
		// method issues it.
		for (final MiBrowserWidgetModel.MiCallback callback : callbacks) {
			current.run(callback);
		}
	}

}
