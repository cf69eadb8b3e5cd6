/*
 * Declares the model of a browser pane. It provides the navigation and report actions the control
 * bar shows, with their titles, and holds the current address. The widget implements MiCallback,
 * through which the model drives navigation, control bar layout, status text, and the status and
 * progress bars. The widget registers its callback, removes it when done, and sends user actions
 * back through the request methods.
 */
package com.zalralix.widgets.models;

import org.eclipse.swt.graphics.Color;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.focus.MiInternalWidgetFocusModel;

/** A browser pane: what its control bar offers and what the widget asks for. */
public interface MiBrowserWidgetModel {

	enum MeNavigationAction {
		BACK, FORWARD, REFRESH, STOP, GO
	}

	enum MeReportAction {
		RUN, STOP, FINISHED, FINISHED_ON_EMPTY_PAGE
	}

	/** Implemented by the widget: what the model asks it to do. */
	interface MiCallback {

		void urlChanged(MiKey url, boolean forceRefresh);

		void updateWidget(MiBrowserWidgetConfiguration configuration, MiKey paneName);

		void back();

		void forward();

		void refresh();

		void stop();

		void setControlBarConfiguration(MiList<MeBrowserConfiguration> configuration);

		void setJavascriptEnabled(boolean enabled);

		/**
		 * Which report buttons are enabled, keyed by action.
		 */
		void setReportToolbarStates(MiMap<MeReportAction, Boolean> enabledStates);

		/**
		 * Status text, with an optional color.
		 */
		void setStatusText(MiText text, MiOpt<Color> color);

		void showStatusBar();

		void hideStatusBar();

		void showProgressBar();

		void hideProgressBar();

		void layoutControlBar();
	}

	void registerCallback(MiCallback callback);

	void removeCallback(MiCallback callback);

	/**
	 * The navigation buttons the control bar shows.
	 */
	MiList<MeNavigationAction> getNavigationActions();

	MiList<MeReportAction> getReportActions();

	MiText resolveActionTitle(MeNavigationAction action);

	MiText resolveActionTitle(MeReportAction action);

	/** @param requestedUrl the address for GO; undefined for the other actions */
	void request(MeNavigationAction action, MiKey requestedUrl);

	/**
	 * Sends a report toolbar action from the widget to the model.
	 */
	void request(MeReportAction action);

	MiKey getUrl();

	void setUrl(MiKey url);

	void requestFocus();

	/**
	 * The focus model for one internal part of the widget; none when the pane has no such part.
	 */
	MiOpt<MiInternalWidgetFocusModel> getFocusControlModel(MeInternalWidgetFocusType type);
}
