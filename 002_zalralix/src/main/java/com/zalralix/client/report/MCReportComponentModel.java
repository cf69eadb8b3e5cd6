/*
 * Drives one report window: it fetches a report's definition from the report web service, checks
 * it against the field definitions the server supplied, builds column and criterion selector
 * models from it, and then runs, previews, exports, prints and saves the report. The usual path is
 * setReportElement, then getReportInfo, then setGetInfoResponse, which replaces the selector
 * models; their listeners call runReport, whose results pass through handleStdOutputResult into
 * the preview or the result renderer. The state shared across these steps is the current report
 * element, the last accepted getinfo response, the paper format and orientation ids, and the
 * saveNeeded and openFailed flags. Those flags decide whether the save, run, print and export
 * actions are enabled. Every ReportEvent reaches its listeners on the event dispatch thread.
 */
package com.zalralix.client.report;

import com.zalralix.api.MDialogAPICallback;
import com.zalralix.api.MDialogAPIVersionInfo;
import com.zalralix.api.MGlobalDataModel;
import com.zalralix.api.MParameterList;
import com.zalralix.api.appcall.MAppCall;
import com.zalralix.api.env.macini.MZalralixIni;
import com.zalralix.api.preferences.MPreferences;
import com.zalralix.api.report.MReportUtil;
import com.zalralix.api.report.MReportWebService;
import com.zalralix.api.tagparser.dialogspec.MEnumFieldTypeTagValue;
import com.zalralix.api.tagparser.dialogspec.MFieldTypeTagValue;
import com.zalralix.api.tagparser.dialogspec.MSimpleFieldTypeTagValue;
import com.zalralix.client.MClientProperties;
import com.zalralix.client.MDialogEnvironment;
import com.zalralix.client.MJAboutDialog;
import com.zalralix.client.WorkAroundJava17u25;
import com.zalralix.client.axis.MWebServiceCallAdapter;
import com.zalralix.client.local.MText;
import com.zalralix.client.report.alerts.MJOpenFailedMessage;
import com.zalralix.client.report.alerts.MJUnknownFieldsTable;
import com.zalralix.client.util.MJClientGUIUtils;
import com.zalralix.client.util.NotLoggedInException;
import com.zalralix.util.IMParserWarning;
import com.zalralix.util.MDesktop;
import com.zalralix.util.MDesktopFactory;
import com.zalralix.util.MExternalError;
import com.zalralix.util.MINonNullComponentReference;
import com.zalralix.util.MInternalError;
import com.zalralix.util.MJDialog.MJDialogForciblyClosed;
import com.zalralix.util.MJEventUtil;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJOptionPane;
import com.zalralix.util.MListenerSupport;
import com.zalralix.util.MParserException;
import com.zalralix.util.MProperty;
import com.zalralix.util.MThisPlatform;
import com.zalralix.util.alerts.MIAlertPreferences;
import com.zalralix.widgets.MCIslandOpenCloseModel;
import com.zalralix.widgets.MEventObject;
import com.zalralix.widgets.MStdEditMenu;
import com.zalralix.widgets.columnselector.MCColumnSelectorModel;
import com.zalralix.widgets.columnselector.MColumnSelectorListener;
import com.zalralix.widgets.columnselector.MSelectedColumn;
import com.zalralix.widgets.criteriaselector.MCCriterionSelectorModel;
import com.zalralix.widgets.criteriaselector.MCriterionSelectorListener;
import com.zalralix.widgets.criteriaselector.MFieldSelector;
import com.zalralix.ws.mswsr.ColumnselectionType;
import com.zalralix.ws.mswsr.ColumnselectiondataType;
import com.zalralix.ws.mswsr.ColumnselectiondatafieldType;
import com.zalralix.ws.mswsr.CriteriaType;
import com.zalralix.ws.mswsr.DatasourceType;
import com.zalralix.ws.mswsr.DefinitionsType;
import com.zalralix.ws.mswsr.EntryType;
import com.zalralix.ws.mswsr.EntrydeftypeType;
import com.zalralix.ws.mswsr.EntrygroupType;
import com.zalralix.ws.mswsr.ExportdefType;
import com.zalralix.ws.mswsr.FielddefType;
import com.zalralix.ws.mswsr.FielddefsType;
import com.zalralix.ws.mswsr.FieldentryType;
import com.zalralix.ws.mswsr.FiledefType;
import com.zalralix.ws.mswsr.FunctiongroupdefsType;
import com.zalralix.ws.mswsr.GetinforesponseType;
import com.zalralix.ws.mswsr.LayoutselectionType;
import com.zalralix.ws.mswsr.LayoutselectiondataType;
import com.zalralix.ws.mswsr.OutputType;
import com.zalralix.ws.mswsr.OutputformatType;
import com.zalralix.ws.mswsr.PaperformatdefType;
import com.zalralix.ws.mswsr.PaperorientationdefType;
import com.zalralix.ws.mswsr.PrintselectionType;
import com.zalralix.ws.mswsr.PrintselectiondataType;
import com.zalralix.ws.mswsr.ReportgroupelementType;
import com.zalralix.ws.mswsr.RowselectionType;
import com.zalralix.ws.mswsr.RowselectiondataType;
import com.zalralix.ws.mswsr.RunfaultType;
import com.zalralix.ws.mswsr.RunfaulttypeType;
import com.zalralix.ws.mswsr.RunresponseType;
import com.zalralix.ws.mswsr.SaveresponseType;
import com.zalralix.ws.mswsr.SearchdefsType;
import com.zalralix.ws.mswsr.ShowbyselectionType;
import com.zalralix.ws.mswsr.ShowbyselectiondataType;
import com.zalralix.ws.mswsr.ValueType;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultSingleSelectionModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements MCColumnSelector.ReportTitle because setGetInfoResponse passes this model to
 * MCColumnSelector.create. Most members below are package-private so that the window classes in
 * this package can read the actions and sub-models directly.
 */
public class MCReportComponentModel implements MCColumnSelector.ReportTitle {
	/*
	 * The reports window must have an instance of this interface.
	 */
	public interface ReportComponent {
		/**
		 * Returned by the export format prompt. exportReport checks getUserPressedCancel first,
		 * then takes the format id, the save-or-open choice, and the index into the exportdef
		 * array that supplies the file extension.
		 */
		public interface ExportFormat {
			boolean getSave();

			int getExportFormatIndex();

			String getExportFormat();

			boolean getUserPressedCancel();
		}

		/**
		 * A null result means the user chose no file; handleExportOutputResult then returns
		 * without writing and without firing EXPORT_DONE.
		 */
		public File getPromptUserSaveOutput(String defaultFileName, String defaultOutputType) throws MJDialogForciblyClosed;

		/**
		 * Used by the save-as action over a view that lists only the user's own reports; null
		 * means nothing was chosen.
		 */
		public MCReportsFileSystemView.ReportFile getSaveReportFile(MCReportsFileSystemView fileSystemView) throws MJDialogForciblyClosed;

		/**
		 * Used by the open action over a view of the user's reports and the template reports; null
		 * means nothing was chosen.
		 */
		public MCReportsFileSystemView.ReportFile getOpenReportFile(MCReportsFileSystemView fileSystemView) throws MJDialogForciblyClosed;

		public ExportFormat getPromptUserForExportFormat(ExportdefType[] exportFormats) throws MJDialogForciblyClosed;

		/**
		 * Receives the current ids so the dialog can start from them. The returned MPageSetup
		 * carries cancel and print flags that the page setup action reads before it changes
		 * anything.
		 */
		public MPageSetup getPromptUserForPaperFormat(
				PaperformatdefType[] paperFormats,
				PaperorientationdefType[] paperOrientations,
				String paperFormatId,
				String paperOrientationId)
						throws MJDialogForciblyClosed;

		public MStdEditMenu getStdEditMenu();

		public MFieldSelector getFieldSelectorDialog();
	}

	/**
	 * Indexes the field definitions of one getinfo response in three forms, each built once in the
	 * constructor. Qualified and unqualified ids are kept in uppercase under Locale.US, so lookups
	 * ignore case. A map from uppercase back to the server's spelling lets entries be rewritten to
	 * the exact id the server uses.
	 */
	private static class MCKnownFieldDefinitions {
		private interface MCDoToFieldDefinition {
			void doToFieldDefinition(FielddefType qualifiedFieldDef);
		}

		private final GetinforesponseType getInfoResponse;

		/*
		 * Maps from qualified field id in uppercase to qualified field id in
		 * mixed case as given by the server
		 */
		private final Map<String, String> knownQualifiedFieldIdsUppercaseToMixedCase;

		/**
		 * Uppercase qualified ids of every definition whose id is non-null.
		 */
		private final Set<String> knownQualifiedFieldIds;

		/**
		 * Uppercase unqualified ids, as produced by MCColumnSelector.unqualifyFieldId, for every
		 * definition whose id is non-null.
		 */
		private final Set<String> knownUnqualifiedFieldIds;

		/**
		 * Passes null through so that checkFieldId can treat a missing unqualified form as
		 * unknown.
		 */
		private static String getUnqualifiedFieldId(String qualifiedFieldId) {
			if (qualifiedFieldId != null) {
				return MCColumnSelector.unqualifyFieldId(qualifiedFieldId);
			} else {
				return null;
			}
		}

		/**
		 * Walks response, definitions, fielddefs and the fielddef array, stopping silently at the
		 * first null level and skipping null entries. All three index builders and
		 * getEnumerationTypes share this walk.
		 */
		private static void forAllFieldDefinitions(GetinforesponseType getInfoResponse, MCDoToFieldDefinition doToFieldDefinition) {
			if ((getInfoResponse != null) && (doToFieldDefinition != null)) {
				final DefinitionsType definitions = getInfoResponse.getDefinitions();
				if (definitions != null) {
					final FielddefsType fielddefs = definitions.getFielddefs();
					if (fielddefs != null) {
						final FielddefType[] fieldDefs = fielddefs.getFielddef();
						if (fieldDefs != null) {
							for (final FielddefType fieldDef : fieldDefs) {
								if (fieldDef != null) {
									doToFieldDefinition.doToFieldDefinition(fieldDef);
								}
							}
						}
					}
				}
			}
		}

		/**
		 * When two definitions differ only in case, HashMap.put keeps the later one. For example,
		 * "Cust.Name" followed by "CUST.NAME" leaves the key "CUST.NAME" mapped to "CUST.NAME".
		 */
		private static Map<String, String> getKnownQualifiedFieldIdsUppercaseToMixedCase(GetinforesponseType getInfoResponse) {
			final Map<String, String> knownQualifiedFieldIdsUppercaseToMixedCase = new HashMap<String, String>();

			forAllFieldDefinitions(
					getInfoResponse,
					new MCDoToFieldDefinition() {
						@Override
						public void doToFieldDefinition(FielddefType qualifiedFieldDef) {
							final String qualifiedfieldid = qualifiedFieldDef.getQualifiedfieldid();
							if (qualifiedfieldid != null) {
								// A fixed locale keeps uppercasing independent of the user's
								// default locale, in which letters such as i can map differently.
								knownQualifiedFieldIdsUppercaseToMixedCase.put(qualifiedfieldid.toUpperCase(Locale.US), qualifiedfieldid);
							}
						}
					});
			return knownQualifiedFieldIdsUppercaseToMixedCase;
		}

		private static Set<String> getKnownQualifiedFieldDefinitions(GetinforesponseType getInfoResponse) {
			final Set<String> knownQualifiedFieldDefinitions = new HashSet<String>();

			forAllFieldDefinitions(
					getInfoResponse,
					new MCDoToFieldDefinition() {
						@Override
						public void doToFieldDefinition(FielddefType qualifiedFieldDef) {
							final String qualifiedfieldid = qualifiedFieldDef.getQualifiedfieldid();
							if (qualifiedfieldid != null) {
								knownQualifiedFieldDefinitions.add(qualifiedfieldid.toUpperCase(Locale.US));
							}
						}
					});
			return knownQualifiedFieldDefinitions;
		}

		private static Set<String> getKnownUnqualifiedFieldDefinitions(GetinforesponseType getInfoResponse) {
			final Set<String> knownUnqualifiedFieldDefinitions = new HashSet<String>();

			forAllFieldDefinitions(
					getInfoResponse,
					new MCDoToFieldDefinition() {
						@Override
						public void doToFieldDefinition(FielddefType qualifiedFieldDef) {
							final String qualifiedfieldid = qualifiedFieldDef.getQualifiedfieldid();
							if (qualifiedfieldid != null) {
								// The id is unqualified first and uppercased second, so the stored
								// form matches how checkFieldId builds its lookup key.
								knownUnqualifiedFieldDefinitions.add(MCColumnSelector.unqualifyFieldId(qualifiedfieldid).toUpperCase(Locale.US));
							}
						}
					});

			return knownUnqualifiedFieldDefinitions;
		}

		public MCKnownFieldDefinitions(GetinforesponseType getInfoResponse) {
			this.getInfoResponse = getInfoResponse;
			this.knownQualifiedFieldIdsUppercaseToMixedCase = getKnownQualifiedFieldIdsUppercaseToMixedCase(getInfoResponse);
			this.knownQualifiedFieldIds = getKnownQualifiedFieldDefinitions(getInfoResponse);
			this.knownUnqualifiedFieldIds = getKnownUnqualifiedFieldDefinitions(getInfoResponse);
		}

		/**
		 * A null id counts as known. The qualified set holds uppercase ids, so the direct hit
		 * matches only an argument that is already uppercase; every other spelling is decided by
		 * the unqualified lookup. That lookup accepts any id whose unqualified part matches some
		 * defined field, even when the qualifier differs.
		 */
		public boolean checkFieldId(String qualifiedFieldId) {
			if (qualifiedFieldId == null) {
				return true;
			}

			if (knownQualifiedFieldIds.contains(qualifiedFieldId)) {
				return true;
			}

			final String unqualifiedFieldId = getUnqualifiedFieldId(qualifiedFieldId);
			if (unqualifiedFieldId != null) {
				return knownUnqualifiedFieldIds.contains(unqualifiedFieldId.toUpperCase(Locale.US));
			}

			return false;
		}

		/**
		 * The argument is uppercased here, so callers may pass any casing. The result is null for
		 * an id the response does not define.
		 */
		public String getQualifiedFieldIdMixedCase(String qualifiedFieldIdUppercase) {
			return knownQualifiedFieldIdsUppercaseToMixedCase.get(qualifiedFieldIdUppercase.toUpperCase(Locale.US));
		}

	}

	/**
	 * Features a loaded report may use that this client refuses. checkGetInfoResponse collects
	 * them, and setGetInfoResponse rejects the response if any are present.
	 */
	public static enum MeUnsupportedFeatures {
		COLUMN_SORTORDER_NOT_SUPPORTED, ROW_RANGE_NOT_SUPPORTED, STREAMING_NOT_SUPPORTED
	}

	/**
	 * Thrown by setGetInfoResponse to reject a response. The no-argument form, used when
	 * refreshing enumeration types fails, carries two empty sets. handleOpenFailed then shows no
	 * message but still marks the open as failed.
	 */
	@SuppressWarnings("serial")
	public static class MCCannotSetGetInfoResponse extends Exception {
		private final Set<String> unknownFieldDefinitions;
		private final Set<MeUnsupportedFeatures> unsupportedFeatures;

		public MCCannotSetGetInfoResponse() {
			unknownFieldDefinitions = Collections.emptySet();
			unsupportedFeatures = Collections.emptySet();
		}

		public MCCannotSetGetInfoResponse(Set<String> unknownFieldDefinitions,
				Set<MeUnsupportedFeatures> unsupportedFeatures) {
			// Copies into new unmodifiable sets, so later changes to the caller's working sets do
			// not show through the getters.
			this.unknownFieldDefinitions = Collections.unmodifiableSet(new HashSet<String>(unknownFieldDefinitions));
			this.unsupportedFeatures = Collections.unmodifiableSet(new HashSet<MeUnsupportedFeatures>(unsupportedFeatures));
		}

		public Set<String> getUnknownFieldDefinitions() {
			return unknownFieldDefinitions;
		}

		public Set<MeUnsupportedFeatures> getUnsupportedFeatures() {
			return unsupportedFeatures;
		}
	}

	/**
	 * Event type codes passed to MEventObject. RUN_*_CALLED comes from fireRunCalled, PREVIEW_RUN
	 * and REPORT_RUN from fireReportRun, REPORT_INFO_UPDATED from the end of setGetInfoResponse,
	 * NEW_TITLE from setTitle, SAVED_NEEDED from updateSaveNeeded, and OPEN_FAILED from
	 * setOpenFailed.
	 */
	public static class ReportEvent extends MEventObject {
		public final static int RUN_REPORT_CALLED = 0;
		public final static int RUN_PREVIEW_CALLED = 1;
		public final static int REPORT_RUN = 2;
		public final static int PREVIEW_RUN = 3;
		public final static int EXPORT_DONE = 4;
		public final static int REPORT_INFO_UPDATED = 5;
		public final static int NEW_TITLE = 6;
		public final static int SAVED_NEEDED = 7;
		public final static int OPEN_FAILED = 8;

		public ReportEvent(Object source, int type) {
			super(source, type);
		}
	}

	public interface ReportEventListener {
		void handleEvent(ReportEvent event);
	}

	/**
	 * Records the id and returns false only when the index, the set and the id are all non-null
	 * and the id is unknown. A missing index or set counts as a pass.
	 */
	private static boolean checkQualifiedFieldId(MCKnownFieldDefinitions knownFieldDefinitions, Set<String> unknownFieldDefinitions, String qualifiedFieldId) {
		if ((knownFieldDefinitions != null) && (unknownFieldDefinitions != null) && (qualifiedFieldId != null)
				&& !knownFieldDefinitions.checkFieldId(qualifiedFieldId)) {
			unknownFieldDefinitions.add(qualifiedFieldId);
			return false;
		}
		return true;
	}

	/**
	 * Known ids are rewritten in place to the server's spelling. This changes the getinfo response
	 * itself before setGetInfoResponse stores it, so the selector models later see normalised ids.
	 */
	private static void checkFieldEntry(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			FieldentryType fieldEntry) {
		if (fieldEntry == null) {
			return;
		}

		if (checkQualifiedFieldId(knownFieldDefinitions, unknownFieldDefinitions, fieldEntry.getQualifiedfieldid())) {
			final String mixedCase = knownFieldDefinitions.getQualifiedFieldIdMixedCase(fieldEntry.getQualifiedfieldid());
			if (mixedCase != null) {
				fieldEntry.setQualifiedfieldid(mixedCase);
			}
		}

	}

	/**
	 * This and the walkers that follow share one shape: return on null, otherwise descend one
	 * level and pass on the same index and result set.
	 */
	private static void checkFieldEntries(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			FieldentryType[] fieldEntries) {
		if (fieldEntries == null) {
			return;
		}
		for (final FieldentryType fieldEntry : fieldEntries) {
			checkFieldEntry(knownFieldDefinitions, unknownFieldDefinitions, fieldEntry);
		}
	}

	/**
	 * Leaf of the column path: column selection, its data, the data's fields, then each field's
	 * qualified id. It checks and normalises ids in the same way as checkFieldEntry.
	 */
	private static void checkColumnSelectionDataField(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			ColumnselectiondatafieldType field) {
		if (field == null) {
			return;
		}

		if (checkQualifiedFieldId(knownFieldDefinitions, unknownFieldDefinitions, field.getQualifiedfieldid())) {
			final String mixedCase = knownFieldDefinitions.getQualifiedFieldIdMixedCase(field.getQualifiedfieldid());
			if (mixedCase != null) {
				field.setQualifiedfieldid(mixedCase);
			}
		}

	}

	private static void checkColumnSelectionDataFields(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			ColumnselectiondatafieldType[] fields) {
		if (fields == null) {
			return;
		}
		for (final ColumnselectiondatafieldType field : fields) {
			checkColumnSelectionDataField(knownFieldDefinitions, unknownFieldDefinitions, field);
		}
	}

	private static void checkColumnSelectionData(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			ColumnselectiondataType data) {
		if (data == null) {
			return;
		}
		checkColumnSelectionDataFields(knownFieldDefinitions, unknownFieldDefinitions, data.getField());
	}

	private static void checkColumnSelection(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			ColumnselectionType columnSelection) {
		if (columnSelection == null) {
			return;
		}
		checkColumnSelectionData(knownFieldDefinitions, unknownFieldDefinitions, columnSelection.getData());
	}

	/**
	 * Each entry has one static field entry and an array of dynamic ones; both are checked.
	 */
	private static void checkEntry(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			EntryType entry) {
		if (entry == null) {
			return;
		}
		checkFieldEntry(knownFieldDefinitions, unknownFieldDefinitions, entry.getEntrystatic());
		checkFieldEntries(knownFieldDefinitions, unknownFieldDefinitions, entry.getEntrydynamic());
	}

	private static void checkEntries(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			EntryType[] entries) {
		if (entries == null) {
			return;
		}
		for (final EntryType entry : entries) {
			checkEntry(knownFieldDefinitions, unknownFieldDefinitions, entry);
		}
	}

	private static void checkEntryGroup(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			EntrygroupType entryGroup) {
		if (entryGroup == null) {
			return;
		}
		checkEntries(knownFieldDefinitions, unknownFieldDefinitions, entryGroup.getEntry());
	}

	private static void checkEntryGroups(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			EntrygroupType[] entryGroups) {
		if (entryGroups == null) {
			return;
		}
		for (final EntrygroupType entryGroup : entryGroups) {
			checkEntryGroup(knownFieldDefinitions, unknownFieldDefinitions, entryGroup);
		}
	}

	/**
	 * Row path: row selection, its data, the entry groups, their entries, then the static and
	 * dynamic field entries of each entry.
	 */
	private static void checkRowSelectionData(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			RowselectiondataType rowData) {
		if (rowData == null) {
			return;
		}

		checkEntryGroups(knownFieldDefinitions, unknownFieldDefinitions, rowData.getEntrygroup());
	}

	private static void checkRowSelection(
			MCKnownFieldDefinitions knownFieldDefinitions,
			Set<String> unknownFieldDefinitions,
			RowselectionType rowSelection) {
		if (rowSelection == null) {
			return;
		}
		checkRowSelectionData(knownFieldDefinitions, unknownFieldDefinitions, rowSelection.getData());
	}

	/**
	 * Flags the feature as soon as the column data reports that it has a sort order selection,
	 * whatever that selection contains.
	 */
	private static void checkColumnSortOrder(ColumnselectionType columnSelection, Set<MeUnsupportedFeatures> unsupportedFeatures) {
		if ((columnSelection != null) && (columnSelection.getData() != null) && columnSelection.getData().isHasSortOrderSelection()) {
			unsupportedFeatures.add(MeUnsupportedFeatures.COLUMN_SORTORDER_NOT_SUPPORTED);
		}
	}

	/**
	 * Flags the feature when the row data reports a row range selection.
	 */
	private static void checkRowRange(RowselectionType rowSelection, Set<MeUnsupportedFeatures> unsupportedFeatures) {
		if ((rowSelection != null) && (rowSelection.getData() != null) && rowSelection.getData().isHasRowRangeSelection()) {
			unsupportedFeatures.add(MeUnsupportedFeatures.ROW_RANGE_NOT_SUPPORTED);
		}
	}

	/**
	 * The response is not null-checked here; checkGetInfoResponse has already returned on a null
	 * response before reaching this call.
	 */
	private static void checkStreaming(GetinforesponseType getInfoResponse, Set<MeUnsupportedFeatures> unsupportedFeatures) {
		if (getInfoResponse.isHasStreamingSelection()) {
			unsupportedFeatures.add(MeUnsupportedFeatures.STREAMING_NOT_SUPPORTED);
		}
	}

	/**
	 * Builds the field index once, walks the column and row selections to collect unknown ids
	 * (normalising known ones on the way), then adds any unsupported features. Both result sets
	 * are filled by the caller-supplied references.
	 */
	private static void checkGetInfoResponse(
			GetinforesponseType getInfoResponse,
			Set<String> unknownFieldDefinitions,
			Set<MeUnsupportedFeatures> unsupportedFeatures) {
		if ((getInfoResponse == null) || (unknownFieldDefinitions == null)) {
			return;
		}

		final MCKnownFieldDefinitions knownFieldDefinitions = new MCKnownFieldDefinitions(getInfoResponse);
		if (knownFieldDefinitions != null) {
			checkColumnSelection(knownFieldDefinitions, unknownFieldDefinitions, getInfoResponse.getColumnselection());
			checkRowSelection(knownFieldDefinitions, unknownFieldDefinitions, getInfoResponse.getRowselection());
		}

		checkColumnSortOrder(getInfoResponse.getColumnselection(), unsupportedFeatures);
		checkRowRange(getInfoResponse.getRowselection(), unsupportedFeatures);
		checkStreaming(getInfoResponse, unsupportedFeatures);
	}

	/**
	 * Looks up each field definition's type in the global data model and keeps the ones that are
	 * enumeration types. The HashSet drops repeats when several fields share a type.
	 */
	private Set<MEnumFieldTypeTagValue> getEnumerationTypes(final GetinforesponseType getInfoResponse) {
		final Set<MEnumFieldTypeTagValue> enumerationTypes = new HashSet<MEnumFieldTypeTagValue>();
		MCKnownFieldDefinitions.forAllFieldDefinitions(getInfoResponse, new MCKnownFieldDefinitions.MCDoToFieldDefinition() {
			@Override
			public void doToFieldDefinition(FielddefType fieldDef) {
				final MFieldTypeTagValue type = reports.getGlobalDataModel().getType(fieldDef.getType());
				if (type instanceof MEnumFieldTypeTagValue) {
					enumerationTypes.add((MEnumFieldTypeTagValue)type);
				}
			}
		});
		return enumerationTypes;
	}

	/**
	 * Asks the app call to refresh these enumeration types into the global enum type list. Fails
	 * with NotLoggedInException or MExternalError, which callers turn into an open failure or pass
	 * on.
	 */
	private void updateEnumerationTypes(GetinforesponseType getInfoResponse) throws NotLoggedInException, MExternalError {
		final MGlobalDataModel globalDataModel = reports.getGlobalDataModel();
		globalDataModel.getAppcall().getUpdatedEnumerationTypes(getEnumerationTypes(getInfoResponse), globalDataModel.getEnumTypeList());
	}

	/**
	 * Unlike the response-based overload, this one iterates the array directly with no null
	 * checks. handleStdOutputResult uses it with the fieldDefinitions stored from the last
	 * accepted response.
	 */
	private Set<MEnumFieldTypeTagValue> getEnumerationTypes(final FielddefsType fieldDefinitions) {
		Set<MEnumFieldTypeTagValue> enumerationTypes = new HashSet<MEnumFieldTypeTagValue>();
		for (final FielddefType fielddef : fieldDefinitions.getFielddef()) {
			final MFieldTypeTagValue type = reports.getGlobalDataModel().getType(fielddef.getType());
			if (type instanceof MEnumFieldTypeTagValue) {
				enumerationTypes.add((MEnumFieldTypeTagValue)type);
			}
		}
		return enumerationTypes;
	}

	private void updateEnumerationTypes(FielddefsType fieldDefinitions) throws NotLoggedInException, MExternalError {
		final MGlobalDataModel globalDataModel = reports.getGlobalDataModel();
		globalDataModel.getAppcall().getUpdatedEnumerationTypes(getEnumerationTypes(fieldDefinitions), globalDataModel.getEnumTypeList());
	}

	/**
	 * Validation runs before anything is stored, so a rejected response leaves the previous models
	 * in place. An accepted response replaces the report, title, paper ids, definitions and both
	 * selector models, and refreshes the save and run state. REPORT_INFO_UPDATED is fired even
	 * when the argument is null.
	 */
	private void setGetInfoResponse(GetinforesponseType getInfoResponse) throws MCCannotSetGetInfoResponse {
		// a note for the future. This method accesses a lot of fields within
		// this object and in the future it would be good to reduce the number
		// of these
		if (getInfoResponse != null) {
			Set<String> unknownFieldDefinitions = new HashSet<String>();
			Set<MeUnsupportedFeatures> unsupportedFeatures = new HashSet<MeUnsupportedFeatures>();

			checkGetInfoResponse(getInfoResponse, unknownFieldDefinitions, unsupportedFeatures);
			if (!unknownFieldDefinitions.isEmpty() || !unsupportedFeatures.isEmpty()) {
				throw new MCCannotSetGetInfoResponse(unknownFieldDefinitions, unsupportedFeatures);
			}

			this.getInfoResponse = getInfoResponse;
			// Either refresh failure becomes an exception with empty sets, which handleOpenFailed
			// reports without a field list but still marks as a failed open.
			try {
				updateEnumerationTypes(getInfoResponse);
			} catch (final NotLoggedInException e) {
				throw new MCCannotSetGetInfoResponse();
			} catch (final MExternalError e) {
				throw new MCCannotSetGetInfoResponse();
			}

			reportElement.setReport(getInfoResponse.getReport());

			setTitle(getInfoResponse.getHelp().getReporttitle());

			printSelection = getInfoResponse.getPrintselection();

			// Paper format precedence: the id in the response's print data; otherwise the id in
			// the shared page setup from reports.getRGLPageSetup(); otherwise the first page
			// format definition in the setup. For example, with no id in the data and id X in the
			// shared setup, X is used.
			if (printSelection.getData().getPaperformatid() != null) {
				paperFormatId = printSelection.getData().getPaperformatid();
			} else {
				final boolean layoutChanged = reports.getRGLPageSetup() != null && reports.getRGLPageSetup().getData() != null &&
						reports.getRGLPageSetup().getData().getPaperformatid() != null;
				if (layoutChanged) {
					paperFormatId = reports.getRGLPageSetup().getData().getPaperformatid();
				} else {
					paperFormatId = printSelection.getSetup().getPageformatdef(0).getPaperformatid();
				}
			}

			// Orientation follows the same three-step precedence as the paper format, falling back
			// to the first orientation definition.
			if (printSelection.getData().getPaperorientationid() != null) {
				paperOrientationId = printSelection.getData().getPaperorientationid();
			} else {
				final boolean layoutChanged = reports.getRGLPageSetup() != null && reports.getRGLPageSetup().getData() != null &&
						reports.getRGLPageSetup().getData().getPaperorientationid() != null;
				if (layoutChanged) {
					paperOrientationId = reports.getRGLPageSetup().getData().getPaperorientationid();
				} else {
					paperOrientationId = printSelection.getSetup().getPageorientationdef(0).getPaperorientationtid();
				}
			}

			columnSelection = getInfoResponse.getColumnselection();
			rowSelection = getInfoResponse.getRowselection();
			fieldDefinitions = getInfoResponse.getDefinitions().getFielddefs();
			searchDefinitions = getInfoResponse.getDefinitions().getSearchdefs();
			functionDefinitions = getInfoResponse.getDefinitions().getFunctiongroupdefs();

			// The run report model receives the show-by and layout selections before the selector
			// models are rebuilt.
			runReportModel.setSelection(getInfoResponse.getShowbyselection(), getInfoResponse.getLayoutselection());

			// This is thrown as MInternalError, not MCCannotSetGetInfoResponse. getReportInfo
			// catches it, stops the progress bar and shows the error, and the open is not marked
			// as failed.
			if (rowSelection == null) {
				throw new MInternalError("No row selections available in data received from server");
			}

			// A column selector exists only with both column selection and field definitions. When
			// it is null, getCurrentRender always picks the result renderer and isRunReportAllowed
			// skips the column check.
			if ((columnSelection != null) && (fieldDefinitions != null)) {
				columnSelectorModel = MCColumnSelector.create(this, columnSelection, fieldDefinitions, searchDefinitions, alertPreferences, zalralixIni,
						mtext);
				// Any column change refreshes the run actions, reruns the preview, marks the
				// report unsaved and invalidates the navigation state. The preview renderer is
				// reset first when the selection became null.
				columnSelectorModel.addListener(new MColumnSelectorListener() {
					@Override
					public void columnSelectionChanged(MSelectedColumn[] selection) {
						if (selection == null && reportPreviewRenderer != null) {
							reportPreviewRenderer.reset();
						}
						updateRunAction();
						runReport(DatasourceType.preview);
						setSaveNeeded(true);

						// A change in the columns selected must reset the
						// navigation model
						navigationModel.setPrintUptoDate(false);
						navigationModel.setCurrentItemChanged(true);
					}
				});
			} else {
				columnSelectorModel = null;
			}

			// The column tab action is usable only when a column selector was built for this
			// response.
			showColumnSelectionTabAction.setEnabled((columnSelectorModel != null));

			// A criterion selector needs row, field and function definitions. Without them it
			// stays null, and run permission and substitution checks treat criteria as absent.
			if ((rowSelection != null) && (fieldDefinitions != null) && (functionDefinitions != null)) {
				criterionSelectorModel = MCCriterionSelector.create(
						rowSelection,
						fieldDefinitions,
						functionDefinitions,
						searchDefinitions,
						reports,
						reportElement.getReport(),
						mtext,
						reportComponent.getFieldSelectorDialog(),
						reportComponent.getStdEditMenu(),
						new IMParserWarning() {
							@Override
							public void semWarning(final String msg) {
								MJEventUtil.invokeLastWhenIdle(new Runnable() {
									@Override
									public void run() {
										if (alertHandler != null) {
											alertHandler.showNotification(msg);
										}
									}
								});
							}
						});
				criterionSelectorModel.addListener(
						new MCriterionSelectorListener() {
							@Override
							public void handleEvent(MCriterionSelectorListener.MCCriterionSelectorEvent event) {
								// Only event types 5 and 6 recompute whether running is allowed,
								// but every criterion event marks the report unsaved and
								// invalidates the navigation state.
								switch (event.getType()) {
									case 5:
									case 6:
										updateRunAction();
										break;
									default:
										break;
								}

								setSaveNeeded(true);
								// A change in the row selection must reset the
								// navigation model
								navigationModel.setPrintUptoDate(false);
								navigationModel.setCurrentItemChanged(true);
							}
						});
			} else {
				criterionSelectorModel = null;
			}

			// Called unconditionally because isSaveNeeded also depends on substitution, which the
			// new criterion model may have changed even when the saveNeeded flag did not.
			updateSaveNeeded();
			updateRunAction();

			reports.invalidateLastUsedReports();

			// The "report upgraded" notice is deferred until idle and uses the title of the report
			// element current at that moment.
			if (isSubstituted()) {
				MJEventUtil.invokeLastWhenIdle(new Runnable() {

					@Override
					public void run() {
						if (alertHandler != null && reportElement != null) {
							final String reportTitle = MReportUtil.getTitle(reportElement);
							alertHandler.showNotification(mtext.ReportUpgraded(reportTitle));
						}

					}
				});

			}
		}

		final ReportEvent event = new ReportEvent(this, ReportEvent.REPORT_INFO_UPDATED);
		listeners.fireChanged(event);
	}

	/**
	 * Asynchronously fetches the report's getinfo. On a result it resets both renderers, applies
	 * the response and, with a criterion model present, picks a first run. Data already generated
	 * on the server runs from cache with the upper island opened; otherwise a preview runs if
	 * columns are selected. A rejected response goes to handleOpenFailed.
	 */
	void getReportInfo() {
		reportWebService.getReportInfo(reportElement.getReport(), new MWebServiceCallAdapter(alertHandler) {
			@Override
			public void handleResultImpl(Object result) {
				try {
					reportPreviewRenderer.reset();
					reportResultRenderer.reset();
					try {
						setGetInfoResponse((GetinforesponseType)result);
						if (criterionSelectorModel != null) {
							if (((GetinforesponseType)result).getProperties().getDatagenerated() != null) {
								runReport(DatasourceType.cached);
								upperOpenCloseModel.open();
							} else if ((columnSelectorModel != null)
									&& (columnSelectorModel.getSelectedColumns() != null)) {
								runReport(DatasourceType.preview);
							}
						}
					} catch (final MCCannotSetGetInfoResponse e) {
						handleOpenFailed(e);
					}
				} catch (final MInternalError e) {
					progressBar.stop();
					alertHandler.showError(e);
				}
			}
		});
	}

	/**
	 * Works on the result of MReportUtil.cloneReportElement rather than the argument. Before
	 * switching, it swaps the report id registered with reports so that reports tracks the ids
	 * that are open. The new element starts as saved, and getinfo is fetched only when updateInfo
	 * is set.
	 */
	private void setReportElement(ReportgroupelementType reportGroupElement, boolean updateInfo) {
		final ReportgroupelementType clonedElement = MReportUtil.cloneReportElement(reportGroupElement);
		if ((reportElement != null) && (reportElement.getReport() != null)) {
			reports.removeReportId(reportElement.getReport().getReportid());
		}
		this.reportElement = clonedElement;
		if (reportElement.getReport() != null) {
			reports.addReportId(reportElement.getReport().getReportid());
		}
		setTitle(MReportUtil.getTitle(reportGroupElement));

		setSaveNeeded(false);
		if (updateInfo) {
			getReportInfo();
		}
	}

	/**
	 * @param reportGroupElement the report group element, not null
	 */
	public void setReportElement(ReportgroupelementType reportGroupElement) {
		setReportElement(reportGroupElement, true);
	}

	public ReportgroupelementType getReportElement() {
		return reportElement;
	}

	/**
	 * @param parameterList the parameter list, possibly null
	 */
	public void setReportParameters(MParameterList parameterList) {
		if ((criterionSelectorModel != null) && (parameterList != null)) {
			criterionSelectorModel.setCriterionParameters(parameterList);
		}
	}

	/**
	 * This and the following fire helpers only choose the event type; delivery happens on the
	 * event thread through the listeners' Fire callback.
	 */
	private void fireRunCalled(boolean preview) {
		ReportEvent event = null;
		if (preview) {
			event = new ReportEvent(this, ReportEvent.RUN_PREVIEW_CALLED);
		} else {
			event = new ReportEvent(this, ReportEvent.RUN_REPORT_CALLED);
		}
		this.listeners.fireChanged(event);
	}

	private void fireReportRun(boolean preview) {
		ReportEvent event = null;
		if (preview) {
			event = new ReportEvent(this, ReportEvent.PREVIEW_RUN);
		} else {
			event = new ReportEvent(this, ReportEvent.REPORT_RUN);
		}
		this.listeners.fireChanged(event);
	}

	private void fireExportDone() {
		final ReportEvent event = new ReportEvent(this, ReportEvent.EXPORT_DONE);
		this.listeners.fireChanged(event);
	}

	private void fireOpenFailed() {
		final ReportEvent event = new ReportEvent(this, ReportEvent.OPEN_FAILED);
		this.listeners.fireChanged(event);
	}

	/**
	 * Uses action 2, which handleStdOutputResult treats as not showing the drill-down selector.
	 */
	public void runReport(ReportgroupelementType reportGroupElement, MParameterList parameterList) {
		runReport(reportGroupElement, parameterList, 2);
	}

	/**
	 * @param reportGroupElement the report group element, not null
	 * @param parameterList the parameter list, possibly null
	 */
	public void runReport(ReportgroupelementType reportGroupElement, MParameterList parameterList, final int action) {

		setReportElement(reportGroupElement, false);

		RowselectiondataType rowSelectionData = null;
		if (parameterList != null) {
			final EntryType[] entryType = new EntryType[parameterList.size()];
			for (int i = 0; i < parameterList.size(); i++) {
				final MParameterList.MParameter mParameter = parameterList.get(i);
				final ValueType value = new ValueType();
				value.setDve(mParameter.getValue());

				// A null or empty parameter type falls back to the simple string type. For
				// example, Region="North" with no type becomes an eq criterion on field Region
				// with a STRING value "North".
				if (mParameter.getType() == null || mParameter.getType().equals(""))
					value.setType(MSimpleFieldTypeTagValue.STRING.toString());
				else
					value.setType(mParameter.getType());

				final CriteriaType criteria = new CriteriaType();
				// functionid equal=
				criteria.setFunctionid("eq");
				criteria.setValue(new ValueType[] { value });

				final FieldentryType fieldEntry = new FieldentryType();
				fieldEntry.setCriteria(new CriteriaType[] { criteria });
				fieldEntry.setQualifiedfieldid(mParameter.getName());
				entryType[i] = new EntryType();
				// field
				entryType[i].setEntrytype(EntrydeftypeType.field);
				entryType[i].setEntrystatic(fieldEntry);
			}
			final EntrygroupType entryGroup = new EntrygroupType();
			entryGroup.setEntry(entryType);

			rowSelectionData = new RowselectiondataType();
			rowSelectionData.setEntrygroup(new EntrygroupType[] { entryGroup });
		}
		// getInfo is true here, so handleStdOutputResult will apply the getinfo carried in the run
		// response.
		runReport(DatasourceType.recalculateorcached, action, rowSelectionData, true);
	}

	public void runReport(DatasourceType ds) {
		runReport(ds, 2);
	}

	/**
	 * Uses the criteria currently held by the criterion selector and does not request getinfo.
	 */
	void runReport(final DatasourceType ds, final int action) {
		runReport(ds, action, MCCriterionSelector.getData(criterionSelectorModel), false);
	}

	/**
	 * Returns silently when running is not allowed: no columns selected, invalid or empty
	 * mandatory criteria, or a failed open. RUN_*_CALLED fires only after the optional
	 * empty-criteria prompt has passed.
	 */
	void runReport(final DatasourceType ds, final int action, RowselectiondataType rowSelectionData, boolean getInfo) {
		if (!isRunReportAllowed()) {
			return;
		}

		final boolean preview = ds == DatasourceType.preview;

		ColumnselectiondataType columnSelectionData;
		columnSelectionData = MCColumnSelector.getData(columnSelectorModel);
		ShowbyselectiondataType showbyselectionData = runReportModel.getShowBySelection();
		LayoutselectiondataType layoutselectionData = runReportModel.getLayoutSelection();
		PrintselectiondataType printselectionData = new PrintselectiondataType(paperFormatId, paperOrientationId);
		// outputFormat is shared with exports, which set a format id. Clearing it keeps a normal
		// run from requesting the last export format.
		outputFormat.setFormatid(null);

		// Prompt the user if no criteria are defined
		if ((ds == DatasourceType.recalculate) && checkForEmptyArguments && (criterionSelectorModel != null) && criterionSelectorModel.areArgumentsEmpty()) {
			try {
				final int answer = alertHandler.askUserYesNo(mtext.NoCriteriasDefined(mtext.RowSelection()), MDialogAPICallback.ANSWER_NO);
				if (answer == MDialogAPICallback.ANSWER_NO) {
					showRowSelectionTab();
					return;
				}
			} catch (final MJDialogForciblyClosed e) {
				return;
			}
		}

		fireRunCalled(preview);

		// A full run closes the selection island and starts the progress bar. It switches the
		// output tab to index 1 when a column selector exists, otherwise to index 0, which
		// getCurrentRender then maps to the result renderer.
		if (!preview) {
			if (this.upperOpenCloseModel.isOpen()) {
				this.upperOpenCloseModel.close();
			}
			this.progressBar.start();
			if (this.columnSelectorModel == null) {
				this.outputSelectionModel.setSelectedIndex(0);
			} else {
				this.outputSelectionModel.setSelectedIndex(1);
			}
		} else {
			this.outputSelectionModel.setSelectedIndex(0);
		}

		reportWebService.runReport(
				reportElement.getReport(),
				outputFormat,
				columnSelectionData,
				rowSelectionData,
				showbyselectionData,
				layoutselectionData,
				printselectionData,
				ds,
				getInfo,
				new MWebServiceCallAdapter(alertHandler) {
					@Override
					public void handleResultImpl(Object result) {
						try {
							handleStdOutputResult(result, ds == DatasourceType.preview, action, getInfo);
						} catch (NotLoggedInException e) {
							handleException(e.getMessage(), e);
						} catch (MExternalError e) {
							handleException(e.getMessage(), e);
						}
					}

					@Override
					public void handleException(String msg, Exception e) {
						// For a cached run without cached data, the user is offered a
						// recalculation, and OK starts it. A no-access fault shows an error naming
						// the report. On every branch REPORT_RUN or PREVIEW_RUN fires and the
						// progress bar stops.
						if ((ds == DatasourceType.cached) &&
								(e instanceof RunfaultType)
								&& (((RunfaultType)e).getFaulttype() == RunfaulttypeType.cashed_data_not_available)) {
							try {
								final int answer = alertHandler.askUserOKCancel(mtext.RerunReportDueToNoCachedData());

								if (answer == MDialogAPICallback.ANSWER_OK_YES) {
									runReport(DatasourceType.recalculate);
								}
							} catch (final MJDialogForciblyClosed e2) {
							}
						} else if ((e instanceof RunfaultType)
								&& (((RunfaultType)e).getFaulttype() == RunfaulttypeType.no_access)) {
							alertHandler.showError(mtext.CannotAccessReport(MCReportComponentModel.this.getTitle()));
						} else {
							super.handleException(msg, e);
						}
						fireReportRun(preview);
						progressBar.stop();
					}

					@Override
					public void handleOutOfMemoryError(String msg, OutOfMemoryError e) {
						alertHandler.showError(mtext.CannotRunReportOutOfMemory(MCReportComponentModel.this.getTitle()));
						runReport(DatasourceType.preview);
						fireReportRun(preview);
						progressBar.stop();
					}
				});
	}

	/**
	 * Holds the target page, starting at 1, and sends it to whichever renderer is current when the
	 * action fires.
	 */
	public class GotoPageAction {
		private final Action action;
		private int page = 1;

		GotoPageAction(final MReportRenderer reportResultRenderer, final MReportRenderer reportPreviewRenderer) {
			final String name = mtext.GoToPage();
			final Icon icon = MJClientGUIUtils.getIcon("nextUpperIcon");
			this.action = new AbstractAction(name, icon) {
				@Override
				public void actionPerformed(ActionEvent e) {
					WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
						@Override
						public void run() {
							if (getCurrentRender() == reportPreviewRenderer)
								reportPreviewRenderer.gotoPage(page);
							else
								reportResultRenderer.gotoPage(page);
						}
					});

				}
			};
			this.action.setEnabled(true);
		}

		/**
		 * The bounds come from the result renderer's page count, even when the preview is current.
		 * A value that is invalid or out of range is ignored and the previous page is kept. For
		 * example, with 10 pages, "12" keeps the old value and "3" sets 3.
		 */
		public void setPage(String page) {
			final int numberOfPages = reportResultRenderer.getNumberOfPages();

			try {
				final int p = Integer.valueOf(page);
				if ((p >= 1) && (p <= numberOfPages)) {
					this.page = p;
				}
			} catch (final NumberFormatException e) {
			}
		}

		/**
		 * Enables or disables the action to match the input. For example, with 10 pages, "0" and
		 * "abc" disable it and return false, while "10" enables it.
		 */
		public boolean verifyField(String pageNumber) {
			final int numberOfPages = reportResultRenderer.getNumberOfPages();
			try {
				final int p = Integer.valueOf(pageNumber);
				if ((p < 1) || (p > numberOfPages)) {
					this.action.setEnabled(false);
					return false;
				}
			} catch (final NumberFormatException e) {
				this.action.setEnabled(false);
				return false;
			}
			this.action.setEnabled(true);
			return true;
		}

		public javax.swing.Action getAction() {
			return action;
		}
	}

	/**
	 * The first file holds the report body; any further files are images looked up by file id.
	 * Only text/plain output is accepted. getInfoHandled records whether the enumeration types
	 * were already refreshed, either by the drill-spec step or by applying getinfo.
	 */
	private void handleStdOutputResult(Object result, boolean preview, int action, boolean getInfo) throws
			NotLoggedInException, MExternalError {
		if (result != null) {
			boolean getInfoHandled = false;
			final RunresponseType runResponse = (RunresponseType)result;
			reportElement.setReport(runResponse.getReport());
			final OutputType output = runResponse.getOutput();
			final String contentType = output.getContenttype();

			final FiledefType files[] = output.getFiledef();
			// With no files, nothing is rendered and no run event fires, but getinfo and the
			// enumeration refresh still run.
			if (files.length > 0) {
				final byte[] filedata = files[0].getFiledata();
				if (contentType.equals("text/plain")) {
					final MReportRenderer.MImageHandler imageHandler = new MReportRenderer.MImageHandler() {
						@Override
						public Image getImage(String id) {
							// The search starts at index 1 because index 0 is the report body, not
							// an image.
							for (int i = 1; i < files.length; i++) {
								if (files[i].getFileid().equals(id)) {
									return new ImageIcon(files[i].getFiledata()).getImage();
								}
							}
							throw new MInternalError("Could not find image " + id);
						}
					};
					final MReportRenderer.MLinkHandler linkHandler = new MCLinkHandler(this);
					final InputStream is = new ByteArrayInputStream(filedata);
					// Previews go only to the preview renderer. Full runs go to the result
					// renderer and mark printing as up to date with the data generation date and
					// time when the server sends them.
					if (preview && (reportPreviewRenderer != null)) {
						renderReport(reportPreviewRenderer, is, imageHandler, linkHandler);
					} else if ((reportResultRenderer != null)) {
						renderReport(reportResultRenderer, is, imageHandler, linkHandler);
						navigationModel.setPrintUptoDate(true);

						if (runResponse.getDatagenerated() != null) {
							navigationModel.setDataCreatedDate(runResponse.getDatagenerated().getDatedve());
							navigationModel.setDataCreatedTime(runResponse.getDatagenerated().getTimedve());
						}
						// Only actions 0 and 1 show the drill-down selector; the default action 2
						// hides it.
						final boolean showDrillDown = action == 0 || action == 1;
						navigationModel.setShowDrillDownSelector(showDrillDown);
					}
					if (!preview) {
						// The drill spec stores a snapshot of the current selections. Running it
						// later restores that getinfo and reruns with recalculateorcached.
						final GetinforesponseType cloned = cloneGetInfoType();
						final MDrillSpec ds = new MDrillSpec(getTitle(), cloned) {
							@Override
							public void run(int action) {
								try {
									setGetInfoResponse(getGetInfoResponse());
									runReport(DatasourceType.recalculateorcached, action);
								} catch (final MCCannotSetGetInfoResponse e) {
									handleOpenFailed(e);
								}
							}
						};
						navigationModel.performRunAction(ds, action);
						getInfoHandled = true;
					}
					fireReportRun(preview);
				} else {
					throw new MInternalError("Unknown output type returned in run response: " + contentType);
				}
			}

			// A failure here is reported through handleOpenFailed but still counts as handled, so
			// the stored field definitions are not used for an enumeration refresh.
			if (getInfo) {
				try {
					setGetInfoResponse(runResponse.getGetinfo());
					getInfoHandled = true;
				} catch (MCCannotSetGetInfoResponse e) {
					handleOpenFailed(e);
					getInfoHandled = true;
				}
			}

			if (!getInfoHandled) {
				// When we make the get info call, we do an update as part
				// of setGetInfoResponse; if not we have to simulate the
				// call here
				updateEnumerationTypes(fieldDefinitions);
			}
		}

		// Full runs stop the progress bar here even when the result was null.
		if (!preview) {
			progressBar.stop();
		}
	}

	/**
	 * The renderer is reset before the new stream is set. A parse error is shown, but the handlers
	 * are still installed and draw still runs.
	 */
	private void renderReport(
			MReportRenderer renderer,
			InputStream is,
			MReportRenderer.MImageHandler imageHandler,
			MReportRenderer.MLinkHandler linkHandler) {
		renderer.reset();
		try {
			renderer.setInputStream(is);
		} catch (final MParserException e) {
			alertHandler.showError(e);
		}
		renderer.setLinkHandler(linkHandler);
		renderer.setImageHandler(imageHandler);
		renderer.draw();
	}

	/**
	 * Print passes showLayout true, which forces PDF and opens the file. Export prompts for a
	 * format, and the user's save choice decides between saving and opening. The data source is
	 * recalculateorcached while the navigation model is in its initial state and cached
	 * afterwards.
	 */
	protected void exportReport(boolean showLayout, @Nonnull MINonNullComponentReference<?> owner) throws MJDialogForciblyClosed {
		if (!isRunReportAllowed()) {
			return;
		}

		// Mutable holders let the callback and the recalculate retry in performExportReport reuse
		// the same save, open and extension choices.
		MProperty.Boolean save = new MProperty.Boolean(false);
		MProperty.Boolean open = new MProperty.Boolean(true);
		MProperty.String extension = new MProperty.String("pdf");

		if (showLayout) {
			outputFormat.setFormatid("pdf");
		} else {
			final ExportdefType[] exportFormats = getInfoResponse.getExportselection().getSetup().getExportdef();
			final ReportComponent.ExportFormat selectedFormatIndex = reportComponent.getPromptUserForExportFormat(exportFormats);
			if (selectedFormatIndex.getUserPressedCancel()) {
				return;
			}
			outputFormat.setFormatid(selectedFormatIndex.getExportFormat());
			save.set(selectedFormatIndex.getSave());
			open.set(!selectedFormatIndex.getSave());
			// The extension comes from the export definition at the index the user picked, not
			// from the format id.
			extension.set(exportFormats[selectedFormatIndex.getExportFormatIndex()].getFileextension());
		}

		performExportReport(
				navigationModel.isInitialState() ? DatasourceType.recalculateorcached : DatasourceType.cached,
				save,
				open,
				extension,
				owner);

	}

	/**
	 * Shows the wait cursor and sends the current selections without requesting getinfo. Both
	 * callbacks clear the cursor before doing anything else. A cached run with no cached data can
	 * be retried as a recalculation with the same choices.
	 */
	private void performExportReport(
			final DatasourceType ds,
			final MProperty.Boolean save,
			final MProperty.Boolean open,
			final MProperty.String extension,
			@Nonnull final MINonNullComponentReference<?> owner) {
		cursor.wait(true);

		final RowselectiondataType rowSelectionData = MCCriterionSelector.getData(criterionSelectorModel);
		final ColumnselectiondataType columnSelectionData = MCColumnSelector.getData(columnSelectorModel);
		final ShowbyselectiondataType showBySelectionData = runReportModel.getShowBySelection();
		final LayoutselectiondataType layoutselectionData = runReportModel.getLayoutSelection();
		final PrintselectiondataType printselectionData = new PrintselectiondataType(paperFormatId, paperOrientationId);

		reportWebService.runReport(
				reportElement.getReport(),
				outputFormat,
				columnSelectionData,
				rowSelectionData,
				showBySelectionData,
				layoutselectionData,
				printselectionData,
				ds,
				false,
				new MWebServiceCallAdapter(alertHandler) {
					@Override
					public void handleResultImpl(Object result) {
						cursor.wait(false);
						try {
							handleExportOutputResult(result, save.get(), open.get(), extension.get(), owner);
						} catch (MJDialogForciblyClosed e1) {
							// Nothing to do anyway
						}
					}

					@Override
					public void handleException(String msg, Exception e) {
						cursor.wait(false);
						if ((ds == DatasourceType.cached) &&
								(e instanceof RunfaultType)
								&& (((RunfaultType)e).getFaulttype() == RunfaulttypeType.cashed_data_not_available)) {
							try {
								final int answer = alertHandler.askUserOKCancel(mtext.RerunReportDueToNoCachedData());

								if (answer == MDialogAPICallback.ANSWER_OK_YES) {
									performExportReport(DatasourceType.recalculate, save, open, extension, owner);
								}
							} catch (final MJDialogForciblyClosed e2) {
							}
						} else {
							super.handleException(msg, e);
						}
					}
				});
	}

	/**
	 * Exactly one output file is expected. Save mode prompts for a path defaulting to
	 * title.extension; open mode generates a free name in the analyzer output directory. Returning
	 * for a null file skips EXPORT_DONE. An IOException, including one from generateFileName,
	 * becomes an MInternalError.
	 */
	private void handleExportOutputResult(
			Object result,
			boolean save,
			boolean open,
			final String extension,
			@Nonnull MINonNullComponentReference<?> owner) throws MJDialogForciblyClosed {

		if (result != null) {
			RunresponseType runResponse = (RunresponseType)result;
			reportElement.setReport(runResponse.getReport());
			OutputType output = runResponse.getOutput();

			final FiledefType files[] = output.getFiledef();
			if (files.length != 1) {
				throw new MInternalError("Wrong number of files returned when exporting: " + files.length);
			}
			byte[] filedata = files[0].getFiledata();

			try {
				File file;
				if (save) {
					file = reportComponent.getPromptUserSaveOutput(getTitleRemoveInvalidChars() + "." + extension, extension);
				} else {
					file = generateFileName(getTitleRemoveInvalidChars(), extension);
				}
				if (file == null) {
					return;
				}
				FileOutputStream outputStream = new FileOutputStream(file);
				try {
					outputStream.write(filedata);
					outputStream.flush();
				} finally {
					outputStream.close();
				}

				if (open) {
					file.getCanonicalPath();

					// On Windows and macOS the desktop opens the file directly. On Linux the
					// desktop may be null and a message is shown instead; other platforms only get
					// a message.
					if (MThisPlatform.getThisPlatform().isWindows()) {
						MDesktopFactory.getDesktop().open(owner, file);
					} else if (MThisPlatform.getThisPlatform().isMacOSX()) {
						MDesktopFactory.getDesktop().open(owner, file);
					} else if (MThisPlatform.getThisPlatform().isLinux()) {
						MDesktop desktop = MDesktopFactory.getDesktop();
						if (desktop != null) {
							desktop.open(owner, file);
						} else {
							MJOptionPane.showMessageDialog(owner, "No desktop support for this version of Linux.", "Could not open exported document", JOptionPane.ERROR_MESSAGE);
						}
					} else {
						MJOptionPane.showMessageDialog(owner, "This platform not supported: " + MThisPlatform.getThisPlatform().toString(), "Could not open exported document", JOptionPane.ERROR_MESSAGE);
					}
				}
			} catch (IOException e) {
				throw new MInternalError("Export failed: " + e.getMessage());
			}

		}

		fireExportDone();
	}

	/**
	 * Tries base.extension, then base1.extension, base2.extension and so on, and returns the first
	 * name that does not exist. For example, if report.pdf and report1.pdf exist, report2.pdf is
	 * returned. At most 50000 candidates are built; reaching that count raises an IOException.
	 */
	private File generateFileName(String baseName, final String extension) throws IOException {
		int counter = 0;
		String counterString = "";
		String fileName;
		File f;
		File dir = MClientProperties.getAnalyzerOutputDir();
		do {
			fileName = baseName + counterString + "." + extension;
			f = new File(dir, fileName);
			counter++;
			counterString = Integer.toString(counter);
		} while (f.exists() && counter < 50000);

		if (counter >= 50000) {
			throw new IOException("More than 50000 file names generated in this session");
		}
		return f;
	}

	/**
	 * A null file saves in place under the current report id. A file saves under its title inside
	 * the group path of its parent folders. Before replacing a different existing report, the
	 * security manager must allow its removal; otherwise an error is shown and nothing is saved.
	 */
	private void saveReport(final MCReportsFileSystemView.ReportFile file) {
		ColumnselectiondataType columnSelectionData = MCColumnSelector.getData(columnSelectorModel);
		RowselectiondataType rowSelectionData = MCCriterionSelector.getData(criterionSelectorModel);
		ShowbyselectiondataType showbyselectionData = runReportModel.getShowBySelection();
		LayoutselectiondataType layoutselectionData = runReportModel.getLayoutSelection();
		PrintselectiondataType printselectionData = new PrintselectiondataType(paperFormatId, paperOrientationId);

		String[] groups = null;
		String title = null;
		if (file != null) {
			if (file.getElement() != null
					&& file.getElement().getReport() != null
					&& file.getElement().getReport().getReportid() != null
					&& reportElement.getReport() != null
					&& !file.getElement().getReport().getReportid()
							.equals(reportElement.getReport().getReportid())) {
				try {
					reports.getSecurityManager().canRemove(file.getElement().getReport().getReportid());
				} catch (SecurityException e) {
					alertHandler.showError(mtext.CannotSaveReport(MReportUtil.getTitle(file.getElement())));
					return;
				}
			}
			final List<String> parentList = new ArrayList<String>();
			MCReportsFileSystemView.ReportFile parent = (MCReportsFileSystemView.ReportFile)file.getParentFile();
			// Each parent is inserted at the front, so groups run from the top folder down. For
			// example, root/Sales/Monthly/file gives ["Sales", "Monthly"].
			while (parent != null && !parent.isRoot()) {
				parentList.add(0, parent.getTitle(false));

				parent = (MCReportsFileSystemView.ReportFile)parent.getParentFile();
			}
			groups = new String[parentList.size()];
			for (int i = 0; i < groups.length; i++) {
				groups[i] = parentList.get(i);
			}
			title = file.getTitle(true);
		}
		// A one-element array lets the anonymous callback set the flag. It is read and written
		// only while holding this model's monitor.
		final boolean[] saveDone = new boolean[] { false };
		reportWebService.saveReport(
				reportElement.getReport(),
				columnSelectionData,
				rowSelectionData,
				showbyselectionData,
				layoutselectionData,
				printselectionData,
				groups,
				title,
				new MWebServiceCallAdapter(alertHandler) {
					@Override
					public void handleResultImpl(Object result) {
						if (result != null) {
							SaveresponseType saveResponse = (SaveresponseType)result;
							// The saved response's report replaces the one in a new element
							// without a getinfo fetch. The two-argument setSaveNeeded then also
							// stops substitutions from counting as unsaved changes.
							ReportgroupelementType reportGroupElement = MReportUtil.cloneReportElement(reportElement);
							if (file != null) {
								reportGroupElement.setTitle(file.getTitle(true));
							}
							reportGroupElement.setReport(saveResponse.getReport());
							setReportElement(reportGroupElement, false);
							reports.invalidateMyReports();
							reports.invalidateLastUsedReports();

							setSaveNeeded(false, false);
						}
						synchronized (MCReportComponentModel.this) {
							saveDone[0] = true;
							MCReportComponentModel.this.notifyAll();
						}
					}

					@Override
					public void handleException(String msg, Exception e) {
						super.handleException(msg, e);
						synchronized (MCReportComponentModel.this) {
							saveDone[0] = true;
							MCReportComponentModel.this.notifyAll();
						}
					}
				});
		// Off the event dispatch thread the caller blocks until the save callback has finished,
		// successfully or not, and calls notifyAll. On the dispatch thread the call returns at once.
		if (!EventQueue.isDispatchThread()) {
			synchronized (this) {
				// Waiting also ends once saving is no longer needed, for example after a
				// successful save has cleared the flag.
				while (isSaveNeeded() && !saveDone[0]) {
					try {
						wait();
					} catch (final InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
		}
	}

	Action getRunAction() {
		return runAction;
	}

	/**
	 * Run, print and export share one gate, so they are always enabled or disabled together.
	 */
	private void updateRunAction() {
		final boolean enabled = isRunReportAllowed();

		runAction.setEnabled(enabled);
		printAction.setEnabled(enabled);
		exportAction.setEnabled(enabled);
	}

	/**
	 * Runs are blocked by a column selector with no selected columns, by criteria that are invalid
	 * or miss mandatory values, and by a failed open. With neither selector present and no failed
	 * open, running is allowed.
	 */
	boolean isRunReportAllowed() {
		if (columnSelectorModel != null) {
			MSelectedColumn selected[] = columnSelectorModel.getSelectedColumns();
			if ((selected == null) || (selected.length == 0)) {
				return false;
			}
		}

		if ((criterionSelectorModel != null) &&
				(!criterionSelectorModel.areArgumentsValidAndMandatoryNotEmpty())) {
			return false;
		}
		if (openFailed) {
			return false;
		}
		return true;
	}

	/**
	 * An explicit change counts as unsaved, and so does a substituted report while substitutions
	 * are considered. After a successful save considerSubstitutions is false, so a substituted
	 * report no longer counts as unsaved.
	 */
	boolean isSaveNeeded() {
		return saveNeeded || (considerSubstitutions && isSubstituted());
	}

	/**
	 * Fires SAVED_NEEDED on every call and, through getSaveAction, creates the save action on
	 * first use.
	 */
	void updateSaveNeeded() {
		getSaveAction().setEnabled(isSaveNeeded());

		listeners.fireChanged(new ReportEvent(this, ReportEvent.SAVED_NEEDED));
	}

	/**
	 * No event fires when the value is unchanged.
	 */
	void setSaveNeeded(final boolean saveNeeded) {
		if (this.saveNeeded != saveNeeded) {
			this.saveNeeded = saveNeeded;
			updateSaveNeeded();
		}
	}

	/**
	 * Fires only when either flag changes. This is the only setter that changes
	 * considerSubstitutions.
	 */
	void setSaveNeeded(final boolean saveNeeded, final boolean considerSubstitutions) {
		if (this.saveNeeded != saveNeeded || this.considerSubstitutions != considerSubstitutions) {
			this.saveNeeded = saveNeeded;
			this.considerSubstitutions = considerSubstitutions;
			updateSaveNeeded();
		}
	}

	/**
	 * Fires OPEN_FAILED only on a change. Every caller in this class passes true, so after a
	 * failed open, run and export stay disabled for this model.
	 */
	private void setOpenFailed(final boolean openFailed) {
		if (openFailed != this.openFailed) {
			this.openFailed = openFailed;

			fireOpenFailed();
		}
	}

	public boolean isHelpAvailable() {
		return reports.getGlobalDataModel().getAppcall().getEnvironment().isHelpDirDefined();
	}

	/**
	 * The help-related actions are created once, and their enabled state is fixed from help
	 * availability at that moment.
	 */
	Action getAboutReportsAction() {
		if (aboutReportsAction == null) {
			aboutReportsAction = new AbstractAction(mtext.AboutReports()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					final MAppCall appcall = reports.getGlobalDataModel().getAppcall();
					final MDialogEnvironment environment = appcall.getEnvironment();
					try {
						// A malformed help address becomes an MInternalError instead of a silently
						// ignored click.
						URL url = new URL(environment.getHelpForDialog("Reporting", appcall));
						reports.openUrl(url);
					} catch (MalformedURLException e1) {
						throw new MInternalError(e1);
					}
				}
			};
			aboutReportsAction.setEnabled(isHelpAvailable());
		}
		return aboutReportsAction;
	}

	Action getHelpTOCAction() {
		if (helpTOCAction == null) {
			helpTOCAction = new AbstractAction(mtext.IndexMenu()) {
				@Override
				public void actionPerformed(ActionEvent e) {
					final MAppCall appcall = reports.getGlobalDataModel().getAppcall();
					try {
						reports.openUrl(new URL(appcall.getEnvironment().getHelpZalralixTOC()));
					} catch (MalformedURLException e1) {
						throw new MInternalError(e1);
					}

				}
			};
			helpTOCAction.setEnabled(isHelpAvailable());
		}
		return helpTOCAction;
	}

	Action getHelpAction() {
		if (helpAction == null) {
			helpAction = new AbstractAction(mtext.HelpToThisReport(), MJClientGUIUtils.getIcon("HelpIcon")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					final MAppCall appcall = reports.getGlobalDataModel().getAppcall();
					final MDialogEnvironment environment = appcall.getEnvironment();
					try {
						// The help page is chosen by the current report's template id when the
						// action fires, not when it was created.
						URL url = new URL(environment.getHelpForDialog(reportElement.getReport().getTemplateid(),
								appcall));
						reports.openUrl(url);
					} catch (MalformedURLException e1) {
						throw new MInternalError(e1);
					}
				}
			};
			helpAction.setEnabled(isHelpAvailable());
		}
		return helpAction;
	}

	/**
	 * A new action is built on each call; it shows the about dialog over the given owner.
	 */
	Action getAboutZalralixAction(@Nonnull final MINonNullComponentReference<?> owner) {
		return new AbstractAction(mtext.AboutZalralixMenu()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
					@Override
					public void run() {
						final MGlobalDataModel globalDataModel = reports.getGlobalDataModel();
						final MDialogAPIVersionInfo versionInfo = reports.getVersionInfo();
						MJAboutDialog.showAboutDialog(owner, mtext.AboutZalralix(), globalDataModel, versionInfo);
					}
				});
			}
		};
	}

	Action getForwardAction() {
		return navigationModel.getForwardAction();
	}

	Action getBackAction() {
		return navigationModel.getBackAction();
	}

	Action getOpenReportDialogAction() {
		if (openReportDialogAction == null) {
			openReportDialogAction = new AbstractAction(mtext.Open() + "...", MJClientGUIUtils.getIcon("OpenReportIcon")) {
				@Override
				public void actionPerformed(ActionEvent e) {
					WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
						@Override
						public void run() {

							final MCServerReportListData[] listData = new MCServerReportListData[] {
									reports.getMyReports(),
									reports.getTemplateReports()
							};
							final MCReportsFileSystemView fileSystemView = new MCReportsFileSystemView(listData, true);
							try {
								MCReportsFileSystemView.ReportFile file = reportComponent.getOpenReportFile(fileSystemView);
								if (file != null) {
									MCReportsFileSystemView.ReportFile reportFile = (MCReportsFileSystemView.ReportFile)file.getParentFile();
									// The report is opened in a new report component only if its
									// parent folder still holds a child with that title; otherwise
									// an error naming the title is shown.
									if (reportFile.getChildWithTitle(file.getTitle(true)) != null) {
										ReportgroupelementType reportGroupElement = file.getElement();
										if (reportGroupElement != null) {
											reports.openNewReportComponent(reportGroupElement, reports);
										}
									} else {
										alertHandler.showError(mtext.CannotOpenReport(file.getTitle(true)));
									}
								}
							} catch (MJDialogForciblyClosed e1) {
								// Nothing to do
							}
						}
					});

				}
			};
			setShortCut(openReportDialogAction, KeyEvent.VK_O);
		}
		return openReportDialogAction;
	}

	Action getSaveAction() {
		if (saveAction == null) {
			saveAction = new AbstractAction(mtext.SaveMenu(), MJClientGUIUtils.getIcon("saveIcon")) {
				@Override
				public void actionPerformed(final ActionEvent e) {
					WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
						@Override
						public void run() {
							// A report without an id has never been saved on the server, so Save
							// falls through to Save As.
							if (reportElement.getReport().getReportid() == null) {
								getSaveAsDialogAction().actionPerformed(e);
							} else {
								saveReport(null);
							}
						}
					});

				}
			};
			setShortCut(saveAction, KeyEvent.VK_S);
			saveAction.setEnabled(isSaveNeeded());
		}
		return saveAction;
	}

	Action getSaveAsDialogAction() {
		// Save As lists only the user's own reports, so templates cannot be chosen as targets.
		if (saveAsDialogAction == null) {
			saveAsDialogAction = new AbstractAction(mtext.SaveAs() + "...") {
				@Override
				public void actionPerformed(ActionEvent e) {
					WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
						@Override
						public void run() {
							MCServerReportListData[] listData = new MCServerReportListData[] {
									reports.getMyReports()
							};
							MCReportsFileSystemView fileSystemView = new MCReportsFileSystemView(listData, false);
							try {
								MCReportsFileSystemView.ReportFile selected = reportComponent.getSaveReportFile(fileSystemView);
								if (selected != null) {
									saveReport(selected);
								}
							} catch (MJDialogForciblyClosed e1) {
								// Nothing to do
							}
						}
					});
				}
			};
		}
		return saveAsDialogAction;
	}

	Action getExportAction() {
		return exportAction;
	}

	Action getPrintAction() {
		return printAction;
	}

	/**
	 * A new action is built on each call. Cancel keeps the current ids. Changing the format or the
	 * orientation marks the report unsaved and printing out of date. Pressing print exports with
	 * layout, which is PDF opened directly.
	 */
	Action getPageSetupAction(@Nonnull final MINonNullComponentReference<?> owner) {
		return new AbstractAction(mtext.PageSetup() + "...") {
			@Override
			public void actionPerformed(ActionEvent e) {
				WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
					@Override
					public void run() {
						final PaperformatdefType[] paperFormats = printSelection.getSetup().getPageformatdef();
						final PaperorientationdefType[] paperOrientations = printSelection.getSetup().getPageorientationdef();
						try {
							MPageSetup paperSelection = reportComponent.getPromptUserForPaperFormat(
									paperFormats,
									paperOrientations,
									paperFormatId,
									paperOrientationId);
							if (!paperSelection.getUserPressedCancel()) {
								// Do not destroy the last used setting if the
								// user presses Cancel
								String p1 = paperSelection.getPaperFormat().getPaperformatid();
								String o1 = paperSelection.getOrientation().getPaperorientationtid();

								if (!paperFormatId.equals(p1) || !paperOrientationId.equals(o1)) {
									paperFormatId = paperSelection.getPaperFormat().getPaperformatid();
									paperOrientationId = paperSelection.getOrientation().getPaperorientationtid();
									setSaveNeeded(true);
									/*
									 * A change in the page setup selection must
									 * reset the navigation model
									 */
									navigationModel.setPrintUptoDate(false);
								}

								if (paperSelection.getUserPressedPrint()) {
									try {
										exportReport(true, owner);
									} catch (MJDialogForciblyClosed e1) {
										// Nothing to do
									}
								}
							}
						} catch (MJDialogForciblyClosed e1) {
							// Nothing to do
						}
					}
				});
			}
		};
	}

	Action getFirstPageAction() {
		return firstPageAction;
	}

	Action getLastPageAction() {
		return lastPageAction;
	}

	Action getNextPageAction() {
		return nextPageAction;
	}

	Action getPreviousPageAction() {
		return previousPageAction;
	}

	Action getPageDotDotDotAction() {
		return pageDotDotDotAction;
	}

	Action getZoomInAction() {
		return zoomInAction;
	}

	Action getZoomOutAction() {
		return zoomOutAction;
	}

	Action getZoomToActualSizeAction() {
		return zoomToActualSizeAction;
	}

	Action getZoomDotDotDotAction() {
		return zoomDotDotDotAction;
	}

	Action getShowRowSelectionTabAction() {
		return showRowSelectionTabAction;
	}

	Action getShowColumnSelectionTabAction() {
		return showColumnSelectionTabAction;
	}

	public MDialogAPICallback.Alert getAlertHandler() {
		return alertHandler;
	}

	public void setAlertHandler(MDialogAPICallback.Alert alertHandler) {
		this.alertHandler = alertHandler;
	}

	/**
	 * A null title is ignored and fires no NEW_TITLE event.
	 */
	public void setTitle(String title) {
		if (title != null) {
			this.title = title;
			final ReportEvent event = new ReportEvent(this, ReportEvent.NEW_TITLE);
			this.listeners.fireChanged(event);
		}
	}

	/**
	 * The column tab exists only with a column selector, and then it is tab 0.
	 */
	private void showColumnSelectionTab() {
		if (columnSelectorModel != null) {
			rowColumnSelectionModel.setSelectedIndex(0);
			upperOpenCloseModel.open();
		}
	}

	/**
	 * The row tab is index 1 when a column tab precedes it, otherwise index 0. For example, a
	 * report with no column selector uses index 0.
	 */
	private void showRowSelectionTab() {
		int tabNumberRows = 0;
		if (columnSelectorModel != null) {
			tabNumberRows = 1;
		}
		rowColumnSelectionModel.setSelectedIndex(tabNumberRows);
		this.upperOpenCloseModel.open();
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Used to build export file names from the title.
	 */
	public String getTitleRemoveInvalidChars() {
		return MThisPlatform.getThisPlatform().removeIllegalCharsInFilename(title);
	}

	MCColumnSelectorModel getColumnSelectorModel() {
		return columnSelectorModel;
	}

	MCCriterionSelectorModel getCriterionSelectorModel() {
		return criterionSelectorModel;
	}

	public MCRunReportModel getRunReportModel() {
		return runReportModel;
	}

	String getReportPreviewTitle() {
		return reportPreviewTitle;
	}

	String getReportResultTitle() {
		return reportResultTitle;
	}

	DefaultSingleSelectionModel getOutputSelectionModel() {
		return outputSelectionModel;
	}

	DefaultSingleSelectionModel getRowColumnSelectionModel() {
		return rowColumnSelectionModel;
	}

	MCIslandOpenCloseModel getUpperOpenCloseModel() {
		return upperOpenCloseModel;
	}

	public MNavigationModel getNavigationModel() {
		return navigationModel;
	}

	public void addListener(ReportEventListener listener) {
		listeners.addListener(listener);
	}

	public void removeListener(ReportEventListener listener) {
		listeners.removeListener(listener);
	}

	public MReportRenderer getReportPreviewRenderer() {
		return reportPreviewRenderer;
	}

	public MReportRenderer getReportResultRenderer() {
		return reportResultRenderer;
	}

	public MCReports.MenuModel getReportsMenuModel() {
		return reportsMenuModel;
	}

	MCReports getReports() {
		return reports;
	}

	/**
	 * Removes the preferences listener, unregisters the report id, and asks the server to close
	 * the report session unless the user is logged off; the close result is ignored. reportElement
	 * must already be set.
	 */
	public void dispose() {
		reports.getGlobalDataModel().getPreferences().removePreferencesListener(preferencesListener);
		if (reportElement.getReport() != null) {
			reports.removeReportId(reportElement.getReport().getReportid());
		}
		if (!reports.getGlobalDataModel().getAppcall().getLoginData().isLoggedOff()) {
			reportWebService.closeSession(reportElement.getReport(), new MWebServiceCallAdapter(alertHandler) {
				@Override
				public void handleResultImpl(Object result) {
				}
			});
		}
		reportsMenuModel.dispose();
	}

	/**
	 * The filter is set on the shared report lists, so it applies to every view that reads them.
	 */
	public void setFilter(MCServerReportListData.Filter filter) {
		reports.getMyReports().setFilter(filter);
		reports.getTemplateReports().setFilter(filter);
	}

	public void setCheckForEmptyArguments(boolean checkForEmptyArguments) {
		this.checkForEmptyArguments = checkForEmptyArguments;
	}

	/**
	 * Always false until a criterion model exists. The delegate's method name is used as it
	 * stands.
	 */
	public boolean isSubstituted() {
		return criterionSelectorModel != null && criterionSelectorModel.isSubstibuted();
	}

	private final MReportRenderer reportResultRenderer;
	private final MReportRenderer reportPreviewRenderer;
	private MDialogAPICallback.Alert alertHandler;
	private final MCReports reports;
	private final String reportResultTitle;
	private final String reportPreviewTitle;
	private final MListenerSupport listeners;
	/**
	 * Shared between runs and exports: runs clear the format id and exports set it before each
	 * request.
	 */
	private OutputformatType outputFormat;
	private final MCRunReportModel runReportModel;
	private String title;
	private final MCIslandOpenCloseModel upperOpenCloseModel;
	private final DefaultSingleSelectionModel rowColumnSelectionModel;
	private final DefaultSingleSelectionModel outputSelectionModel;
	private MCColumnSelectorModel columnSelectorModel = null;
	private MCCriterionSelectorModel criterionSelectorModel = null;
	private ReportgroupelementType reportElement;
	private final MReportWebService reportWebService;
	private final MCReports.ReportsMenuModel reportsMenuModel;
	private boolean saveNeeded = false;
	private boolean considerSubstitutions = true; // This indicates whether a
	// (missing) field
	// substitution is considered
	// in the save state - set with
	// the two-argument setSaveNeeded
	private boolean openFailed = false;
	/**
	 * Set by setGetInfoResponse and the page setup action, and sent with every run, export, save
	 * and drill snapshot.
	 */
	private String paperFormatId;
	private String paperOrientationId;
	private final ReportComponent reportComponent;
	/**
	 * The last response that passed validation in setGetInfoResponse; cloneGetInfoType snapshots
	 * it.
	 */
	private GetinforesponseType getInfoResponse;
	private final MIAlertPreferences alertPreferences;
	private final MZalralixIni zalralixIni;
	private final MCursor cursor;
	private final MContinuesProgressBar progressBar;
	private final MText mtext;
	private final MNavigationModel navigationModel;
	/**
	 * Supplies the format and orientation definitions that the page setup dialog offers.
	 */
	private PrintselectionType printSelection;
	private ColumnselectionType columnSelection;
	private RowselectionType rowSelection;
	private FielddefsType fieldDefinitions;
	private SearchdefsType searchDefinitions;
	private FunctiongroupdefsType functionDefinitions;
	private final MPreferences.PreferencesListener preferencesListener;
	/**
	 * When false, a full recalculate with empty criteria runs without asking the user.
	 */
	private boolean checkForEmptyArguments = true;

	/**
	 * The actions without final are created lazily by their getters and stay null until first
	 * requested.
	 */
	private Action openReportDialogAction;
	private final Action runAction;
	private Action saveAction;
	private Action saveAsDialogAction;
	private final Action exportAction;
	private final Action printAction;
	private Action helpTOCAction;
	private Action helpAction;
	private Action aboutReportsAction;
	private final Action firstPageAction;
	private final Action nextPageAction;
	private final Action previousPageAction;
	private final Action lastPageAction;
	private final Action pageDotDotDotAction;
	private final Action zoomToActualSizeAction;
	private final Action zoomInAction;
	private final Action zoomOutAction;
	private final Action zoomDotDotDotAction;
	private final GotoPageAction gotoPageAction;
	private final Action showColumnSelectionTabAction;
	private final Action showRowSelectionTabAction;

	/**
	 * The order of construction matters. Listener support exists before anything can fire, both
	 * renderers are needed for the proxy actions, and the navigation model needs the previous,
	 * next and goto actions. runReportModel needs runAction. The preferences listener is
	 * registered last and removed in dispose.
	 */
	MCReportComponentModel(
			MCReports reports,
			MDialogAPICallback.Alert alertHandler,
			MContinuesProgressBar progressStatus,
			MCursor cursor,
			MReportRenderer reportResultRenderer,
			MReportRenderer reportPreviewRenderer,
			ReportComponent reportComponent,
			@Nonnull final MINonNullComponentReference<?> owner) {

		this.reportWebService = reports.getReportWebService();
		this.reports = reports;
		this.alertHandler = alertHandler;
		this.alertPreferences = reports.getAlertPreferences();
		this.zalralixIni = reports.getZalralixIni();
		this.mtext = reports.getMtext();
		this.progressBar = progressStatus;
		this.cursor = cursor;
		this.reportResultRenderer = reportResultRenderer;
		this.reportPreviewRenderer = reportPreviewRenderer;
		this.reportComponent = reportComponent;
		this.reportResultTitle = mtext.ReportResultTitle();
		this.reportPreviewTitle = mtext.ReportPreviewTitle();

		// Each delivery is posted to the event dispatch thread, so listeners run there even when
		// an event fires from a web service callback.
		this.listeners = new MListenerSupport(new MListenerSupport.Fire() {
			@Override
			public void changed(final Object listener, final Object arg) {
				MJEventUtil.invokeOnEDT(new Runnable() {
					@Override
					public void run() {
						((ReportEventListener)listener).handleEvent((ReportEvent)arg);
					}
				});
			}
		});
		upperOpenCloseModel = new MCIslandOpenCloseModel();
		this.outputSelectionModel = new DefaultSingleSelectionModel();
		// Both tab models start at index 0, so getCurrentRender picks the preview once a column
		// selector exists.
		this.outputSelectionModel.setSelectedIndex(0);
		rowColumnSelectionModel = new DefaultSingleSelectionModel();
		rowColumnSelectionModel.setSelectedIndex(0);
		outputFormat = new OutputformatType();

		this.reportsMenuModel = reports.createReportsMenuModel();
		this.runAction = new AbstractAction(mtext.Run()) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
					@Override
					public void run() {
						runReport(DatasourceType.recalculate);
					}
				});
			}
		};

		// Stays disabled until updateRunAction finds running allowed after a getinfo response.
		this.runAction.setEnabled(false);

		setShortCut(runAction, KeyEvent.VK_R);
		this.exportAction = new AbstractAction(mtext.Export() + "...", MJClientGUIUtils.getIcon("ExportIcon")) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
					@Override
					public void run() {
						try {
							exportReport(false, owner);
						} catch (MJDialogForciblyClosed e1) {
							// Nothing to do
						}
					}
				});
			}
		};
		this.exportAction.putValue(
				Action.SHORT_DESCRIPTION,
				MJGuiUtils.getToolTipText(mtext.Export(), null));
		this.exportAction.setEnabled(false);
		this.printAction = new AbstractAction(mtext.Print(), MJClientGUIUtils.getIcon("printThisIcon")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					exportReport(true, owner);
				} catch (MJDialogForciblyClosed e1) {
					// Nothing to do
				}
			}
		};
		this.printAction.setEnabled(false);

		setShortCut(printAction, KeyEvent.VK_P);
		// Each renderer proxy forwards to the matching action of the current renderer. Page
		// navigation uses menu-shortcut with 1 to 4, and zoom uses 0, plus and minus.
		this.firstPageAction = createRendererAction(
				reportResultRenderer.getFirstPageAction(),
				reportPreviewRenderer.getFirstPageAction());
		setShortCut(firstPageAction, KeyEvent.VK_1);
		this.previousPageAction = createRendererAction(
				reportResultRenderer.getPreviousPageAction(),
				reportPreviewRenderer.getPreviousPageAction());
		setShortCut(previousPageAction, KeyEvent.VK_2);
		this.nextPageAction = createRendererAction(
				reportResultRenderer.getNextPageAction(),
				reportPreviewRenderer.getNextPageAction());
		setShortCut(nextPageAction, KeyEvent.VK_3);
		this.lastPageAction = createRendererAction(
				reportResultRenderer.getLastPageAction(),
				reportPreviewRenderer.getLastPageAction());
		setShortCut(lastPageAction, KeyEvent.VK_4);
		this.pageDotDotDotAction = createRendererAction(
				reportResultRenderer.getPageDotDotDotAction(),
				reportPreviewRenderer.getPageDotDotDotAction());
		this.zoomToActualSizeAction = createRendererAction(
				reportResultRenderer.getZoomToActualSizeAction(),
				reportPreviewRenderer.getZoomToActualSizeAction());
		setShortCut(zoomToActualSizeAction, KeyEvent.VK_0);
		this.zoomInAction = createRendererAction(
				reportResultRenderer.getZoomInAction(),
				reportPreviewRenderer.getZoomInAction());
		setShortCut(zoomInAction, KeyEvent.VK_PLUS);
		this.zoomOutAction = createRendererAction(
				reportResultRenderer.getZoomOutAction(),
				reportPreviewRenderer.getZoomOutAction());
		setShortCut(zoomOutAction, KeyEvent.VK_MINUS);
		this.zoomDotDotDotAction = createRendererAction(
				reportResultRenderer.getZoomDotDotDotAction(),
				reportPreviewRenderer.getZoomDotDotDotAction());
		this.gotoPageAction = new GotoPageAction(reportResultRenderer, reportPreviewRenderer);
		this.showColumnSelectionTabAction = new AbstractAction(mtext.ColumnSelection()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
					@Override
					public void run() {
						showColumnSelectionTab();
					}
				});
			}
		};
		// Shift sets these apart from Run, which uses the same R key with only the menu-shortcut
		// modifier.
		setShortCut(showColumnSelectionTabAction, KeyEvent.VK_C, true);
		this.showRowSelectionTabAction = new AbstractAction(mtext.RowSelection()) {
			@Override
			public void actionPerformed(ActionEvent e) {
				WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
					@Override
					public void run() {
						showRowSelectionTab();
					}
				});
			}
		};
		setShortCut(showRowSelectionTabAction, KeyEvent.VK_R, true);
		this.navigationModel =
				new MNavigationModel(
						mtext,
						previousPageAction,
						nextPageAction,
						gotoPageAction,
						new MNavigationModel.CurrentItem() {
							// The navigation model asks for a snapshot of the current selections.
							// Running that snapshot restores it and reruns it as a preview.
							@Override
							public MDrillSpec get() {
								return new MDrillSpec(getTitle(), cloneGetInfoType()) {
									@Override
									public void run(int action) {
										try {
											setGetInfoResponse(getGetInfoResponse());
											runReport(DatasourceType.preview, action);
										} catch (final MCCannotSetGetInfoResponse e) {
											handleOpenFailed(e);
										}
									}
								};
							}
						});
		// macOS uses menu-shortcut with 8 and 9 for back and forward; other platforms use Alt with
		// the left and right arrows.
		if (MThisPlatform.getThisPlatform().isMacOSX()) {
			setShortCut(getBackAction(), KeyEvent.VK_8);
			setShortCut(getForwardAction(), KeyEvent.VK_9);
		} else {
			KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK);
			setShortCut(getBackAction(), ks);
			ks = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK);
			setShortCut(getForwardAction(), ks);
		}
		// Any change in either renderer or in the output tab recopies the enabled states of the
		// current renderer's actions onto the proxies.
		final ChangeListener changeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent arg0) {
				updateRendererActions(getCurrentRender());
			}
		};
		reportPreviewRenderer.addChangeListener(changeListener);
		reportResultRenderer.addChangeListener(changeListener);
		outputSelectionModel.addChangeListener(changeListener);

		runReportModel = new MCRunReportModel(runAction, mtext);
		runReportModel.addListener(new MCRunReportModel.RunReportEventListener() {
			@Override
			public void handleEvent(MCRunReportModel.RunReportEvent event) {
				// Type 1 reruns the current view, as a preview or from cache for the result. Type
				// 2 runs recalculateorcached. Both mark the report unsaved and invalidate the
				// navigation state; other types are ignored.
				switch (event.getType()) {
					case 1:
						if (getCurrentRender() == reportPreviewRenderer) {
							runReport(DatasourceType.preview);
						} else {
							if (getCurrentRender() == reportResultRenderer) {
								runReport(DatasourceType.cached);
							}
						}
						setSaveNeeded(true);
						navigationModel.setPrintUptoDate(false);
						navigationModel.setCurrentItemChanged(true);
						break;
					case 2:
						runReport(DatasourceType.recalculateorcached);
						setSaveNeeded(true);
						navigationModel.setPrintUptoDate(false);
						navigationModel.setCurrentItemChanged(true);
						break;
					default:
						break;
				}
			}
		});
		// A preferences change reruns whatever view is current without changing the save state.
		preferencesListener = new MPreferences.PreferencesListener() {
			@Override
			public void valueChanged() {
				if (getCurrentRender() == reportPreviewRenderer) {
					runReport(DatasourceType.preview);
				} else {
					if (getCurrentRender() == reportResultRenderer) {
						runReport(DatasourceType.cached);
					}
				}
			}
		};
		getReports().getGlobalDataModel().getPreferences().addPreferencesListener(preferencesListener);
	}

	/**
	 * Name and icon come from the result renderer's action. The proxy starts disabled until
	 * updateRendererActions copies a renderer's state onto it.
	 */
	private Action createRendererAction(final Action reportResultAction, final Action reportPreviewAction) {
		final String name = (String)reportResultAction.getValue(Action.NAME);
		final Icon icon = (Icon)reportResultAction.getValue(Action.SMALL_ICON);
		AbstractAction abstractAction = new AbstractAction(name, icon) {
			@Override
			public void actionPerformed(final ActionEvent e) {
				WorkAroundJava17u25.workAroundJAva17u25EventQueueBug(e.getSource(), new Runnable() {
					@Override
					public void run() {
						if (getCurrentRender() == reportPreviewRenderer) {
							reportPreviewAction.actionPerformed(e);
						} else {
							reportResultAction.actionPerformed(e);
						}
					}
				});
			}
		};
		abstractAction.setEnabled(false);
		return abstractAction;
	}

	/**
	 * Mirrors the enabled state of the given renderer's actions onto the proxies, so toolbar
	 * buttons match the view shown.
	 */
	private void updateRendererActions(MReportRenderer reportRenderer) {
		firstPageAction.setEnabled(reportRenderer.getFirstPageAction().isEnabled());
		nextPageAction.setEnabled(reportRenderer.getNextPageAction().isEnabled());
		previousPageAction.setEnabled(reportRenderer.getPreviousPageAction().isEnabled());
		lastPageAction.setEnabled(reportRenderer.getLastPageAction().isEnabled());
		pageDotDotDotAction.setEnabled(reportRenderer.getPageDotDotDotAction().isEnabled());
		zoomToActualSizeAction.setEnabled(reportRenderer.getZoomToActualSizeAction().isEnabled());
		zoomInAction.setEnabled(reportRenderer.getZoomInAction().isEnabled());
		zoomOutAction.setEnabled(reportRenderer.getZoomOutAction().isEnabled());
		zoomDotDotDotAction.setEnabled(reportRenderer.getZoomDotDotDotAction().isEnabled());
	}

	/**
	 * The preview is current only when a column selector exists and the output tab is at index 0.
	 * For example, with no column selector the result renderer is current even at index 0.
	 */
	private MReportRenderer getCurrentRender() {
		if ((columnSelectorModel == null) || (outputSelectionModel.getSelectedIndex() != 0)) {
			return reportResultRenderer;
		} else {
			return reportPreviewRenderer;
		}
	}

	/**
	 * Defaults to the platform's menu-shortcut modifier with neither shift nor alt.
	 */
	static void setShortCut(Action action, int keyCode) {
		setShortCut(action, keyCode, false, false, true);
	}

	static void setShortCut(Action action, int keyCode, boolean shift) {
		setShortCut(action, keyCode, shift, false, true);
	}

	/**
	 * Combines the requested modifier masks, so shift and menuShortcut with C gives shift plus the
	 * menu key.
	 */
	static void setShortCut(Action action, int keyCode, boolean shift, boolean alt, boolean menuShortcut) {
		setShortCut(action, KeyStroke.getKeyStroke(
				keyCode,
				(shift ? InputEvent.SHIFT_MASK : 0) |
						(alt ? InputEvent.ALT_MASK : 0) |
						(menuShortcut ? MJGuiUtils.getMenuShortcutKeyMaskForApplicationOrApplet() : 0)));
	}

	/**
	 * Sets the accelerator and rebuilds the tooltip from the action name and keystroke, replacing
	 * any earlier tooltip.
	 */
	static void setShortCut(Action action, KeyStroke ks) {
		final String name = (String)action.getValue(Action.NAME);
		action.putValue(Action.ACCELERATOR_KEY, ks);
		action.putValue(Action.SHORT_DESCRIPTION, MJGuiUtils.getToolTipText(name, ks));
	}

	/**
	 * Copies the top-level parts by reference and then replaces each selection that exists with
	 * the current UI state, so a drill spec can later restore exactly what was shown. Returns null
	 * before any response has been accepted.
	 */
	private GetinforesponseType cloneGetInfoType() {
		if (getInfoResponse != null) {
			final GetinforesponseType get = new GetinforesponseType();
			// copy all fields, then replace the selections with the current state
			get.setAccess(getInfoResponse.getAccess());
			get.setDebug(getInfoResponse.getDebug());
			get.setDefinitions(getInfoResponse.getDefinitions());
			get.setExportselection(getInfoResponse.getExportselection());
			get.setHelp(getInfoResponse.getHelp());
			get.setPrintselection(getInfoResponse.getPrintselection());
			get.setProperties(getInfoResponse.getProperties());
			get.setProtocolversion(getInfoResponse.getProtocolversion());
			get.setReport(getInfoResponse.getReport());
			get.setRunselection(getInfoResponse.getRunselection());

			if (getInfoResponse.getColumnselection() != null) {
				final ColumnselectionType colSel = new ColumnselectionType();
				get.setColumnselection(colSel);
				colSel.setData(MCColumnSelector.getData(columnSelectorModel));
				colSel.setSetup(getInfoResponse.getColumnselection().getSetup());
			}
			if (getInfoResponse.getRowselection() != null) {
				final RowselectionType rowSel = new RowselectionType();
				get.setRowselection(rowSel);
				rowSel.setData(MCCriterionSelector.getData(criterionSelectorModel));
				rowSel.setSetup(getInfoResponse.getRowselection().getSetup());
			}
			if (getInfoResponse.getLayoutselection() != null) {
				final LayoutselectionType layoutSel = new LayoutselectionType();
				get.setLayoutselection(layoutSel);
				layoutSel.setData(runReportModel.getLayoutSelection());
				layoutSel.setSetup(getInfoResponse.getLayoutselection().getSetup());
			}
			if (getInfoResponse.getShowbyselection() != null) {
				final ShowbyselectionType showbySel = new ShowbyselectionType();
				get.setShowbyselection(showbySel);
				showbySel.setData(runReportModel.getShowBySelection());
				showbySel.setSetup(getInfoResponse.getShowbyselection().getSetup());
			}
			// Overrides the print selection copied above with one holding the current paper ids
			// and the original setup.
			if (getInfoResponse.getPrintselection() != null) {
				final PrintselectionType printSel = new PrintselectionType();
				get.setPrintselection(printSel);
				printSel.setData(new PrintselectiondataType(paperFormatId, paperOrientationId));
				printSel.setSetup(getInfoResponse.getPrintselection().getSetup());
			}
			return get;
		} else {
			return null;
		}
	}

	/**
	 * Unknown fields take priority: they are listed in a table, and unsupported features are
	 * reported only when no fields are unknown, one error per feature. In every case the progress
	 * bar stops and the open is marked as failed, which disables run and export.
	 */
	private void handleOpenFailed(MCCannotSetGetInfoResponse exception) {
		if (exception != null) {

			if (alertHandler != null) {
				Set<String> unknownFieldDefinitions = exception.getUnknownFieldDefinitions();
				if (!unknownFieldDefinitions.isEmpty()) {
					MJOpenFailedMessage message = new MJOpenFailedMessage();

					final int size = unknownFieldDefinitions.size();
					final List<String> list = new ArrayList<String>(size);
					StringBuilder sb = new StringBuilder();
					int i = 1;
					for (String fieldId : unknownFieldDefinitions) {
						if (fieldId != null) {
							list.add(fieldId);
							if (sb.length() > 0) {
								if (i == size) {
									sb.append(" & ");
								} else {
									sb.append(", ");
								}
							}
							sb.append(fieldId);
							i++;
						}
					}

					final MJUnknownFieldsTable unknownFieldsTable = message.getUnknownFieldsTable();
					if (unknownFieldsTable != null) {
						unknownFieldsTable.setUnknownFields(list);
					}

					if (size > 1) {
						alertHandler.showError("", message, true);
					} else {
						alertHandler.showError("", message, true);
					}
				} else {
					final Set<MeUnsupportedFeatures> unsupportedFeatures = exception.getUnsupportedFeatures();
					if (!unsupportedFeatures.isEmpty()) {

						if (unsupportedFeatures.contains(MeUnsupportedFeatures.COLUMN_SORTORDER_NOT_SUPPORTED)) {
							alertHandler.showError(mtext.ColumnSortOrderNotSupported(), null, true);
						}
						if (unsupportedFeatures.contains(MeUnsupportedFeatures.ROW_RANGE_NOT_SUPPORTED)) {
							alertHandler.showError(mtext.RowRangeNotSupported(), null, true);
						}
						if (unsupportedFeatures.contains(MeUnsupportedFeatures.STREAMING_NOT_SUPPORTED)) {
							alertHandler.showError(mtext.StreamingNotSupported(), null, true);
						}
					}
				}
			}

			if (progressBar != null) {
				progressBar.stop();
			}

			setOpenFailed(true);
		}
	}

}
