/*
 * An SWT composite base class for browsers that track whether a web dialog has reached its
 * completion URL, and that tell registered listeners when that state changes. Subclasses supply
 * open() and the web server port. They pass each target URL to testForCompletionURL, which asks
 * the dialog definition whether that URL completes the dialog and stores the result in
 * completionURL. A StateChangedEvent is fired only when the stored value actually changes. Adding
 * or removing a listener swaps in a new list, so a notification loop already running keeps
 * iterating the old one.
 */
package com.zalralix.client.main.login;

import com.zalralix.api.security.MiWebDialogDefinition;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.net.URL;
import java.util.EventListener;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class McAbstractWebDialogBrowser extends Composite {
	private static final Logger logger = LoggerFactory.getLogger(McAbstractWebDialogBrowser.class);

	public interface WebDialogStateListener extends EventListener {
		public void changed(StateChangedEvent event);
	}

	public final class StateChangedEvent extends TypedEvent {
		private static final long serialVersionUID = 1L;
		private final MiOpt<URL> completionURL;

		public MiOpt<URL> getCompletionURL() {
			return completionURL;
		}

		public StateChangedEvent(final McAbstractWebDialogBrowser widget, final MiOpt<URL> completionURL) {
			super(widget);
			this.completionURL = completionURL;
		}
	}

	/**
	 * Copy-on-write list: it is replaced on each add or remove and never changed in place.
	 */
	protected MiList<WebDialogStateListener> stateListeners = McTypeSafe.arrayList();
	protected final MiWebDialogDefinition webDialogDefinition;

	private MiOpt<URL> completionURL = McOpt.none();
	/**
	 * Passed to hasCompleted on every check.
	 */
	private final boolean ignorePort;

	protected McAbstractWebDialogBrowser(final Composite parent, final int style, final MiWebDialogDefinition webDialogDefinition, final boolean ignorePort) {
		super(parent, style);
		this.webDialogDefinition = webDialogDefinition;
		this.ignorePort = ignorePort;
	}

	public synchronized MiOpt<URL> getCompletionURL() {
		return completionURL;
	}

	public abstract MiOpt<Integer> getWebServerPort();

	private synchronized void onCompletedStateChanged() {
		final StateChangedEvent event = new StateChangedEvent(this, completionURL);
		stateListeners.forEach(l -> l.changed(event));
	}

	/**
	 * Example: completion URL A arrives twice, so only the first call fires; then URL B fails the
	 * check, which resets to none and fires once more.
	 */
	protected synchronized void testForCompletionURL(final URL targetUrl) {
		if(webDialogDefinition.hasCompleted(targetUrl, ignorePort)) {
			logger.debug("WebDialog - Completed: {}", targetUrl);
			if(!completionURL.equalsTS(McOpt.opt(targetUrl))) {
				completionURL = McOpt.opt(targetUrl);
				onCompletedStateChanged();
			}
		} else if(completionURL.isDefined()) {
			completionURL = McOpt.none();
			onCompletedStateChanged();
		}
	}

	public abstract void open();

	public synchronized void addWebDialogStateListener(final WebDialogStateListener listener) {
		final MiList<WebDialogStateListener> newListeners = McTypeSafe.arrayList(stateListeners);
		newListeners.add(listener);
		stateListeners = newListeners;
	}

	public synchronized void removeWebDialogStateListener(final WebDialogStateListener listener) {
		final MiList<WebDialogStateListener> newListeners = McTypeSafe.arrayList(stateListeners);
		newListeners.removeTS(listener);
		stateListeners = newListeners;
	}
}
