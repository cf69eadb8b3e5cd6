// Stand-in for the zalralix ERP server (not part of this project): dialog data and search of the Swing client.
package com.zalralix.standin;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

import java.io.ByteArrayInputStream;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The records of a dialog's table as the Swing client reads them. A dialog's panes are those of its dialog spec: the
 * card, then the table, each the key fields of the definitions, then its fields; a supplement field holds the value of the
 * row its foreign key points at. A dialog command (cmd=dialogimport, op1) is
 * "operation TAB dialog TAB key": GetOpen opens the record of the key, GetFirst/GetLast the first/last by key,
 * GetNext/GetPrevious the one after/before the key; the reply is dialog data (version 2) with the record in the upper
 * pane and, for a dialog with a table, the table's rows in the lower pane. A search query is "dialog (TAB field TAB value)*":
 * the rows whose field holds the value (integers: equal, other fields: contained, ignoring case), in the upper pane's
 * columns, from the row startFrom (0 the first) on, at most recordCount rows.
 */
final class McStandInDialogData {

	private final McStandInApplication application;
	/** Fills the supplement fields of a dialog's rows, as for the workspace client. */
	private final McStandInWorkspaces workspaces;

	McStandInDialogData(final McStandInApplication application) {
		this.application = application;
		this.workspaces = new McStandInWorkspaces(application);
	}

	String execute(final String command) {
		final String[] parts = command.split("\t", -1);
		if(parts.length < 2) {
			throw new IllegalArgumentException("No dialog command " + command);
		}
		final String operation = parts[0];
		final String dialog = parts[1];
		final String key = parts.length > 2 ? parts[2].trim() : "";
		final List<List<Element>> panes = fields(dialog);
		final List<McDataValueMap> rows = rows(dialog);
		int index = -1;
		for(int i = 0; i < rows.size(); i++) {
			if(value(rows.get(i), panes.get(0).get(0)).equals(key)) {
				index = i;
			}
		}
		final int target;
		switch(operation) {
			case "GetOpen":
				target = index;
				break;
			case "GetFirst":
				target = rows.isEmpty() ? -1 : 0;
				break;
			case "GetLast":
				target = rows.size() - 1;
				break;
			case "GetNext":
			case "GetPrevious":
				if(index < 0) {
					return "DDFromServerVersion\t2\nError\nRecordNotFound\n";
				}
				target = index + ("GetNext".equals(operation) ? 1 : -1);
				if(target < 0 || target >= rows.size()) {
					return "DDFromServerVersion\t2\nError\nNavigationFailed\n";
				}
				break;
			default:
				throw new IllegalArgumentException("No dialog operation " + operation);
		}
		if(target < 0) {
			return "DDFromServerVersion\t2\nError\nRecordNotFound\n";
		}
		final McDataValueMap row = rows.get(target);
		final StringBuilder reply = new StringBuilder("DDFromServerVersion\t2\nOK\n");
		if(panes.size() == 1) {
			reply.append("Card\n").append(enableList(4)).append(enableList(4)).append(operation).append('\n');
		} else {
			final String upper = "GetOpen".equals(operation) ? "GetUpperOpen" : operation + "Upper";
			reply.append("CardTable\n").append(enableList(8)).append(enableList(8)).append(upper).append('\n');
		}
		reply.append("Upper").append(record(row, panes.get(0), false)).append('\n');
		if(panes.size() > 1) {
			for(final McDataValueMap lower : rows) {
				reply.append("Lower").append(record(lower, panes.get(1), false)).append('\n');
			}
		}
		return reply.append("Dependencies\nDependenciesRead\t").append(dialog).append("\nDependenciesChanged\n").toString();
	}

	/** The rows of a search, one a line, their values tab separated. */
	String search(final String query, final int startFrom, final int recordCount) {
		final String[] parts = query.split("\t", -1);
		final List<Element> columns = fields(parts[0]).get(0);
		final StringBuilder reply = new StringBuilder();
		int found = 0;
		for(final McDataValueMap row : rows(parts[0])) {
			boolean matches = true;
			for(int i = 1; i + 1 < parts.length; i += 2) {
				final Element field = field(columns, parts[i]);
				final String cell = value(row, field);
				matches &= "integer".equals(type(field)) ? cell.equals(parts[i + 1].trim())
						: cell.toLowerCase(Locale.ROOT).contains(parts[i + 1].toLowerCase(Locale.ROOT));
			}
			if(matches && found++ >= startFrom && found <= startFrom + recordCount) {
				reply.append(record(row, columns, true).substring(1)).append('\n');
			}
		}
		return reply.toString();
	}

	private List<McDataValueMap> rows(final String dialog) {
		final List<McDataValueMap> rows = this.application.table(dialog).select(Collections.emptyList(), Collections.emptyList());
		final MiKey key = McKey.key(fields(dialog).get(0).get(0).getAttribute("name"));
		rows.sort((a, b) -> a.getTS(key).compareTo(b.getTS(key)));
		for(final McDataValueMap row : rows) {
			this.workspaces.supplement(dialog, row);
		}
		return rows;
	}

	private static Element field(final List<Element> fields, final String name) {
		for(final Element field : fields) {
			if(field.getAttribute("name").equals(name)) {
				return field;
			}
		}
		throw new IllegalArgumentException("No field " + name);
	}

	private static String value(final McDataValueMap row, final Element field) {
		// a field the table does not hold is empty
		final MiKey name = McKey.key(field.getAttribute("name"));
		final McDataValue value = row.containsKeyTS(name) ? row.getTS(name) : null;
		// a date in the app call form, yyyyMMdd
		return value == null || value.isNull() ? "" : value instanceof McDateDataValue ? ((McDateDataValue)value).getDate().format(DateTimeFormatter.BASIC_ISO_DATE)
				: value.getAsString();
	}

	/** The values of a row, each led by a tab: an enumeration's by its literal index, or in a search by its literal. */
	private static String record(final McDataValueMap row, final List<Element> fields, final boolean search) {
		final StringBuilder record = new StringBuilder();
		for(final Element field : fields) {
			String value = value(row, field);
			if(!search && !value.isEmpty() && enumeration(type(field)) != null) {
				value = Integer.toString(enumeration(type(field)).indexOf(value));
			}
			record.append('\t').append(escape(value));
		}
		return record.toString();
	}

	/** The literals of an enumeration type, null for a type that is none. */
	private static List<String> enumeration(final String type) {
		final Properties enumerations = new Properties();
		try {
			enumerations.load(new java.io.StringReader(McStandInApplication.text("enumerations.properties")));
		} catch(final java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		final String literals = enumerations.getProperty(type);
		return literals == null ? null : Arrays.asList(literals.split("\\s*,\\s*"));
	}

	/** Tab, line break and backslash escaped with a backslash. */
	private static String escape(final String value) {
		return value.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String enableList(final int flags) {
		return (flags == 4 ? "1EnableList" : "2EnableList") + "\t1".repeat(flags) + '\n';
	}

	/**
	 * The panes of a dialog, made from the container (MDSL) of the workspace of that name, as the layout shows them: its card and
	 * its table, each with the key fields of the definitions first, then its own fields, hidden ones left out. The definitions'
	 * foreign keys go into foreignKeys (name: the container they refer to).
	 */
	static Map<Element, List<Element>> panes(final String dialog, final Map<String, String> foreignKeys) {
		final byte[] mdsl = dialog.matches("\\w+") ? McStandInApplication.bytes("containers/" + dialog + ".mdsl") : null;
		if(mdsl == null) {
			throw new IllegalArgumentException("No dialog " + dialog);
		}
		final Element container;
		try {
			container = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(mdsl)).getDocumentElement();
		} catch(final Exception e) {
			throw new IllegalStateException(dialog, e);
		}
		final List<Element> keys = new ArrayList<>();
		final Map<Element, List<Element>> panes = new LinkedHashMap<>();
		for(final Element part : children(container, null)) {
			if("define".equals(part.getTagName())) {
				keys.addAll(children(part, "field"));
				for(final Element foreignKey : children(part, "foreignKey")) {
					foreignKeys.put(foreignKey.getAttribute("name"), foreignKey.getAttribute("source"));
				}
			} else if("card".equals(part.getTagName()) || "table".equals(part.getTagName())) {
				final List<Element> fields = new ArrayList<>(keys);
				for(final Element field : children(part, "field")) {
					if(!"true".equals(field.getAttribute("hidden"))) {
						fields.add(field);
					}
				}
				panes.put(part, fields);
			}
		}
		return panes;
	}

	/** The fields of the dialog's panes, as its spec lists them: the card's, then the table's. */
	private static List<List<Element>> fields(final String dialog) {
		return new ArrayList<>(panes(dialog, new HashMap<>()).values());
	}

	/** A field's type: an enumeration field's is the enumeration's name, a field without one is a string. */
	static String type(final Element field) {
		final String type = field.getAttribute("type");
		return "enum".equals(type) ? field.getAttribute("subType") : type.isEmpty() ? "string" : type;
	}

	private static List<Element> children(final Element parent, final String tag) {
		final List<Element> children = new ArrayList<>();
		for(Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if(node instanceof Element && (tag == null || tag.equals(((Element)node).getTagName()))) {
				children.add((Element)node);
			}
		}
		return children;
	}
}
