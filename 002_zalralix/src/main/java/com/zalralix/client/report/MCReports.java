package com.zalralix.client.report;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.api.MDialogAPIVersionInfo;
import com.zalralix.api.MDialogKey;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.api.axis.MWebServiceCallReceiver;
import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.api.report.MReportUtil;
import com.zalralix.api.report.MReportWebService;
import com.zalralix.client.axis.MWebServiceCallAdapter;
import com.zalralix.client.local.MText;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.alerts.MIAlertPreferences;
import com.zalralix.widgets.MCDynamicMenuModel;
import com.zalralix.ws.mswsr.GetlistresponseType;
import com.zalralix.ws.mswsr.GetpagesetupresponseType;
import com.zalralix.ws.mswsr.PrintselectionType;
import com.zalralix.ws.mswsr.ReportgroupelementType;
import com.zalralix.ws.mswsr.ReportgroupelementstartType;
import com.zalralix.ws.mswsr.ReportgroupelementtypeType;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The reports of one session: the server's report lists, the reports open in windows and the
 * page setup of the server. What opening a report, an address or a dialog does is up to the
 * window system.
 */
public abstract class MCReports {
	/** Refuses to remove or overwrite a report that is open in a window. */
	public final class SecurityManager {
		public void canRemove(String reportId) throws SecurityException {
			synchronized (openReportIds) {
				if (openReportIds.containsKey(reportId)) {
					throw new SecurityException("Report " + reportId + " is open");
				}
			}
		}
	}

	/** The Reports menu: my reports, the standard reports and the last used ones. */
	public static class MenuModel extends MCDynamicMenuModel {
		public MenuModel(MDynamicMenuNode root) {
			super(root);
		}
	}

	/** A menu model kept up to date with the lists until disposed. */
	public final class ReportsMenuModel extends MenuModel {
		private final ChangeListener listListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setRootNode(buildMenu());
			}
		};

		ReportsMenuModel() {
			super(buildMenu());
			myReports.addListener(listListener);
			templateReports.addListener(listListener);
			lastUsedReports.addListener(listListener);
		}

		public void dispose() {
			myReports.removeListener(listListener);
			templateReports.removeListener(listListener);
			lastUsedReports.removeListener(listListener);
		}
	}

	private final MDialogAPICallback.Alert alertHandler;
	private final MGlobalDataModel globalDataModel;
	private final MReportWebService reportWebService;
	private final MIAlertPreferences alertPreferences;
	private final MINonNullComponentReference<?> owner;
	private final MINonNullComponentReference<?> progressOwner;
	private final MCServerReportListData myReports;
	private final MCServerReportListData templateReports;
	private final MCServerReportListData lastUsedReports;
	private final Map<String, Integer> openReportIds = new HashMap<String, Integer>();
	private final SecurityManager securityManager = new SecurityManager();
	private volatile PrintselectionType rglPageSetup;

	public MCReports(MDialogAPICallback.Alert alertHandler, MGlobalDataModel globalDataModel, final MReportWebService reportWebService,
			MIAlertPreferences alertPreferences, @Nonnull MINonNullComponentReference<?> owner, @Nonnull MINonNullComponentReference<?> progressOwner) {
		this.alertHandler = alertHandler;
		this.globalDataModel = globalDataModel;
		this.reportWebService = reportWebService;
		this.alertPreferences = alertPreferences != null ? alertPreferences : new MIAlertPreferences() {
			@Override
			public boolean useOKAsDefaultInWarnings() {
				return getZalralixIni().useOKAsDefaultInWarnings();
			}
		};
		this.owner = owner;
		this.progressOwner = progressOwner;
		final MText mtext = getMtext();
		myReports = new MCServerReportListData(mtext.MyReports(), new MCServerReportListData.Loader() {
			@Override
			public void load(MWebServiceCallReceiver receiver) {
				reportWebService.getMyReports(receiver);
			}
		}, new MCServerReportListData.Selector() {
			@Override
			public ReportgroupelementstartType select(GetlistresponseType response) {
				return response.getReports();
			}
		}, alertHandler);
		templateReports = new MCServerReportListData(mtext.StandardReports(), new MCServerReportListData.Loader() {
			@Override
			public void load(MWebServiceCallReceiver receiver) {
				reportWebService.getReportTemplates(receiver);
			}
		}, new MCServerReportListData.Selector() {
			@Override
			public ReportgroupelementstartType select(GetlistresponseType response) {
				return response.getReporttemplates();
			}
		}, alertHandler);
		lastUsedReports = new MCServerReportListData(mtext.LastUsedReports(), new MCServerReportListData.Loader() {
			@Override
			public void load(MWebServiceCallReceiver receiver) {
				reportWebService.getLastUsedReports(receiver);
			}
		}, new MCServerReportListData.Selector() {
			@Override
			public ReportgroupelementstartType select(GetlistresponseType response) {
				return response.getLastusedreports();
			}
		}, alertHandler);
		// Without the server's page setup each report uses its own, so a failure is not shown.
		reportWebService.getRGLPageSetup(new MWebServiceCallAdapter(false, alertHandler) {
			@Override
			public void handleResultImpl(Object result) {
				if (result != null) {
					rglPageSetup = ((GetpagesetupresponseType)result).getPrintselection();
				}
			}

			@Override
			public void handleException(String msg, Exception e) {
				System.err.println("No page setup from the server: " + msg);
			}
		});
	}

	public abstract void openNewReportComponent(ReportgroupelementType report, MCReports reports);

	public abstract void openUrl(URL url);

	/** @param dialogKey the record to open on, or null */
	public abstract void openDialog(String dialogName, MDialogKey dialogKey);

	public abstract void openStandaloneDialog(String dialogName);

	private MCDynamicMenuModel.MDynamicMenuNode buildMenu() {
		final MText mtext = getMtext();
		final MCDynamicMenuModel.MDynamicMenuGroupNode root = new MCDynamicMenuModel.MDynamicMenuGroupNode(mtext.Reports());
		root.add(listNode(myReports));
		root.add(listNode(templateReports));
		root.add(listNode(lastUsedReports));
		return root;
	}

	private MCDynamicMenuModel.MDynamicMenuNode listNode(MCServerReportListData list) {
		final MCDynamicMenuModel.MDynamicMenuGroupNode group = new MCDynamicMenuModel.MDynamicMenuGroupNode(list.getTitle());
		final ReportgroupelementType[] elements = list.getElements(false);
		if (elements != null) {
			addElements(group, elements);
		}
		return group;
	}

	private void addElements(MCDynamicMenuModel.MDynamicMenuGroupNode group, ReportgroupelementType[] elements) {
		for (final ReportgroupelementType e : elements) {
			if (e.getElementtype() == ReportgroupelementtypeType.folder) {
				final MCDynamicMenuModel.MDynamicMenuGroupNode folder = new MCDynamicMenuModel.MDynamicMenuGroupNode(MReportUtil.getTitle(e));
				if (e.getReportgroupelement() != null) {
					addElements(folder, e.getReportgroupelement());
				}
				group.add(folder);
			} else {
				group.add(new MCDynamicMenuModel.MDynamicMenuActionNode(new AbstractAction(MReportUtil.getTitle(e)) {
					@Override
					public void actionPerformed(ActionEvent ev) {
						openNewReportComponent(e, MCReports.this);
					}
				}));
			}
		}
	}

	public ReportsMenuModel createReportsMenuModel() {
		return new ReportsMenuModel();
	}

	public MCServerReportListData getMyReports() {
		return myReports;
	}

	public MCServerReportListData getTemplateReports() {
		return templateReports;
	}

	public MCServerReportListData getLastUsedReports() {
		return lastUsedReports;
	}

	public void invalidateMyReports() {
		myReports.invalidate();
	}

	public void invalidateLastUsedReports() {
		lastUsedReports.invalidate();
	}

	/** Registers a report as open in a window; a report may be open more than once. */
	public void addReportId(String reportId) {
		if (reportId != null) {
			synchronized (openReportIds) {
				final Integer n = openReportIds.get(reportId);
				openReportIds.put(reportId, n == null ? 1 : n + 1);
			}
		}
	}

	public void removeReportId(String reportId) {
		if (reportId != null) {
			synchronized (openReportIds) {
				final Integer n = openReportIds.get(reportId);
				if (n != null && n > 1) {
					openReportIds.put(reportId, n - 1);
				} else {
					openReportIds.remove(reportId);
				}
			}
		}
	}

	public SecurityManager getSecurityManager() {
		return securityManager;
	}

	/** @return the server's page setup for reports, or null until it has arrived */
	public PrintselectionType getRGLPageSetup() {
		return rglPageSetup;
	}

	public MGlobalDataModel getGlobalDataModel() {
		return globalDataModel;
	}

	public MDialogAPIVersionInfo getVersionInfo() {
		return globalDataModel.getBeforeLoginInfo().getVersionInfo();
	}

	public MReportWebService getReportWebService() {
		return reportWebService;
	}

	public MIAlertPreferences getAlertPreferences() {
		return alertPreferences;
	}

	public MZalralixIni getZalralixIni() {
		return globalDataModel.getBeforeLoginInfo().getZalralixIni();
	}

	public MText getMtext() {
		return globalDataModel.getMText();
	}

	public MDialogAPICallback.Alert getAlertHandler() {
		return alertHandler;
	}

	public MINonNullComponentReference<?> getOwner() {
		return owner;
	}
}
