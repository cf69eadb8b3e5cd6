// Stand-in for the zalralix ERP server (not part of this project): the report web service of the Swing client (SOAP over cmd=executeroe).
package com.zalralix.standin;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.util.McKey;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers the report web service: the client hands over the whole HTTP request its SOAP library wrote and reads an
 * HTTP response back. The report list offers one report template per table of the application ("A__::UA::TABLE");
 * getinfo describes a template (its fields from the table's container, the criteria functions, the page setup), run
 * lists the table's rows matching the criteria in the columns asked for, as text pages ("\f" between pages, key
 * values as links to the dialog) or, for printing, as a PDF, on the paper of the run's print selection or else the page
 * setup, which is kept per service. A user's reports
 * ("U__::USER::N") are saved (save as: in the folders and under the title given; save: a saved report's selection data)
 * in memory, listed as the user's reports, exported as their XML file (xro) and imported from it. Other operations get
 * a SOAP fault.
 * The last used reports are those the user opened or ran, the latest first; an export as text gets the links as their text.
 */
final class McStandInReportService {

	private static final String NAMESPACE = "http://zalralix.com/ws/mswsr";

	private static final String PREFIX = "A__::UA::";
	private static final String SAVED = "U__::";
	/** Criteria functions: id, title, number of arguments. */
	private static final String[][] FUNCTIONS = {{"equal", "=", "1"}, {"notequal", "<>", "1"}, {"greater", ">", "1"}, {"greaterequal", ">=", "1"},
			{"less", "<", "1"}, {"lessequal", "<=", "1"}, {"between", "Between", "2"}, {"contains", "Contains", "1"}};
	/** Paper formats and orientations offered, id and title. */
	private static final String[][] FORMATS = {{"A4", "A4"}, {"Letter", "Letter"}};
	private static final String[][] ORIENTATIONS = {{"p", "Portrait"}, {"l", "Landscape"}};
	/** The lines a page holds by orientation. */
	private static final Map<String, Integer> LINES = Map.of("p", 60, "l", 40);
	private static final int LAST_USED = 10;

	private final McStandInApplication application;
	/** Fills the supplement fields of a report's rows, as for the workspace client. */
	private final McStandInWorkspaces workspaces;
	private String paperFormat = "A4";
	private String orientation = "p";
	/** The saved reports of each user by id: "xro" elements (attributes table and title, "folder" elements, the selection data). */
	private final Map<String, Map<String, Element>> saved = new ConcurrentHashMap<>();
	private final AtomicInteger savedCount = new AtomicInteger();
	/** The reports each user ran, the latest first: id and list element. */
	private final Map<String, Deque<String[]>> lastUsed = new ConcurrentHashMap<>();

	McStandInReportService(final McStandInApplication application) {
		this.application = application;
		this.workspaces = new McStandInWorkspaces(application);
	}

	/** The HTTP response to an HTTP request carrying a SOAP envelope. */
	String answer(final String httpRequest, final String user) {
		final int body = httpRequest.indexOf("\r\n\r\n");
		final Element request;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			final Element envelope = factory.newDocumentBuilder()
					.parse(new ByteArrayInputStream(httpRequest.substring(body < 0 ? 0 : body + 4).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			request = first(first(envelope, "Body"), null);
		} catch(final Exception e) {
			return http(500, fault("Malformed SOAP request: " + e.getMessage()));
		}
		if(request != null && "getprotocolversion".equals(request.getLocalName())) {
			// the one operation without a request type: its element is named after it
			return http(200, response("getprotocolversion", "<protocolversion><main>1</main><sub>0</sub></protocolversion>"));
		}
		if(request == null || !request.getLocalName().endsWith("request")) {
			return http(500, fault("No SOAP request"));
		}
		final String operation = request.getLocalName().substring(0, request.getLocalName().length() - "request".length());
		final Element version = first(request, "protocolversion");
		final String protocol = "<protocolversion><main>" + text(version, "main", "1") + "</main><sub>" + text(version, "sub", "0") + "</sub></protocolversion>";
		switch(operation) {
			case "closesession":
				return http(200, response(operation, protocol));
			case "getlist":
				final Element options = first(request, "options");
				final StringBuilder lists = new StringBuilder(protocol);
				for(final String list : new String[] {"reporttemplates", "reports", "relatedreports", "lastusedreports"}) {
					if("true".equals(text(options, list, "false"))) {
						lists.append('<').append(list).append('>').append("reporttemplates".equals(list) ? templates() : "reports".equals(list) ? reports(user) : "lastusedreports".equals(list) ? lastUsed(user) : "")
								.append("</").append(list).append('>');
					}
				}
				return http(200, response(operation, lists.toString()));
			case "getpagesetup":
				return http(200, response(operation, protocol + "<printselection>" + pageSetup(null) + "</printselection>"));
			case "setpagesetup":
				final Element print = first(request, "printselectiondata");
				synchronized(this) {
					this.paperFormat = text(print, "paperformatid", this.paperFormat);
					this.orientation = LINES.containsKey(text(print, "paperorientationid", "")) ? text(print, "paperorientationid", "") : this.orientation;
				}
				return http(200, response(operation, protocol));
			case "save":
			case "export":
			case "getinfo":
			case "run":
				final Element report = first(request, "report");
				final Element xro = this.saved.getOrDefault(user, Map.of()).get(text(report, "reportid", ""));
				final String table = xro != null ? xro.getAttribute("table") : table(report);
				if(table == null) {
					return http(500, fault("No report " + text(report, "templateid", text(report, "reportid", ""))));
				}
				if("save".equals(operation)) {
					return save(request, user, xro, table, protocol);
				}
				if("export".equals(operation)) {
					return xro == null ? http(500, fault("A report template is not exported")) : http(200, response(operation, protocol
							+ "<xrofile><fileid>" + escape(text(report, "reportid", "")) + "</fileid><filetype>bin</filetype><filedata>"
							+ Base64.getEncoder().encodeToString(serialize(xro).getBytes(StandardCharsets.UTF_8)) + "</filedata></xrofile>"));
				}
				final String reportXml = "<report>" + (xro != null ? "<reportid>" + escape(text(report, "reportid", "")) + "</reportid>" : "<templateid>" + PREFIX
						+ table.toUpperCase(Locale.ROOT) + "</templateid>") + "<sessionid>" + escape(text(report, "sessionid", "")) + "</sessionid></report>";
				// opening a report uses it, as running it does
				used(user, xro != null ? text(report, "reportid", "") : PREFIX + table.toUpperCase(Locale.ROOT), xro != null ? xro.getAttribute("title") : title(table));
				if("getinfo".equals(operation)) {
					return http(200, response(operation, " hasStreamingSelection=\"false\"", protocol + reportXml + info(table, xro)));
				}
				return http(200, response(operation, protocol + reportXml + run(table, request, user, xro)));
			case "import":
				final Element file;
				try {
					file = parse(Base64.getDecoder().decode(text(first(request, "xrofile"), "filedata", "")));
				} catch(final Exception e) {
					return http(500, fault("No report file: " + e.getMessage()));
				}
				if(!"xro".equals(file.getTagName()) || !this.application.list("tables").contains(file.getAttribute("table"))) {
					return http(500, fault("No report file of this application"));
				}
				final String id = store(user, file, texts(request, "saveasfolder"), text(request, "reporttitle", file.getAttribute("title")));
				return http(200, response(operation, protocol + "<reportgroupelement><report><reportid>" + escape(id) + "</reportid></report><id>" + escape(id)
						+ "</id><elementtype>report</elementtype><title>" + escape(this.saved.get(user).get(id).getAttribute("title")) + "</title></reportgroupelement>"));
			default:
				return http(500, fault("The server stand-in does not offer the report operation " + operation));
		}
	}

	/** The table of a report or template id "A__::UA::TABLE"; null if it names none. */
	private String table(final Element report) {
		for(final String id : new String[] {text(report, "reportid", ""), text(report, "templateid", "")}) {
			if(id.startsWith(PREFIX) && this.application.list("tables").contains(id.substring(PREFIX.length()).toLowerCase(Locale.ROOT))) {
				return id.substring(PREFIX.length()).toLowerCase(Locale.ROOT);
			}
		}
		return null;
	}

	/** The named fields of the table's container in their order, with their titles (the name where there is none). */
	private static Map<String, String> fields(final String table) {
		final Map<String, String> fields = new LinkedHashMap<>();
		try {
			final Element container = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(McStandInApplication.bytes("containers/" + table + ".mdsl"))).getDocumentElement();
			final org.w3c.dom.NodeList list = container.getElementsByTagName("field");
			for(int i = 0; i < list.getLength(); i++) {
				final Element field = (Element)list.item(i);
				final String name = field.getAttribute("name");
				if(!name.isEmpty() && !fields.containsKey(name)) {
					final String title = field.getAttribute("title");
					fields.put(name, title.isEmpty() ? Character.toUpperCase(name.charAt(0)) + name.substring(1) : title);
				}
			}
		} catch(final Exception e) {
			throw new IllegalStateException("containers/" + table + ".mdsl", e);
		}
		return fields;
	}

	/** The paper formats and orientations, with the paper of the saved print selection or else the page setup's. */
	private synchronized String pageSetup(final Element saved) {
		final StringBuilder setup = new StringBuilder("<setup>");
		for(final String[] format : FORMATS) {
			setup.append("<pageformatdef><paperformatid>").append(format[0]).append("</paperformatid><title>").append(format[1]).append("</title></pageformatdef>");
		}
		for(final String[] orientation : ORIENTATIONS) {
			setup.append("<pageorientationdef><paperorientationtid>").append(orientation[0]).append("</paperorientationtid><title>").append(orientation[1])
					.append("</title></pageorientationdef>");
		}
		return setup.append("</setup><data><paperformatid>").append(escape(text(saved, "paperformatid", this.paperFormat))).append("</paperformatid><paperorientationid>")
				.append(escape(text(saved, "paperorientationid", this.orientation))).append("</paperorientationid></data>").toString();
	}

	/**
	 * Saves a report: "save as" a new report of the user (in the folders, under the title given), a plain save the selection
	 * data of a saved report.
	 */
	private String save(final Element request, final String user, final Element xro, final String table, final String protocol) {
		final Element options = first(request, "options");
		final Element report;
		final String id;
		if("true".equals(text(options, "saveas", "false"))) {
			report = newDocument().createElementNS(null, "xro");
			report.setAttribute("table", table);
			id = store(user, report, texts(options, "saveasfolder"), text(options, "reporttitle", title(table)));
		} else if(xro != null) {
			report = xro;
			id = text(first(request, "report"), "reportid", "");
		} else {
			return http(500, fault("A report template is saved with Save as"));
		}
		synchronized(report) {
			for(final String data : new String[] {"columnselectiondata", "rowselectiondata", "printselectiondata"}) {
				for(final Element old : children(report, data)) {
					report.removeChild(old);
				}
				if(first(request, data) != null) {
					report.appendChild(report.getOwnerDocument().importNode(first(request, data), true));
				}
			}
		}
		return http(200, response("save", protocol + "<report><reportid>" + escape(id) + "</reportid></report>"));
	}

	/** Stores a report of the user under a new id, in the folders and under the title given, in place of one of that title there. */
	private String store(final String user, final Element report, final List<String> folders, final String title) {
		final String id = SAVED + user + "::" + this.savedCount.incrementAndGet();
		report.setAttribute("title", title);
		for(final Element old : children(report, "folder")) {
			report.removeChild(old);
		}
		final Node data = report.getFirstChild();
		for(final String folder : folders) {
			report.insertBefore(report.getOwnerDocument().createElementNS(null, "folder"), data).setTextContent(folder);
		}
		final Map<String, Element> reports = this.saved.computeIfAbsent(user, u -> Collections.synchronizedMap(new LinkedHashMap<>()));
		synchronized(reports) {
			// a report of the same title in the same folder is replaced
			reports.values().removeIf(other -> other.getAttribute("title").equals(title) && texts(other, "folder").equals(folders));
			reports.put(id, report);
		}
		return id;
	}

	/** The saved reports of the user in their folders. */
	private String reports(final String user) {
		final Map<String, Object> tree = new LinkedHashMap<>();
		this.saved.getOrDefault(user, Map.of()).forEach((id, report) -> {
			Map<String, Object> folder = tree;
			for(final Element name : children(report, "folder")) {
				@SuppressWarnings("unchecked")
				final Map<String, Object> sub = (Map<String, Object>)folder.computeIfAbsent("\u0000" + name.getTextContent(), n -> new LinkedHashMap<String, Object>());
				folder = sub;
			}
			folder.put(id, report.getAttribute("title"));
		});
		return groupElements(tree);
	}

	/** Remembers a report the user ran, first in the user's last used reports. */
	private void used(final String user, final String id, final String title) {
		final Deque<String[]> reports = this.lastUsed.computeIfAbsent(user, u -> new LinkedList<>());
		final String element = "<reportgroupelement><report><" + (id.startsWith(PREFIX) ? "templateid>" : "reportid>") + escape(id) + "</"
				+ (id.startsWith(PREFIX) ? "templateid>" : "reportid>") + "</report><id>" + escape(id) + "</id><elementtype>report</elementtype><title>" + escape(title)
				+ "</title></reportgroupelement>";
		synchronized(reports) {
			reports.removeIf(r -> r[0].equals(id));
			reports.addFirst(new String[] {id, element});
			while(reports.size() > LAST_USED) {
				reports.removeLast();
			}
		}
	}

	private String lastUsed(final String user) {
		final Deque<String[]> reports = this.lastUsed.getOrDefault(user, new LinkedList<>());
		final StringBuilder elements = new StringBuilder();
		synchronized(reports) {
			reports.forEach(r -> elements.append(r[1]));
		}
		return elements.toString();
	}

	private static String groupElements(final Map<String, Object> folder) {
		final StringBuilder elements = new StringBuilder();
		folder.forEach((key, value) -> {
			if(key.startsWith("\u0000")) {
				@SuppressWarnings("unchecked")
				final Map<String, Object> sub = (Map<String, Object>)value;
				elements.append("<reportgroupelement>").append(groupElements(sub)).append("<id>").append(escape(key.substring(1)))
						.append("</id><elementtype>folder</elementtype><title>").append(escape(key.substring(1))).append("</title></reportgroupelement>");
			} else {
				elements.append("<reportgroupelement><report><reportid>").append(escape(key)).append("</reportid></report><id>").append(escape(key))
						.append("</id><elementtype>report</elementtype><title>").append(escape((String)value)).append("</title></reportgroupelement>");
			}
		});
		return elements.toString();
	}

	/** The description of a template or a saved report: every field a column and a criterion (a saved report: its selection data), the criteria functions, text output. */
	private String info(final String table, final Element xro) {
		final Map<String, String> fields = fields(table);
		final StringBuilder columns = new StringBuilder("<columnselection><setup>");
		final StringBuilder data = new StringBuilder("<data hasSortOrderSelection=\"false\">");
		final StringBuilder entries = new StringBuilder();
		final StringBuilder defs = new StringBuilder("<definitions><fielddefs>");
		int index = 0;
		for(final Map.Entry<String, String> field : fields.entrySet()) {
			final String name = escape(field.getKey());
			final String title = escape(field.getValue());
			columns.append("<fieldgroupelement><elementtype>field</elementtype><id>").append(name).append("</id><title>").append(title).append("</title><tooltip>")
					.append(title).append("</tooltip><fieldindex>").append(index).append("</fieldindex></fieldgroupelement>");
			data.append("<field><qualifiedfieldid>").append(name).append("</qualifiedfieldid><subtotal>false</subtotal></field>");
			entries.append("<entrydef><entrydeftype>field</entrydeftype><fieldindex>").append(index).append("</fieldindex><dynamicfieldgroupindex>-1</dynamicfieldgroupindex></entrydef>");
			defs.append("<fielddef><qualifiedfieldid>").append(name).append("</qualifiedfieldid><title>").append(title).append("</title><description>").append(title)
					.append("</description><type>string</type><valueType>").append(index == 0 ? "key" : "value").append("</valueType><fieldindex>").append(index)
					.append("</fieldindex><functiongroupindex>0</functiongroupindex><searchindex>-1</searchindex><mandatory>false</mandatory></fielddef>");
			index++;
		}
		defs.append("</fielddefs><functiongroupdefs><functiongroupdef>");
		for(int i = 0; i < FUNCTIONS.length; i++) {
			defs.append("<functiondef><functionid>").append(FUNCTIONS[i][0]).append("</functionid><title>").append(escape(FUNCTIONS[i][1])).append("</title><noofarguments>")
					.append(FUNCTIONS[i][2]).append("</noofarguments><default>").append(i == 0).append("</default></functiondef>");
		}
		defs.append("<functiongroupindex>0</functiongroupindex></functiongroupdef></functiongroupdefs><searchdefs/></definitions>");
		final String title = escape(xro != null ? xro.getAttribute("title") : title(table));
		String rowData = "<data hasRowRangeSelection=\"false\"/>";
		Element print = null;
		if(xro != null) {
			synchronized(xro) {
				print = first(xro, "printselectiondata");
				final Element columnData = first(xro, "columnselectiondata");
				if(columnData != null) {
					data.setLength(0);
					data.append("<data hasSortOrderSelection=\"").append(columnData.getAttribute("hasSortOrderSelection")).append("\">").append(inner(columnData));
				}
				final Element rows = first(xro, "rowselectiondata");
				if(rows != null) {
					rowData = "<data hasRowRangeSelection=\"" + rows.getAttribute("hasRowRangeSelection") + "\">" + inner(rows) + "</data>";
				}
			}
		}
		return "<access><readonly>" + (xro == null) + "</readonly></access><help><reporttitle>" + title + "</reporttitle><helptext>" + title + "</helptext></help>"
				+ "<properties><blame><author>" + escape(this.application.property("title", "")) + "</author><locked>true</locked><shared>true</shared></blame>"
				+ "<handling><cached>false</cached></handling></properties>"
				+ columns.append("</setup>").append(data).append("</data></columnselection>")
				+ "<rowselection><setup><entrygroupdef>" + entries + "<entrygroupid>criteria</entrygroupid><title>" + title
				+ "</title><mandatory>false</mandatory></entrygroupdef></setup>" + rowData + "</rowselection>"
				+ "<exportselection><setup><exportdef><formatid>text/plain</formatid><title>Text</title><fileextension>txt</fileextension></exportdef></setup></exportselection>"
				+ "<runselection><setup><defaultformatid>text/plain</defaultformatid></setup></runselection><printselection>" + pageSetup(print) + "</printselection>" + defs;
	}

	private static String title(final String table) {
		final String mdsl = McStandInApplication.text("containers/" + table + ".mdsl");
		final int card = mdsl.indexOf("<card title=\"");
		return card < 0 ? table : mdsl.substring(card + 13, mdsl.indexOf('"', card + 13));
	}

	/** Runs a report: the rows matching every criterion, in the columns asked for (all without), as text/plain pages. */
	private String run(final String table, final Element request, final String user, final Element xro) {
		final Map<String, String> fields = fields(table);
		final List<String> columns = new ArrayList<>();
		for(final Element field : children(first(request, "columnselectiondata"), "field")) {
			final String name = text(field, "qualifiedfieldid", "");
			if(fields.containsKey(name) && !columns.contains(name)) {
				columns.add(name);
			}
		}
		if(columns.isEmpty()) {
			columns.addAll(fields.keySet());
		}
		final List<McDataValueMap> rows = new ArrayList<>();
		for(final McDataValueMap row : this.application.table(table).select(Collections.emptyList(), Collections.emptyList())) {
			this.workspaces.supplement(table, row);
			if(matches(row, first(request, "rowselectiondata"))) {
				rows.add(row);
			}
		}
		// the paper of the run request's print selection, else the page setup
		final Element print = first(request, "printselectiondata");
		final String orientation;
		final String format;
		synchronized(this) {
			orientation = LINES.containsKey(text(print, "paperorientationid", "")) ? text(print, "paperorientationid", "") : this.orientation;
			format = text(print, "paperformatid", this.paperFormat);
		}
		final String body = render(title(table), table, fields, columns, rows, LINES.get(orientation));
		final String formatId = text(first(request, "outputformat"), "formatid", "");
		final boolean pdf = "pdf".equals(formatId);
		// an export as text gets the links as their text, as the PDF does
		final byte[] output = pdf ? pdf(body, format, orientation)
				: ("text/plain".equals(formatId) ? body.replaceAll("\\{link:[^|}]*\\|([^}]*)\\}", "$1") : body).getBytes(StandardCharsets.UTF_8);
		final LocalDateTime now = LocalDateTime.now();
		final StringBuilder run = new StringBuilder("<output><contenttype>").append(pdf ? "application/pdf" : "text/plain").append("</contenttype><filedef><fileid>report</fileid><filetype>")
				.append(pdf ? "pdf" : "bin").append("</filetype><filedata>").append(Base64.getEncoder().encodeToString(output)).append("</filedata></filedef></output><datagenerated><user>")
				.append(escape(user)).append("</user><datedve>").append(now.format(DateTimeFormatter.ISO_LOCAL_DATE)).append("</datedve><timedve>")
				.append(now.format(DateTimeFormatter.ofPattern("HH:mm:ss"))).append("</timedve></datagenerated>");
		if("true".equals(text(first(request, "options"), "getinfo", "false"))) {
			run.append("<getinfo hasStreamingSelection=\"false\">").append(info(table, xro)).append("</getinfo>");
		}
		return run.toString();
	}

	/** Whether the row meets every criterion of the row selection ("entrygroup/entry/entrystatic" with "criteria"). */
	private static boolean matches(final McDataValueMap row, final Element rowSelection) {
		for(final Element group : children(rowSelection, "entrygroup")) {
			for(final Element entry : children(group, "entry")) {
				for(final Element fieldEntry : children(entry, null)) {
					if(!"entrystatic".equals(fieldEntry.getLocalName()) && !"entrydynamic".equals(fieldEntry.getLocalName())) {
						continue;
					}
					final String field = text(fieldEntry, "qualifiedfieldid", "");
					if(!row.containsKeyTS(McKey.key(field))) {
						continue;
					}
					final McDataValue value = row.getTS(McKey.key(field));
					final String cell = value.isNull() ? "" : value.getAsString();
					for(final Element criteria : children(fieldEntry, "criteria")) {
						final List<String> arguments = new ArrayList<>();
						for(final Element argument : children(criteria, "value")) {
							arguments.add(text(argument, "dve", ""));
						}
						if(!arguments.isEmpty() && !meets(cell, text(criteria, "functionid", "equal"), arguments)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	private static boolean meets(final String cell, final String function, final List<String> arguments) {
		final int first = compare(cell, arguments.get(0));
		switch(function) {
			case "equal":
				return first == 0;
			case "notequal":
				return first != 0;
			case "greater":
				return first > 0;
			case "greaterequal":
				return first >= 0;
			case "less":
				return first < 0;
			case "lessequal":
				return first <= 0;
			case "between":
				return first >= 0 && compare(cell, arguments.get(arguments.size() - 1)) <= 0;
			case "contains":
				return cell.toLowerCase(Locale.ROOT).contains(arguments.get(0).toLowerCase(Locale.ROOT));
			default:
				throw new IllegalArgumentException("No criteria function " + function);
		}
	}

	/** Numbers compare by value, other text without case. */
	private static int compare(final String cell, final String argument) {
		try {
			return Long.compare(Long.parseLong(cell.trim()), Long.parseLong(argument.trim()));
		} catch(final NumberFormatException e) {
			return cell.compareToIgnoreCase(argument.trim());
		}
	}

	/**
	 * The report body: on each page the title, the column heads, the rows of that page and "Page N of M"; the key column
	 * (the table's first field) as links to the table's dialog on that record.
	 */
	private static String render(final String title, final String table, final Map<String, String> fields, final List<String> columns, final List<McDataValueMap> rows,
			final int linesPerPage) {
		final String key = fields.keySet().iterator().next();
		final int[] widths = new int[columns.size()];
		final List<String[]> cells = new ArrayList<>();
		for(int c = 0; c < columns.size(); c++) {
			widths[c] = fields.get(columns.get(c)).length();
		}
		for(final McDataValueMap row : rows) {
			final String[] line = new String[columns.size()];
			for(int c = 0; c < columns.size(); c++) {
				final McDataValue value = row.containsKeyTS(McKey.key(columns.get(c))) ? row.getTS(McKey.key(columns.get(c))) : null;
				line[c] = value == null || value.isNull() ? "" : value.getAsString();
				widths[c] = Math.max(widths[c], line[c].length());
			}
			cells.add(line);
		}
		final int perPage = Math.max(1, linesPerPage - 5);
		final int pages = Math.max(1, (cells.size() + perPage - 1) / perPage);
		final StringBuilder body = new StringBuilder();
		for(int page = 0; page < pages; page++) {
			if(page > 0) {
				body.append('\f');
			}
			body.append(title).append("\n\n");
			final StringBuilder head = new StringBuilder();
			for(int c = 0; c < columns.size(); c++) {
				head.append(pad(fields.get(columns.get(c)), widths[c], c == columns.size() - 1));
			}
			body.append(head.toString().stripTrailing()).append('\n');
			for(int i = page * perPage; i < Math.min(cells.size(), (page + 1) * perPage); i++) {
				final StringBuilder line = new StringBuilder();
				for(int c = 0; c < columns.size(); c++) {
					final String cell = cells.get(i)[c];
					final String text = pad(cell, widths[c], c == columns.size() - 1);
					line.append(columns.get(c).equals(key) && !cell.isEmpty()
							? "{link:dialog:" + table + "?" + key + "=" + cell + "|" + cell + "}" + text.substring(cell.length()) : text);
				}
				body.append(line.toString().stripTrailing()).append('\n');
			}
			body.append('\n').append("Page ").append(page + 1).append(" of ").append(pages).append('\n');
		}
		return body.toString();
	}

	/** A report as the web analyzer shows it: every row in every column, on one page, links as their text; null if the id names no report. */
	String webPage(final String reportId) {
		final String table = reportId.startsWith(PREFIX) ? reportId.substring(PREFIX.length()).toLowerCase(Locale.ROOT) : "";
		if(!this.application.list("tables").contains(table)) {
			return null;
		}
		final Map<String, String> fields = fields(table);
		final List<McDataValueMap> rows = this.application.table(table).select(Collections.emptyList(), Collections.emptyList());
		rows.forEach(row -> this.workspaces.supplement(table, row));
		return render(title(table), table, fields, new ArrayList<>(fields.keySet()), rows, rows.size() + 5).replaceAll("\\{link:[^|}]*\\|([^}]*)\\}", "$1");
	}

	/** The report body as a PDF: a page per body page, in Courier, links as their text. */
	private static byte[] pdf(final String body, final String paperFormat, final String orientation) {
		final int width = "Letter".equals(paperFormat) ? 612 : 595;
		final int height = "Letter".equals(paperFormat) ? 792 : 842;
		final boolean landscape = "l".equals(orientation);
		final String[] pages = body.replaceAll("\\{link:[^|}]*\\|([^}]*)\\}", "$1").split("\f");
		final List<String> objects = new ArrayList<>();
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		final StringBuilder kids = new StringBuilder();
		for(int i = 0; i < pages.length; i++) {
			kids.append(4 + 2 * i).append(" 0 R ");
		}
		objects.add("<< /Type /Pages /Count " + pages.length + " /Kids [" + kids + "] /MediaBox [0 0 " + (landscape ? height + " " + width : width + " " + height) + "] >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>");
		for(final String page : pages) {
			final StringBuilder text = new StringBuilder("BT /F1 9 Tf 11 TL 36 " + ((landscape ? width : height) - 40) + " Td");
			for(final String line : page.split("\n", -1)) {
				text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
			}
			final String stream = text.append(" ET").toString();
			objects.add("<< /Type /Page /Parent 2 0 R /Resources << /Font << /F1 3 0 R >> >> /Contents " + (objects.size() + 2) + " 0 R >>");
			objects.add("<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream");
		}
		final StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		final StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		for(int i = 0; i < objects.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
			pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		final int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String pad(final String text, final int width, final boolean last) {
		return last ? text : text + " ".repeat(width - text.length() + 2);
	}

	private static List<Element> children(final Element parent, final String localName) {
		final List<Element> children = new ArrayList<>();
		if(parent != null) {
			for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
				if(node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
					children.add((Element)node);
				}
			}
		}
		return children;
	}

	/** A report template per table: its id "A__::UA::TABLE", its title the table's card title. */
	private String templates() {
		final StringBuilder templates = new StringBuilder();
		for(final String table : this.application.list("tables")) {
			final String title = title(table);
			final String id = PREFIX + table.toUpperCase(Locale.ROOT);
			templates.append("<reportgroupelement><report><templateid>").append(id).append("</templateid></report><id>").append(id).append("</id><elementtype>report</elementtype><title>")
					.append(escape(title)).append("</title></reportgroupelement>");
		}
		return templates.toString();
	}

	private static List<String> texts(final Element parent, final String localName) {
		final List<String> texts = new ArrayList<>();
		for(final Element element : children(parent, localName)) {
			texts.add(element.getTextContent().trim());
		}
		return texts;
	}

	private static Document newDocument() {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch(final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element parse(final byte[] xml) throws Exception {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
	}

	private static String serialize(final Node node) {
		try {
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			final StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch(final Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String inner(final Element element) {
		final StringBuilder inner = new StringBuilder();
		for(Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
			inner.append(serialize(node));
		}
		return inner.toString();
	}

	private static Element first(final Element parent, final String localName) {
		if(parent == null) {
			return null;
		}
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if(node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
				return (Element)node;
			}
		}
		return null;
	}

	private static String text(final Element parent, final String localName, final String defaultValue) {
		final Element element = first(parent, localName);
		return element == null ? defaultValue : element.getTextContent().trim();
	}

	private static String escape(final String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String response(final String operation, final String content) {
		return response(operation, "", content);
	}

	private static String response(final String operation, final String attributes, final String content) {
		return "<ns:" + operation + "response xmlns:ns=\"" + NAMESPACE + "\"" + attributes + ">" + content + "</ns:" + operation + "response>";
	}

	private static String fault(final String message) {
		return "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + escape(message) + "</faultstring></soapenv:Fault>";
	}

	private static String http(final int status, final String body) {
		final byte[] envelope = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
		return "HTTP/1.0 " + status + (status == 200 ? " OK" : " Internal Server Error") + "\r\nContent-Type: text/xml; charset=utf-8\r\nContent-Length: "
				+ envelope.length + "\r\n\r\n" + new String(envelope, StandardCharsets.ISO_8859_1);
	}
}
