/*
 * Builds canned response objects for the report web service types, one public factory per
 * operation: analyzer info, report lists, export, import, and reading or setting page setup. Each
 * call returns a newly built object graph, except that the shared protocolVersion and report
 * instances are reused by reference. The columnFields and projectManagerColumnGroupFields tables
 * drive the column selection, the row selection and the field definitions. A field's number is its
 * position in columnFields, and the project-manager fields continue that numbering after the last
 * column field, so the group elements and field definitions built from these tables agree.
 */
package com.zalralix.api.report;

import com.zalralix.ws.mswsr.AccessType;
import com.zalralix.ws.mswsr.BlameType;
import com.zalralix.ws.mswsr.ColumnselectionType;
import com.zalralix.ws.mswsr.ColumnselectiondataType;
import com.zalralix.ws.mswsr.ColumnselectiondatafieldType;
import com.zalralix.ws.mswsr.ColumnselectionsetupType;
import com.zalralix.ws.mswsr.DefinitionsType;
import com.zalralix.ws.mswsr.DynamicfieldgroupdefType;
import com.zalralix.ws.mswsr.EntrydefType;
import com.zalralix.ws.mswsr.EntrydeftypeType;
import com.zalralix.ws.mswsr.EntrygroupdefType;
import com.zalralix.ws.mswsr.ExportresponseType;
import com.zalralix.ws.mswsr.ExportselectionType;
import com.zalralix.ws.mswsr.FielddefType;
import com.zalralix.ws.mswsr.FielddefsType;
import com.zalralix.ws.mswsr.FieldgroupelementType;
import com.zalralix.ws.mswsr.FieldgroupelementtypeType;
import com.zalralix.ws.mswsr.FiledefType;
import com.zalralix.ws.mswsr.FunctiondefType;
import com.zalralix.ws.mswsr.FunctiongroupdefType;
import com.zalralix.ws.mswsr.FunctiongroupdefsType;
import com.zalralix.ws.mswsr.GetinforesponseType;
import com.zalralix.ws.mswsr.GetlistresponseType;
import com.zalralix.ws.mswsr.GetpagesetupresponseType;
import com.zalralix.ws.mswsr.HandlingType;
import com.zalralix.ws.mswsr.HelpType;
import com.zalralix.ws.mswsr.ImportresponseType;
import com.zalralix.ws.mswsr.LayoutselectionType;
import com.zalralix.ws.mswsr.PaperformatdefType;
import com.zalralix.ws.mswsr.PaperorientationdefType;
import com.zalralix.ws.mswsr.PrintselectionType;
import com.zalralix.ws.mswsr.PrintselectiondataType;
import com.zalralix.ws.mswsr.PrintselectionsetupType;
import com.zalralix.ws.mswsr.PropertiesType;
import com.zalralix.ws.mswsr.ProtocolversionType;
import com.zalralix.ws.mswsr.ReportType;
import com.zalralix.ws.mswsr.ReportgroupelementType;
import com.zalralix.ws.mswsr.ReportgroupelementstartType;
import com.zalralix.ws.mswsr.ReportgroupelementtypeType;
import com.zalralix.ws.mswsr.RowselectionType;
import com.zalralix.ws.mswsr.RowselectiondataType;
import com.zalralix.ws.mswsr.RowselectionsetupType;
import com.zalralix.ws.mswsr.RunselectionType;
import com.zalralix.ws.mswsr.RunselectionsetupType;
import com.zalralix.ws.mswsr.SetpagesetupresponseType;
import com.zalralix.ws.mswsr.ShowbyselectionType;
import com.zalralix.ws.mswsr.UsertimestampType;
import com.zalralix.ws.mswsr.ValuetypeType;

import org.apache.axis.types.NonNegativeInteger;

/**
 * Has only static members; callers use the public create methods directly and never need an
 * instance.
 */
public class TestData {
	/**
	 * One instance is placed into several responses, so changing it through any one response
	 * changes it in all of them.
	 */
	private static ProtocolversionType protocolVersion = new ProtocolversionType(1, 0);
	private static ReportType report = new ReportType("", "", "");

	/**
	 * Fills the protocol version, report, access, help, properties, column, row and run selections
	 * and the definitions; show-by, layout, export and print selections are passed as null.
	 */
	public static GetinforesponseType createAnalyzerGetInfoTestData() {
		GetinforesponseType rc = null;

		// The sections are built in argument order, and each helper call makes new objects, so the
		// column and row selections get separate group element arrays.
		rc = new GetinforesponseType(protocolVersion, report, new AccessType(Boolean.TRUE), createHelp(),
				createProperties(), createColumnSelection(), createRowSelection(), createShowBySelection(),
				createLayoutSelection(), createExportSelection(), createRunSelection(), createPrintSelection(),
				createDefinitions(), "Debug string", false);

		return rc;
	}

	private static HelpType createHelp() {
		return new HelpType();
	}

	/**
	 * The blame entry has fixed author, organization and version text; the three timestamps are
	 * created empty.
	 */
	private static PropertiesType createProperties() {
		BlameType blame = new BlameType("Author", "Organization", true, true, "stampversion");
		HandlingType handling = new HandlingType();
		UsertimestampType create = new UsertimestampType();
		UsertimestampType update = new UsertimestampType();
		UsertimestampType run = new UsertimestampType();
		return new PropertiesType(blame, handling, create, update, run);
	}

	/**
	 * Function groups are attached before the field definitions; every field definition refers to
	 * function group 0, the only one createFunctionDefinitions creates.
	 */
	private static DefinitionsType createDefinitions() {
		DefinitionsType rc = new DefinitionsType();
		rc.setFunctiongroupdefs(createFunctionDefinitions());
		rc.setFielddefs(createFieldDefs());
		return rc;
	}

	/**
	 * Position in this array is the field index used everywhere else in the class, so inserting or
	 * removing an entry shifts the index of every later field. Entries equal to "divider" become
	 * separator elements rather than fields.
	 */
	private static String columnFields[] = new String[] { "Sagsnr.", "Sagsnavn", "Sagsgruppe", "Status",
		"Konverteret af", "Konverteringsdato", "divider", "Kundenr.", "Kundenavn", "Kundegruppe", "Betalingskundenr.",
		"divider", "Valuta", "Basisvaluta", "divider", "Land", "Sprog", "Koncern", "Segment", "Omr\u00ef\u00bf\u00bdde", "divider",
		"Opr.dato", "Opr.md.", "Opr.kvt.", "Opr.\u00ef\u00bf\u00bdr", "Startdato", "Startmd.", "Startkvt.", "Start\u00ef\u00bf\u00bdr", "Forv. afsl.",
		"Forv. afsl.md.", "Forv. afsl.kvt.", "Forv. afsl.\u00ef\u00bf\u00bdr", "Fakt. afsl.", "Fakt. afsl.md.", "Fakt. afsl.kvt.",
		"Fakt. afsl.\u00ef\u00bf\u00bdr", "divider", "Afdeling", "S\u00ef\u00bf\u00bdlgernr.", "S\u00ef\u00bf\u00bdlger", "Ansvarlig", "Projektledernr.",
		"Projektledernavn", "divider", "\u00ef\u00bf\u00bdverste sagsnr.", "Hovedsagsnr.", "Hovedsagsnavn", "Antal undersager", "divider",
		"Aktuel budgettype", "Afsluttet", "Slutfakt.", "divider", "Indt\u00ef\u00bf\u00bdgtsf\u00ef\u00bf\u00bdrt", "Indt\u00ef\u00bf\u00bdgtsf\u00ef\u00bf\u00bdringsdato",
		"Indt\u00ef\u00bf\u00bdgtsf\u00ef\u00bf\u00bdr pr. FGG", "Procent indt\u00ef\u00bf\u00bdgtsf\u00ef\u00bf\u00bdrt", "divider", "Tekst 1{Sagstekst}", "Tekst 2{Sagstekst}",
		"Tekst 3{Sagstekst}", "Tekst 4{Sagstekst}", "Tekst 5{Sagstekst}", "Tekst 6{Sagstekst}", "Tekst 7{Sagstekst}",
		"Tekst 8{Sagstekst}", "Tekst 9{Sagstekst}", "Tekst 10{Sagstekst}", "Tekst 11{Sagstekst}", "Tekst 12{Sagstekst}",
		"Tekst 13{Sagstekst}", "Tekst 14{Sagstekst}", "Tekst 15{Sagstekst}", "Tekst 16{Sagstekst}", "Tekst 17{Sagstekst}",
		"Tekst 18{Sagstekst}", "Tekst 19{Sagstekst}", "Tekst 20{Sagstekst}", "divider", "Dato 1", "Dato 2", "Dato 3",
		"Dato 4", "Dato 5", "divider", "Popup 1{Sagspopup}", "Popup 2{Sagspopup}", "Popup 3{Sagspopup}",
		"Popup 4{Sagspopup}", "Popup 5{Sagspopup}", "divider", "Medarbejder 1", "Medarbejder 2", "Medarbejder 3",
		"Medarbejder 4", "Medarbejder 5", "Medarbejder 6", "Medarbejder 7", "Medarbejder 8", "Medarbejder 9",
		"Medarbejder 10", "divider", "Firmanr.", "Firmanavn", "Opgaveliste", "divider", "Sted", "B\u00ef\u00bf\u00bdrer", "Projekt",
		"Form\u00ef\u00bf\u00bdl", "Spec. 1", "Spec. 2", "Spec. 3", "Lokal spec. 1", "Lokal spec. 1 liste", "Lokal spec. 2",
		"Lokal spec. 2 liste", "Lokal spec. 3", "Lokal spec. 3 liste", "Ramme antal timer", "Ramme KP", "Ramme SP", "TP",
		"Ramme KPB", "Ramme SPV", "TPV", "divider", "Aconto netto", "Aconto moms", "Aconto netto, basis",
		"Aconto moms, basis", "divider", "Indt\u00ef\u00bf\u00bdgtsf\u00ef\u00bf\u00bdrt bel\u00ef\u00bf\u00bdb", "Indt\u00ef\u00bf\u00bdgtsf\u00ef\u00bf\u00bdrt, basis",
		"Indt\u00ef\u00bf\u00bdgtsf\u00ef\u00bf\u00bdrt, valuta"
	};

	/**
	 * These fields get indices columnFields.length through columnFields.length + 12, in this
	 * order, both in the "Projekt leder" group and in the field definitions.
	 */
	private static String projectManagerColumnGroupFields[] = new String[] {
		"Medarbejdernummer", "Navn1", "Navn2", "Navn3", "Navn4", "Navn5", "Telefon",
		"CPRNummer", "Land", "Sp\u00ef\u00bf\u00bdrret", "OverordnetMedarbejder", "Kostpris", "Salgspris"
	};

	/**
	 * Indices into columnFields; each must be less than columnFields.length, or
	 * createColumnSelection throws ArrayIndexOutOfBoundsException.
	 */
	private static int columnSelectedFields[] = new int[] { 0, 1, 2, 3, 129, 130, 131 };

	/**
	 * Pairs a setup that lists every available field with data holding only the columns named by
	 * columnSelectedFields, in that order.
	 */
	private static ColumnselectionType createColumnSelection() {
		FieldgroupelementType groupElements[] = createGroupElements();
		ColumnselectionsetupType setup = new ColumnselectionsetupType(groupElements);

		// One data field per selected index: with the seven indices here, fields holds seven
		// entries, the first four being columnFields[0] to columnFields[3].
		ColumnselectiondatafieldType fields[] = new ColumnselectiondatafieldType[columnSelectedFields.length];
		for (int i = 0; i < columnSelectedFields.length; ++i) {
			// The empty-string concatenation only yields a String; the column is identified by its
			// label text, not by its index.
			fields[i] = new ColumnselectiondatafieldType(null, ""
					+ columnFields[columnSelectedFields[i]], false);
		}
		// Positions 1 and 2 refer to the second and third selected columns, which with the current
		// table are columnFields[1] and columnFields[2]; those two columns get subtotals.
		fields[1].setSubtotal(true);
		fields[2].setSubtotal(true);

		// Passes null for the second argument and false for the third.
		ColumnselectiondataType data = new ColumnselectiondataType(fields, null, false);

		return new ColumnselectionType(setup, data);
	}

	/**
	 * Returns one element per columnFields entry at the same position, plus a final group element
	 * that holds the project-manager fields.
	 */
	private static FieldgroupelementType[] createGroupElements() {
		// The extra slot at the end is for the project-manager group, so the result has
		// columnFields.length + 1 entries.
		FieldgroupelementType groupElements[] = new FieldgroupelementType[columnFields.length + 1];
		for (int i = 0; i < columnFields.length; ++i) {
			// Matching is exact and case-sensitive, so only entries spelled exactly "divider"
			// become separators; each separator still consumes its index.
			if (columnFields[i].equals("divider")) {
				groupElements[i] = createSeperatorGroupElement(new Integer(i));
			} else {
				groupElements[i] = createGroupElement(new Integer(i));
			}
		}

		// Child elements are numbered after the column fields, matching the indices
		// createFieldDefs assigns to the same names.
		FieldgroupelementType projectManagerGroupElement[] = new FieldgroupelementType[projectManagerColumnGroupFields.length];
		for (int i = 0; i < projectManagerColumnGroupFields.length; ++i) {
			// For example, the first child, "Medarbejdernummer", gets index columnFields.length.
			projectManagerGroupElement[i] = createGroupElement(new Integer(i + columnFields.length));
		}
		// The group itself carries index -1, unlike the field and separator elements, which all
		// carry non-negative indices.
		groupElements[groupElements.length - 1] = new FieldgroupelementType(projectManagerGroupElement,
				FieldgroupelementtypeType.group, "Projekt leder", "grouptitle", "grouptooltip", new Integer(-1));
		return groupElements;
	}

	/**
	 * A separator has no children and takes its own index.
	 */
	private static FieldgroupelementType createSeperatorGroupElement(Integer index) {
		return new FieldgroupelementType(new FieldgroupelementType[0], FieldgroupelementtypeType.seperator, "groupid",
				"grouptitle", "grouptooltip", index);
	}

	/**
	 * Every field element shares the same placeholder id, title and tooltip; only its index tells
	 * fields apart.
	 */
	private static FieldgroupelementType createGroupElement(Integer index) {
		return new FieldgroupelementType(new FieldgroupelementType[0], FieldgroupelementtypeType.field, "groupid",
				"grouptitle", "grouptooltip", index);
	}

	/**
	 * Builds the single comparison group; each function has a name, an operator symbol, a count
	 * and a false flag.
	 */
	private static FunctiongroupdefType createFunctionGroupId() {
		FunctiondefType functions[] = new FunctiondefType[7];
		functions[0] = new FunctiondefType("equal", "=", new NonNegativeInteger("1"), false);
		functions[1] = new FunctiondefType("not equal", "<>", new NonNegativeInteger("1"), false);
		functions[2] = new FunctiondefType("greater than", ">", new NonNegativeInteger("1"), false);
		functions[3] = new FunctiondefType("greater than equal", ">=", new NonNegativeInteger("1"), false);
		functions[4] = new FunctiondefType("less than", "<", new NonNegativeInteger("1"), false);
		functions[5] = new FunctiondefType("less than equal", "<=", new NonNegativeInteger("1"), false);
		// Only "between" has a count of 2; all six other functions use 1.
		functions[6] = new FunctiondefType("Between", "between", new NonNegativeInteger("2"), false);
		// The second argument is 0.
		return new FunctiongroupdefType(functions, 0);
	}

	/**
	 * Defines three entry groups of preset fields and one dynamic field group that offers every
	 * field; the data part is left empty.
	 */
	private static RowselectionType createRowSelection() {
		// A fresh group element array, separate from the one in the column selection, so changing
		// one does not affect the other.
		FieldgroupelementType[] groupElements = createGroupElements();
		DynamicfieldgroupdefType dynamicFieldGroups[] = new DynamicfieldgroupdefType[1];
		dynamicFieldGroups[0] = new DynamicfieldgroupdefType(groupElements, 0);
		EntrygroupdefType entryGroups[] = new EntrygroupdefType[3];
		EntrydefType entries[] = new EntrydefType[2];
		// Field entries 0 and 1 are the first two columnFields entries; field entries pass -1 as
		// their third argument.
		entries[0] = new EntrydefType(EntrydeftypeType.field, new Integer("0"), new Integer("-1"));
		entries[1] = new EntrydefType(EntrydeftypeType.field, new Integer("1"), new Integer("-1"));
		entryGroups[0] = new EntrygroupdefType(entries, "entrygroupid1", "Sagsinformation", true);

		entries = new EntrydefType[2];
		entries[0] = new EntrydefType(EntrydeftypeType.field, new Integer("7"), new Integer("-1"));
		entries[1] = new EntrydefType(EntrydeftypeType.field, new Integer("8"), new Integer("-1"));
		entryGroups[1] = new EntrygroupdefType(entries, "entrygroupid2", "Kundeinformation", true);

		entries = new EntrydefType[1];
		// The only dynamicfield entry passes 0 as its third argument; dynamicFieldGroups holds one
		// group, at position 0.
		entries[0] = new EntrydefType(EntrydeftypeType.dynamicfield, new Integer("9"), new Integer("0"));
		entryGroups[2] = new EntrygroupdefType(entries, "entrygroupid3", "Generelt", true);

		// Groups appear in array order: entrygroupid1, entrygroupid2, entrygroupid3.
		RowselectionsetupType setup = new RowselectionsetupType(dynamicFieldGroups, entryGroups);

		RowselectiondataType data = new RowselectiondataType();
		return new RowselectionType(setup, data);
	}

	/**
	 * Wraps the single comparison group, so function group index 0 is the only valid one.
	 */
	private static FunctiongroupdefsType createFunctionDefinitions() {
		FunctiongroupdefType functionGroupDefs[] = new FunctiongroupdefType[1];
		functionGroupDefs[0] = createFunctionGroupId();
		return new FunctiongroupdefsType(functionGroupDefs);
	}

	private static ShowbyselectionType createShowBySelection() {
		return null;
	}

	private static LayoutselectionType createLayoutSelection() {
		return null;
	}

	private static ExportselectionType createExportSelection() {
		return null;
	}

	/**
	 * The run selection asks for text/html output.
	 */
	private static RunselectionType createRunSelection() {
		RunselectionsetupType setup = new RunselectionsetupType("text/html");
		return new RunselectionType(setup);
	}

	private static PrintselectionType createPrintSelection() {
		return null;
	}

	/**
	 * Produces one definition per field across both tables, numbered 0 to count - 1, so the
	 * numbering matches the group elements.
	 */
	private static FielddefsType createFieldDefs() {
		// Column fields come first and project-manager fields after them, the same order
		// createGroupElements uses.
		int count = columnFields.length + projectManagerColumnGroupFields.length;
		FielddefType fieldDefs[] = new FielddefType[count];
		for (int index = 0; index < count; ++index) {
			ValuetypeType type;
			// Value type is "value" for the last 16 column fields and the last two project-manager
			// fields ("Kostpris" and "Salgspris"); all other fields are "key". For example, index
			// columnFields.length - 17 is key, and index columnFields.length is key because it is
			// neither below columnFields.length nor among the last two.
			if (index >= columnFields.length - 16 && (index < columnFields.length
					|| index >= columnFields.length + projectManagerColumnGroupFields.length - 2)) {
				type = ValuetypeType.value;
			} else {
				type = ValuetypeType.key;
			}
			String columnField;
			// Indices at or past columnFields.length are mapped back into the project-manager
			// table by subtracting columnFields.length.
			if (index < columnFields.length) {
				columnField = columnFields[index];
			} else {
				columnField = projectManagerColumnGroupFields[index - columnFields.length];
			}
			FielddefType fieldDef = new FielddefType();
			fieldDef.setFieldindex(index);
			fieldDef.setQualifiedfieldid(columnField);
			fieldDef.setType("type");
			fieldDef.setTitle(columnField);
			fieldDef.setDescription("tooltip");
			fieldDef.setValueType(type);
			fieldDef.setMandatory(true);
			// Every field points at function group 0, the comparison group.
			fieldDef.setFunctiongroupindex(new Integer(0));
			// The search index is -1 for every field.
			fieldDef.setSearchindex(new Integer(-1));

			fieldDefs[index] = fieldDef;
		}
		return new FielddefsType(fieldDefs);
	}

	/**
	 * Each call builds a new list, with the template, my, related and last-used sections in that
	 * order.
	 */
	public static GetlistresponseType createGetListTestData() {
		return new GetlistresponseType(protocolVersion, report, createTemplateReports(), createMyReports(),
				createRelatedReports(), createLastUsedReports(), "Debug string");
	}

	/**
	 * Four plain report entries, numbered 1 to 4 in their titles.
	 */
	private static ReportgroupelementstartType createLastUsedReports() {
		ReportgroupelementstartType rc = new ReportgroupelementstartType();
		ReportgroupelementType[] reports = new ReportgroupelementType[4];
		for (int i = 0; i < reports.length; ++i) {
			reports[i] = createReportElement("Last used report no. " + (i + 1));
		}
		rc.setReportgroupelement(reports);
		return rc;
	}

	/**
	 * The first loop writes indices 0 to 3, and the second writes indices 3 to 5. The result is
	 * three reports, "Report no. 1" to "Report no. 3", followed by three folders, "Group no4" to
	 * "Group no6", each holding one sub report with the same number.
	 */
	public static ReportgroupelementstartType createMyReports() {
		ReportgroupelementstartType rc = new ReportgroupelementstartType();
		ReportgroupelementType[] reports = new ReportgroupelementType[6];
		for (int i = 0; i < reports.length - 2; ++i) {
			reports[i] = createReportElement("Report no. " + (i + 1));
		}

		// Starts at reports.length - 3, so index 3 is written again here, as a folder.
		for (int i = reports.length - 3; i < reports.length; ++i) {
			reports[i] = createReportGroupElement("Group no" + (i + 1));
			reports[i].setReportgroupelement(new ReportgroupelementType[] { createReportElement("Sub report no. "
				+ (i + 1)) });
		}
		rc.setReportgroupelement(reports);
		return rc;
	}

	private static ReportgroupelementstartType createRelatedReports() {
		ReportgroupelementstartType rc = new ReportgroupelementstartType();
		ReportgroupelementType[] reports = new ReportgroupelementType[4];
		for (int i = 0; i < reports.length; ++i) {
			reports[i] = createReportElement("Related report no. " + (i + 1));
		}
		rc.setReportgroupelement(reports);
		return rc;
	}

	/**
	 * Four folders with fixed names, each given four report children.
	 */
	private static ReportgroupelementstartType createTemplateReports() {

		ReportgroupelementstartType rc = new ReportgroupelementstartType();

		ReportgroupelementType[] reports = new ReportgroupelementType[4];
		reports[0] = createReportGroupElement("Bank");
		reports[1] = createReportGroupElement("Finance");
		reports[2] = createReportGroupElement("Job Cost");
		reports[3] = createReportGroupElement("Sales orders");
		for (int i = 0; i < reports.length; ++i) {
			ReportgroupelementType[] elements = new ReportgroupelementType[4];
			for (int j = 0; j < elements.length; ++j) {
				// Each child title is the text MReportUtil.getTitle returns for its folder,
				// followed by a 1-based number, so the folder title has to be set before this loop
				// runs.
				elements[j] = createReportElement(MReportUtil.getTitle(reports[i]) + " " + (j + 1));
			}
			reports[i].setReportgroupelement(elements);
		}

		rc.setReportgroupelement(reports);
		return rc;
	}

	/**
	 * A leaf report entry with no children; every such entry carries the same session id, report
	 * id and template id, so only the title tells them apart.
	 */
	public static ReportgroupelementType createReportElement(final String title) {

		return new ReportgroupelementType(new ReportgroupelementType[0],
				new ReportType("sessionId", "reportId", "odl::jobcost::JobU"), null, ReportgroupelementtypeType.report,
				title, "Open " + title);
	}

	/**
	 * Like createReportElement, but typed as a folder with placeholder template text; callers
	 * replace its empty child array with setReportgroupelement.
	 */
	public static ReportgroupelementType createReportGroupElement(final String title) {

		return new ReportgroupelementType(new ReportgroupelementType[0],
				new ReportType("sessionId", "reportId", "templateId"), null, ReportgroupelementtypeType.folder, title,
				"Open group " + title);
	}

	/**
	 * Sets debug text, the shared protocol version and a file definition holding five fixed bytes.
	 */
	public static ExportresponseType createExportResponse() {
		ExportresponseType rc = new ExportresponseType();
		rc.setDebug("This is a debug text");
		rc.setProtocolversion(protocolVersion);

		FiledefType filedef = new FiledefType();
		filedef.setFiledata(new byte[] { 1, 2, 3, 4, 5 });
		rc.setXrofile(filedef);

		return rc;

	}

	/**
	 * Returns one report entry whose report object has only its template id set, the same template
	 * id createReportElement uses.
	 */
	public static ImportresponseType createImportResponse() {
		ImportresponseType rc = new ImportresponseType();
		rc.setDebug("This is a debug text");
		rc.setProtocolversion(protocolVersion);

		ReportgroupelementType reportgroupelement = new ReportgroupelementType();
		reportgroupelement.setElementtype(ReportgroupelementtypeType.report);
		reportgroupelement.setTitle("Imported report");
		ReportType reportType = new ReportType();
		reportType.setTemplateid("odl::jobcost::JobU");
		reportgroupelement.setReport(reportType);
		rc.setReportgroupelement(reportgroupelement);
		return rc;
	}

	/**
	 * Offers two paper formats and two orientations, and preselects A4 in portrait.
	 */
	public static GetpagesetupresponseType createGetPageSetupData() {
		PaperformatdefType paperFormatA4 = new PaperformatdefType("A4", "A4 format");
		PaperformatdefType paperFormatA5 = new PaperformatdefType("A5", "A5 format");

		PaperorientationdefType paperOrientationLandscape = new PaperorientationdefType("l", "landscape");
		PaperorientationdefType paperOrientationPortrait = new PaperorientationdefType("p", "portrait");

		PrintselectionsetupType printselectionsetup = new PrintselectionsetupType();
		printselectionsetup.setPageformatdef(new PaperformatdefType[] { paperFormatA4, paperFormatA5 });
		printselectionsetup
				.setPageorientationdef(new PaperorientationdefType[] { paperOrientationLandscape, paperOrientationPortrait });

		PrintselectiondataType printselectiondata = new PrintselectiondataType();
		// The selected ids "A4" and "p" are ids of entries in the setup lists above, so they have
		// to change together with those entries.
		printselectiondata.setPaperformatid("A4");
		printselectiondata.setPaperorientationid("p");

		PrintselectionType printselection = new PrintselectionType();
		printselection.setSetup(printselectionsetup);
		printselection.setData(printselectiondata);

		GetpagesetupresponseType rc = new GetpagesetupresponseType();
		rc.setPrintselection(printselection);

		return rc;
	}

	/**
	 * Only the debug text is set on this response.
	 */
	public static SetpagesetupresponseType createSetPageSetupResponse() {

		SetpagesetupresponseType rc = new SetpagesetupresponseType();
		rc.setDebug("debug string");

		return rc;
	}

}
