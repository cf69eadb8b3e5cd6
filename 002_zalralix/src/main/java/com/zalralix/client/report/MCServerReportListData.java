package com.zalralix.client.report;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.api.axis.MWebServiceCallReceiver;
import com.zalralix.client.axis.MWebServiceCallAdapter;
import com.zalralix.ws.mswsr.GetlistresponseType;
import com.zalralix.ws.mswsr.ReportgroupelementType;
import com.zalralix.ws.mswsr.ReportgroupelementstartType;
import com.zalralix.ws.mswsr.ReportgroupelementtypeType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * One report list of the server (my reports, templates or last used), loaded when first asked for
 * and again after invalidate. Listeners hear when it has been loaded or its filter changed.
 */
public class MCServerReportListData {
	/** Which reports a list shows; folders show when any report below them does. */
	public interface Filter {
		boolean accept(ReportgroupelementType report);
	}

	/** Asks the server for the list. */
	public interface Loader {
		void load(MWebServiceCallReceiver receiver);
	}

	/** Picks the list out of the server's answer. */
	public interface Selector {
		ReportgroupelementstartType select(GetlistresponseType response);
	}

	private final String title;
	private final Loader loader;
	private final Selector selector;
	private final MDialogAPICallback.Alert alertHandler;
	private final EventListenerList listeners = new EventListenerList();
	private ReportgroupelementType[] elements;
	private boolean loading;
	private Filter filter;

	public MCServerReportListData(String title, Loader loader, Selector selector, MDialogAPICallback.Alert alertHandler) {
		this.title = title;
		this.loader = loader;
		this.selector = selector;
		this.alertHandler = alertHandler;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @param unfiltered whether to leave the filter out
	 * @return the list, or null while it is being loaded (loading starts on the first call)
	 */
	public synchronized ReportgroupelementType[] getElements(boolean unfiltered) {
		if (elements == null) {
			load();
			return null;
		}
		return unfiltered || filter == null ? elements : filter(elements);
	}

	private ReportgroupelementType[] filter(ReportgroupelementType[] all) {
		final List<ReportgroupelementType> kept = new ArrayList<ReportgroupelementType>();
		for (final ReportgroupelementType e : all) {
			if (e.getElementtype() == ReportgroupelementtypeType.folder) {
				final ReportgroupelementType[] children = e.getReportgroupelement() != null ? filter(e.getReportgroupelement()) : new ReportgroupelementType[0];
				if (children.length > 0) {
					kept.add(new ReportgroupelementType(children, e.getReport(), e.getId(), e.getElementtype(), e.getTitle(), e.getDescription()));
				}
			} else if (filter.accept(e)) {
				kept.add(e);
			}
		}
		return kept.toArray(new ReportgroupelementType[kept.size()]);
	}

	private void load() {
		if (loading) {
			return;
		}
		loading = true;
		loader.load(new MWebServiceCallAdapter(alertHandler) {
			@Override
			public void handleResultImpl(Object result) {
				final ReportgroupelementstartType start = selector.select((GetlistresponseType)result);
				synchronized (MCServerReportListData.this) {
					loading = false;
					elements = start != null && start.getReportgroupelement() != null ? start.getReportgroupelement() : new ReportgroupelementType[0];
				}
				fireChanged();
			}

			@Override
			public void handleException(String msg, Exception e) {
				synchronized (MCServerReportListData.this) {
					loading = false;
				}
				super.handleException(msg, e);
			}
		});
	}

	/** Forgets the list, so that it is loaded again when next asked for. */
	public synchronized void invalidate() {
		elements = null;
		fireChanged();
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
		fireChanged();
	}

	public void addListener(ChangeListener listener) {
		listeners.add(ChangeListener.class, listener);
	}

	public void removeListener(ChangeListener listener) {
		listeners.remove(ChangeListener.class, listener);
	}

	private void fireChanged() {
		final ChangeEvent event = new ChangeEvent(this);
		for (final ChangeListener l : listeners.getListeners(ChangeListener.class)) {
			l.stateChanged(event);
		}
	}
}
