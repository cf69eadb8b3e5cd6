package com.zalralix.client.report;

import com.zalralix.client.local.MText;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The back/forward history of a report window and the state shown with the result: whether the
 * print matches the selections, when its data was made and whether to offer drill-down.
 */
public class MNavigationModel {
	/** The entry is shown again by going back. */
	public static final int ACTION_BACK = 0;
	/** The entry is shown again by going forward. */
	public static final int ACTION_FORWARD = 1;
	/** A new run, added after the current entry. */
	public static final int ACTION_RUN = 2;

	/** Captures the report's current selections as an entry. */
	public interface CurrentItem {
		MDrillSpec get();
	}

	private final List<MDrillSpec> history = new ArrayList<MDrillSpec>();
	private int index = -1;
	private final CurrentItem currentItem;
	private final Action previousPageAction;
	private final Action nextPageAction;
	private final MCReportComponentModel.GotoPageAction gotoPageAction;
	private final Action backAction;
	private final Action forwardAction;
	private final EventListenerList listeners = new EventListenerList();
	private boolean printUptoDate;
	private boolean currentItemChanged;
	private boolean showDrillDownSelector;
	private String dataCreatedDate;
	private String dataCreatedTime;

	public MNavigationModel(MText mtext, Action previousPageAction, Action nextPageAction, MCReportComponentModel.GotoPageAction gotoPageAction,
			CurrentItem currentItem) {
		this.previousPageAction = previousPageAction;
		this.nextPageAction = nextPageAction;
		this.gotoPageAction = gotoPageAction;
		this.currentItem = currentItem;
		this.backAction = new AbstractAction(mtext.Back()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				back();
			}
		};
		this.forwardAction = new AbstractAction(mtext.Forward()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				forward();
			}
		};
		updateActions();
	}

	/**
	 * Records a shown result. A new run drops the entries after the current one and becomes the
	 * last; going back or forward replaces the entry moved to with what it showed.
	 */
	public void performRunAction(MDrillSpec drillSpec, int action) {
		if (action == ACTION_RUN || index < 0) {
			while (history.size() > index + 1) {
				history.remove(history.size() - 1);
			}
			history.add(drillSpec);
			index = history.size() - 1;
		} else {
			history.set(index, drillSpec);
		}
		currentItemChanged = false;
		updateActions();
	}

	/**
	 * Changed selections are kept as the current entry first, so going forward again shows them.
	 */
	public void back() {
		if (index > 0) {
			keepChangedCurrentItem();
			index--;
			updateActions();
			history.get(index).run(ACTION_BACK);
		}
	}

	public void forward() {
		if (index < history.size() - 1) {
			keepChangedCurrentItem();
			index++;
			updateActions();
			history.get(index).run(ACTION_FORWARD);
		}
	}

	private void keepChangedCurrentItem() {
		if (currentItemChanged) {
			final MDrillSpec current = currentItem.get();
			if (current != null) {
				history.set(index, current);
			}
			currentItemChanged = false;
		}
	}

	private void updateActions() {
		backAction.setEnabled(index > 0);
		forwardAction.setEnabled(index >= 0 && index < history.size() - 1);
		fireChanged();
	}

	/** @return whether no result has been shown yet */
	public boolean isInitialState() {
		return history.isEmpty();
	}

	public Action getBackAction() {
		return backAction;
	}

	public Action getForwardAction() {
		return forwardAction;
	}

	public Action getPreviousPageAction() {
		return previousPageAction;
	}

	public Action getNextPageAction() {
		return nextPageAction;
	}

	public void setPrintUptoDate(boolean printUptoDate) {
		this.printUptoDate = printUptoDate;
		fireChanged();
	}

	public void setCurrentItemChanged(boolean currentItemChanged) {
		this.currentItemChanged = currentItemChanged;
	}

	public void setShowDrillDownSelector(boolean showDrillDownSelector) {
		this.showDrillDownSelector = showDrillDownSelector;
		fireChanged();
	}

	public void setDataCreatedDate(String dataCreatedDate) {
		this.dataCreatedDate = dataCreatedDate;
		fireChanged();
	}

	public void setDataCreatedTime(String dataCreatedTime) {
		this.dataCreatedTime = dataCreatedTime;
		fireChanged();
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	private void fireChanged() {
		final ChangeEvent event = new ChangeEvent(this);
		for (final ChangeListener l : listeners.getListeners(ChangeListener.class)) {
			l.stateChanged(event);
		}
	}
}
