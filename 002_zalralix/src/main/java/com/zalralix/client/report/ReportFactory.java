/*
 * Builds report objects from a server.cfg found through MClientProperties.findFile.
 * createTestStandAlone and createMCReports cache one MTestStandalone and one MCReports in static
 * fields, so the first user and password passed are used by every later call. The list getters and
 * createReportComponent block the caller until a listener sees the awaited load, using a condition
 * checked under the object's monitor. getReportElements flattens folder trees into plain reports,
 * and createRandomReportComponent opens a randomly chosen template in an MJReportFrame.
 */
package com.zalralix.client.report;

import com.zalralix.api.MDialogKey;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.api.report.MReportWebService;
import com.zalralix.client.Jaconomy;
import com.zalralix.client.MClientProperties;
import com.zalralix.client.MTestStandalone;
import com.zalralix.util.MClassUtil;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.ws.mswsr.ReportgroupelementType;
import com.zalralix.ws.mswsr.ReportgroupelementtypeType;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReportFactory {
	static MCReports reports = null;
	static MTestStandalone testStandalone = null;

	public static MCServerReportListData getTemplateReports(MCReports reports) {
		final MCServerReportListData templateReports = reports.getTemplateReports();
		// The listener is added before the check, and both the check and notifyAll hold
		// templateReports' monitor, so a load that finishes between the check and wait cannot be
		// missed. An interrupt is printed and waiting resumes, so this returns only once the
		// elements are non-null.
		templateReports.addListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if(templateReports.getElements(false) != null) {
					synchronized(templateReports) {
						templateReports.notifyAll();
					}
				}

			}
		});
		synchronized(templateReports) {
			while(templateReports.getElements(false) == null) {
				try {
					templateReports.wait();
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return templateReports;
	}

	public static MCServerReportListData getMyReportsReports(MCReports reports) {
		final MCServerReportListData myReports = reports.getMyReports();
		// Same wait-for-load pattern as getTemplateReports, applied to the my-reports list.
		myReports.addListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if(myReports.getElements(false) != null) {
					synchronized(myReports) {
						myReports.notifyAll();
					}
				}
			}
		});
		synchronized(myReports) {
			while(myReports.getElements(false) == null) {
				try {
					myReports.wait();
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return myReports;
	}

	public static MCReports createMCReports(String user, String password, @Nonnull MINonNullComponentReference<?> window) {
		if(reports == null ) {
			MTestStandalone standalone = createTestStandAlone(user, password);
			MGlobalDataModel globalDataModel = standalone.getGlobalDataModel();
			MReportWebService reportWebService = standalone.getReportWebService();
			// The anonymous subclass makes opening report components, URLs and dialogs no-ops, so
			// nothing is opened from this instance.
			reports = new MCReports(new AlertHandler(null, window), globalDataModel, reportWebService, null, window, window) {

				@Override
				public void openNewReportComponent(ReportgroupelementType report, MCReports mCreports) {
				}

				@Override
				public void openUrl(URL url) {
				}

				@Override
				public void openDialog(String dialogName, MDialogKey dialogKey) {
				}

				@Override
				public void openStandaloneDialog(String dialogName) {
				}
			};
		}
		return reports;
	}

	public static MTestStandalone createTestStandAlone(String user, String password) {
		// If the constructor throws, the stack trace is printed, the field stays null and null is
		// returned, so a later call tries again.
		if(testStandalone == null) {
			File configFile = MClientProperties.findFile(MClassUtil.getFileForClass(Jaconomy.class), "server.cfg");
			try {
				testStandalone = new MTestStandalone(configFile, user, password);
			} catch(GeneralSecurityException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
		return testStandalone;
	}

	public static ReportgroupelementType getRandomTemplateReport(MCReports reports) {
		ArrayList<ReportgroupelementType> templateReports = getReportElements(getTemplateReports(reports).getElements(false));
		if(templateReports.size() > 0) {
			// Math.random() lies in [0,1), so the index is in 0..size-1; for size 3, a value of
			// 0.99 gives (int)2.97 = 2.
			return templateReports.get((int)(templateReports.size()*Math.random()));
		} else {
			return null;
		}
	}

	public static ArrayList<ReportgroupelementType> getReportElements(ReportgroupelementType[] reportelements) {
		ArrayList<ReportgroupelementType> list = new ArrayList<ReportgroupelementType>();
		// Depth-first walk: reports are added, folders are expanded in place, and other element
		// types are dropped; for example, [R1, folder[R2, folder[R3]], R4] yields [R1, R2, R3,
		// R4].
		for(int i = 0; i < reportelements.length; i++) {
			if(reportelements[i].getElementtype() == ReportgroupelementtypeType.report) {
				list.add(reportelements[i]);
			} else if(reportelements[i].getElementtype() == ReportgroupelementtypeType.folder) {
				list.addAll(getReportElements(reportelements[i].getReportgroupelement()));
			}
		}
		return list;
	}

	public static MJReportFrame createRandomReportComponent(MCReports reports) {
		return createReportComponent(reports, getRandomTemplateReport(reports));
	}

	public static MJReportFrame createReportComponent(MCReports reports, ReportgroupelementType groupelementType) {
		if(groupelementType != null) {
			final MJReportFrame reportFrame = new MJReportFrame(groupelementType, reports, null, null, null, false, false, null, null, null, null, null);
			// The one-element array lets the anonymous listener set a flag that this method reads;
			// it is written under reportFrame's monitor to pair with the wait loop below.
			final boolean[] loaded = new boolean[1];
			reportFrame.getReportComponent().addListener(new MCReportComponentModel.ReportEventListener() {

				@Override
				public void handleEvent(MCReportComponentModel.ReportEvent event) {
					switch (event.getType()) {
					case 5:
						synchronized (reportFrame) {
							loaded[0] = true;
						}
						ReportTestUtil.notifyObject(reportFrame);
						break;
					default:
						break;
					}
				}
			});
			// The listener passes reportFrame to ReportTestUtil.notifyObject on event type 5, and
			// this thread waits on reportFrame's monitor until that event has been seen.
			synchronized (reportFrame) {
				while(!loaded[0]) {
					try {
						reportFrame.wait();
					} catch(InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			return reportFrame;
		} else {
			return null;
		}
	}

}
