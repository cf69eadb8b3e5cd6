package com.zalralix.client.report;

import com.zalralix.client.local.MText;
import com.zalralix.util.MListenerSupport;
import com.zalralix.widgets.MEventObject;
import com.zalralix.ws.mswsr.LayoutselectionType;
import com.zalralix.ws.mswsr.LayoutselectiondataType;
import com.zalralix.ws.mswsr.LayoutselectionsetupType;
import com.zalralix.ws.mswsr.ShowbyselectionType;
import com.zalralix.ws.mswsr.ShowbyselectiondataType;
import com.zalralix.ws.mswsr.ShowbyselectionsetupType;

import javax.swing.Action;

/**
 * The run part of a report window: the run action, the "show by" fields and the layout.
 * Choosing a layout only redraws (event LAYOUT_CHANGED); choosing "show by" fields needs new data
 * (event SHOW_BY_CHANGED).
 */
public class MCRunReportModel {
	public static class RunReportEvent extends MEventObject {
		private static final long serialVersionUID = 1L;
		public static final int LAYOUT_CHANGED = 1;
		public static final int SHOW_BY_CHANGED = 2;

		public RunReportEvent(Object source, int type) {
			super(source, type);
		}
	}

	public interface RunReportEventListener {
		void handleEvent(RunReportEvent event);
	}

	private final Action runAction;
	private final MText mtext;
	private final MListenerSupport listeners = new MListenerSupport(new MListenerSupport.Fire() {
		@Override
		public void changed(Object listener, Object arg) {
			((RunReportEventListener)listener).handleEvent((RunReportEvent)arg);
		}
	});
	private ShowbyselectionsetupType showBySetup;
	private ShowbyselectiondataType showBySelection;
	private LayoutselectionsetupType layoutSetup;
	private LayoutselectiondataType layoutSelection;

	public MCRunReportModel(Action runAction, MText mtext) {
		this.runAction = runAction;
		this.mtext = mtext;
	}

	/** Takes the choices and the current selections of a get-info response; no event is fired. */
	public void setSelection(ShowbyselectionType showBy, LayoutselectionType layout) {
		showBySetup = showBy != null ? showBy.getSetup() : null;
		showBySelection = showBy != null ? showBy.getData() : null;
		layoutSetup = layout != null ? layout.getSetup() : null;
		layoutSelection = layout != null ? layout.getData() : null;
	}

	public Action getRunAction() {
		return runAction;
	}

	public MText getMtext() {
		return mtext;
	}

	public ShowbyselectiondataType getShowBySelection() {
		return showBySelection;
	}

	public LayoutselectiondataType getLayoutSelection() {
		return layoutSelection;
	}

	public void addListener(RunReportEventListener listener) {
		listeners.addListener(listener);
	}

	public void removeListener(RunReportEventListener listener) {
		listeners.removeListener(listener);
	}
}
