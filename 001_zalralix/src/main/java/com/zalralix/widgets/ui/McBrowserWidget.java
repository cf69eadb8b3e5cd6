/*
 * Builds a browser pane with a control bar (navigation buttons, address field, report buttons,
 * progress bar) and, below it, a status label and the browser. Clicks and Enter in the address
 * field go to the model as requests. The model answers through the MiCallback methods, each of
 * which runs its work on the display thread through later. Top-level location changes of the
 * browser flow back into the address field and the model. The callback is registered at the end of
 * construction and removed on dispose.
 */
package com.zalralix.widgets.ui;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

import com.zalralix.api.configuration.coupling.MiBrowserWidgetConfiguration;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;
import com.zalralix.widgets.models.MeBrowserConfiguration;
import com.zalralix.widgets.models.MiBrowserWidgetModel;
import com.zalralix.widgets.models.MiBrowserWidgetModel.MeNavigationAction;
import com.zalralix.widgets.models.MiBrowserWidgetModel.MeReportAction;

/**
 * A browser pane: a control bar (navigation and report buttons, address field, progress and
 * status, each shown as the model configures) above a browser that shows the content.
 */
public class McBrowserWidget extends Composite implements MiWidget, MiBrowserWidgetModel.MiCallback {

	private final MiBrowserWidgetModel model;
	/**
	 * Installed into the browser at construction. It shows addresses and provided widgets when the
	 * model asks.
	 */
	private final MiBrowserWidgetContent content;
	private final McWidgetSupport support;
	private final Composite navigationBar;
	private final Text address;
	private final Composite reportBar;
	/**
	 * Keyed by action so setReportToolbarStates can find each button; only actions the model
	 * listed at construction have one.
	 */
	private final Map<MeReportAction, Button> reportButtons = new EnumMap<>(MeReportAction.class);
	private final ProgressBar progress;
	private final Label status;
	private final Browser browser;

	public McBrowserWidget(final Composite parent, final MiBrowserWidgetModel model, final MiBrowserWidgetContent content) {
		super(parent, SWT.NONE);
		this.model = model;
		this.content = content;
		// The change handler is empty; the support serves the widget-disposed listeners.
		this.support = new McWidgetSupport(this, changes -> {
		});
		// One column, so the bar, the status label and the browser stack in the order they are
		// created.
		setLayout(grid(1));
		final Composite bar = new Composite(this, SWT.NONE);
		// Four columns: navigation bar, address, report bar and progress, in the order they are
		// created.
		bar.setLayout(grid(4));
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.navigationBar = new Composite(bar, SWT.NONE);
		// One column per action puts the buttons in one row. grid turns zero actions into one
		// column.
		this.navigationBar.setLayout(grid(model.getNavigationActions().size()));
		for (final MeNavigationAction action : model.getNavigationActions()) {
			final Button button = new Button(this.navigationBar, SWT.PUSH);
			button.setText(model.resolveActionTitle(action).asString());
			// The address is read when the button is clicked, so a request carries whatever is
			// typed at that moment.
			button.addListener(SWT.Selection, event -> this.model.request(action, typedAddress()));
		}
		this.address = new Text(bar, SWT.SINGLE | SWT.BORDER);
		this.address.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// DefaultSelection is Enter in the single-line field; it requests GO with the typed text.
		this.address.addListener(SWT.DefaultSelection, event -> this.model.request(MeNavigationAction.GO, McKey.key(this.address.getText())));
		this.reportBar = new Composite(bar, SWT.NONE);
		this.reportBar.setLayout(grid(model.getReportActions().size()));
		for (final MeReportAction action : model.getReportActions()) {
			final Button button = new Button(this.reportBar, SWT.PUSH);
			button.setText(model.resolveActionTitle(action).asString());
			button.addListener(SWT.Selection, event -> this.model.request(action));
			this.reportButtons.put(action, button);
		}
		this.progress = new ProgressBar(bar, SWT.INDETERMINATE);
		this.status = new Label(this, SWT.NONE);
		this.status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		this.browser = new Browser(this, SWT.NONE);
		this.browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Only top-level changes (event.top) update the address field and the model, so a frame
		// loading inside the page leaves both as they are.
		this.browser.addLocationListener(new LocationAdapter() {
			@Override
			public void changed(final LocationEvent event) {
				if (event.top) {
					McBrowserWidget.this.address.setText(event.location);
					McBrowserWidget.this.model.setUrl(McKey.key(event.location));
				}
			}
		});
		content.install(this.browser);
		McWidgetSupport.registerFocus(model.getFocusControlModel(MeInternalWidgetFocusType.URL_FIELD), this.address,
				MeInternalWidgetFocusType.URL_FIELD);
		McWidgetSupport.registerFocus(model.getFocusControlModel(MeInternalWidgetFocusType.BROWSER_CONTENT), this.browser,
				MeInternalWidgetFocusType.BROWSER_CONTENT);
		// Removing the callback on dispose keeps the model from calling into a disposed widget.
		model.registerCallback(this);
		addDisposeListener(event -> this.model.removeCallback(this));
	}

	private MiKey typedAddress() {
		return McKey.key(this.address.getText());
	}

	/**
	 * No margins, so nested bars line up flush. Math.max(1, columns) gives a model with no report
	 * actions a one-column report bar.
	 */
	private static GridLayout grid(final int columns) {
		final GridLayout layout = new GridLayout(Math.max(1, columns), false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		return layout;
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.support.addWidgetDisposedListener(listener);
	}

	/**
	 * SWT controls may only be touched on the display thread. On that thread the work runs at
	 * once. From any other thread it is queued with asyncExec, and the isDisposed check skips it
	 * if the widget was disposed before it ran.
	 */
	private void later(final Runnable runnable) {
		if (getDisplay().getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			getDisplay().asyncExec(() -> {
				if (!isDisposed()) {
					runnable.run();
				}
			});
		}
	}

	/**
	 * exclude takes a hidden control out of the grid layout, so it leaves no gap. Visibility alone
	 * would keep its space. A control without GridData, such as the navigation bar, gets new
	 * GridData here.
	 */
	private static void show(final Control control, final boolean visible) {
		final GridData data = control.getLayoutData() instanceof GridData ? (GridData) control.getLayoutData() : new GridData();
		data.exclude = !visible;
		control.setLayoutData(data);
		control.setVisible(visible);
	}

	@Override
	public void urlChanged(final MiKey url, final boolean forceRefresh) {
		later(() -> this.content.showUrl(url, forceRefresh));
	}

	@Override
	public void updateWidget(final MiBrowserWidgetConfiguration configuration, final MiKey paneName) {
		later(() -> this.content.updateWidget(configuration, paneName));
	}

	@Override
	public void back() {
		later(this.browser::back);
	}

	@Override
	public void forward() {
		later(this.browser::forward);
	}

	@Override
	public void refresh() {
		later(this.browser::refresh);
	}

	@Override
	public void stop() {
		later(this.browser::stop);
	}

	@Override
	public void setControlBarConfiguration(final MiList<MeBrowserConfiguration> configuration) {
		later(() -> {
			show(this.navigationBar, configuration.contains(MeBrowserConfiguration.NAVIGATION_TOOLBAR));
			show(this.address, configuration.contains(MeBrowserConfiguration.ADDRESSBAR));
			show(this.reportBar, configuration.contains(MeBrowserConfiguration.REPORT_TOOLBAR));
			show(this.progress, configuration.contains(MeBrowserConfiguration.PROGRESS_INDICATOR));
			show(this.status, configuration.contains(MeBrowserConfiguration.STATUS));
			// The whole bar is excluded only when the configuration list is empty.
			show(this.navigationBar.getParent(), !configuration.isEmpty());
			// Lays out again so the changed exclude flags take effect.
			layout(true, true);
		});
	}

	@Override
	public void setJavascriptEnabled(final boolean enabled) {
		later(() -> this.browser.setJavascriptEnabled(enabled));
	}

	@Override
	public void setReportToolbarStates(final MiMap<MeReportAction, Boolean> enabledStates) {
		later(() -> {
			for (final Map.Entry<MeReportAction, Boolean> entry : enabledStates.entrySet()) {
				final Button button = this.reportButtons.get(entry.getKey());
				// Actions without a button are skipped.
				if (button != null) {
					button.setEnabled(entry.getValue().booleanValue());
				}
			}
		});
	}

	@Override
	public void setStatusText(final MiText text, final MiOpt<Color> color) {
		later(() -> {
			this.status.setText(text.isEmpty() ? "" : text.asString());
			// No colour passes null, which SWT treats as a return to the default foreground.
			this.status.setForeground(color.getElse(null));
		});
	}

	@Override
	public void showStatusBar() {
		// Changes only visibility and leaves the exclude flag as setControlBarConfiguration set
		// it, so the label's row keeps or lacks its space as before.
		later(() -> this.status.setVisible(true));
	}

	@Override
	public void hideStatusBar() {
		later(() -> this.status.setVisible(false));
	}

	@Override
	public void showProgressBar() {
		// Like showStatusBar, this changes visibility only, not the layout.
		later(() -> this.progress.setVisible(true));
	}

	@Override
	public void hideProgressBar() {
		later(() -> this.progress.setVisible(false));
	}

	@Override
	public void layoutControlBar() {
		later(() -> layout(true, true));
	}
}
