/*
 * JMenu whose title and items come from an MCDynamicMenuModel. Setting a model fires a property
 * change, takes the title from a group root node, rebuilds the items through MJClientGUIUtils with
 * the stored MText, and adds a listener that rebuilds them on every model change.
 */
package com.zalralix.widgets;

import com.zalralix.client.local.MText;
import com.zalralix.client.util.MJClientGUIUtils;

import javax.swing.JMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MJLazyDynamicModelMenu extends JMenu {

	private MCDynamicMenuModel dynamicMenuModel;
	private MText mText;

	/**
	 * The title is changed only when the root is a group node; otherwise the current text is kept.
	 */
	private void updateText() {
		if (dynamicMenuModel != null) {
			final MCDynamicMenuModel.MDynamicMenuNode parentNode = dynamicMenuModel.getRootNode();
			if (parentNode instanceof MCDynamicMenuModel.MDynamicMenuGroupNode) {
				setText(((MCDynamicMenuModel.MDynamicMenuGroupNode) parentNode).getTitle());
			}
		}
	}

	public MJLazyDynamicModelMenu() {
		super();
		// No model is set yet, so this call leaves the text empty.
		updateText();
	}

	public MJLazyDynamicModelMenu(final MCDynamicMenuModel dynamicMenuModel, final MText mText) {
		super();
		setDynamicMenuModel(dynamicMenuModel, mText);
	}

	public void setDynamicMenuModel(final MCDynamicMenuModel dynamicMenuModel, final MText mText) {
		// Stored before delegating so that both the rebuild and the listener use this MText.
		this.mText = mText;
		setDynamicMenuModel(dynamicMenuModel);
	}

	public void setDynamicMenuModel(final MCDynamicMenuModel dynamicMenuModel) {
		final MCDynamicMenuModel oldDynamicMenuModel = this.dynamicMenuModel;
		this.dynamicMenuModel = dynamicMenuModel;
		firePropertyChange("dynamicMenuModel", oldDynamicMenuModel, dynamicMenuModel);
		updateText();
		// make sure we get a title that makes sense

		MJClientGUIUtils.rebuildMenuFromModel(this, this.dynamicMenuModel, mText);
		// The model passed in must be non-null, since the listener is added to it. The listener
		// reads the field when an event arrives, so it rebuilds from whichever model is currently
		// set.
		dynamicMenuModel.addListener(new ChangeListener() {
			@Override
			public void stateChanged(final ChangeEvent e) {
				MJClientGUIUtils.rebuildMenuFromModel(MJLazyDynamicModelMenu.this, MJLazyDynamicModelMenu.this.dynamicMenuModel, mText);
			}
		});
	}

	public MCDynamicMenuModel getDynamicMenuModel() {
		return dynamicMenuModel;
	}

}
