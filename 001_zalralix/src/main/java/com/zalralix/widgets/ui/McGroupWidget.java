/*
 * Shows a group model as an etched SWT Group whose text and style follow the model's title and
 * widget style. The model is also registered as a disposed listener on the widget support, so it
 * hears when the frame goes away. changed re-reads title and style only when one of those two
 * change ids is present.
 */
package com.zalralix.widgets.ui;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.listener.MiChange;
import com.zalralix.util.listener.MiListener;
import com.zalralix.widgets.MiWidget;
import com.zalralix.widgets.events.MiWidgetDisposedListener;
import com.zalralix.widgets.models.MiGroupWidgetModel;
import com.zalralix.widgets.util.McStyleManager;

/** A titled frame around fields; the fields are its children. */
public class McGroupWidget extends Group implements MiWidget, MiListener {

	private final MiGroupWidgetModel model;
	private final McWidgetSupport support;

	public McGroupWidget(final Composite parent, final MiGroupWidgetModel model) {
		super(parent, SWT.SHADOW_ETCHED_IN);
		this.model = model;
		this.support = new McWidgetSupport(this, this, model);
		// The model itself listens for disposal, alongside any listeners added later through
		// addWidgetDisposedListener.
		this.support.addWidgetDisposedListener(model);
		refresh();
	}

	/**
	 * An empty override lets this class extend Group; SWT's own check rejects subclasses outside
	 * its packages.
	 */
	@Override
	protected void checkSubclass() {
	}

	@Override
	public Control getComponent() {
		return this;
	}

	@Override
	public void addWidgetDisposedListener(final MiWidgetDisposedListener listener) {
		this.support.addWidgetDisposedListener(listener);
	}

	private void refresh() {
		// An empty title leaves the frame without caption text.
		setText(this.model.getTitle().isEmpty() ? "" : this.model.getTitle().asString());
		McStyleManager.getInstance().applyWidgetStyle(this, this.model.getWidgetStyle());
	}

	@Override
	public void changed(final Map<McAbstractChangeId<?>, MiChange> changes) {
		if (MiGroupWidgetModel.TITLE_CHANGED.isInMap(changes) || MiGroupWidgetModel.STYLE_CHANGED.isInMap(changes)) {
			refresh();
		}
	}
}
