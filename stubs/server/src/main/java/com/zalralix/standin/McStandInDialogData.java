// Stand-in for the zalralix ERP server (not part of this project): dialog data, search and favourites of the Swing client.
package com.zalralix.standin;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.util.McKey;

import java.io.ByteArrayInputStream;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The records of a dialog's table as the Swing client reads them. A dialog's panes are those of its dialog spec: the
 * card, then the table, each the key fields of the definitions, then its fields; a supplement field holds the value of the
 * row its foreign key points at. A dialog command (cmd=dialogimport, op1) is
 * "operation TAB dialog TAB key": GetOpen opens the record of the key, GetFirst/GetLast the first/last by key,
 * GetNext/GetPrevious the one after/before the key; the reply is dialog data (version 2) with the record in the upper
 * pane and, for a dialog with a table, the table's rows in the lower pane. Every record opened becomes a favourite of its
 * user and dialog, the latest first (cmd=getfavorites ...: a KeySet). A search query is "dialog (TAB field TAB value)*":
 * the rows whose field holds the value (integers: equal, other fields: contained, ignoring case), in the upper pane's
 * columns, from the row startFrom (0 the first) on, at most recordCount rows.
 */
final class McStandInDialogData {

	private static final int FAVOURITES = 10;

	private static final class McField {
		final String name;
		final String type;
		final String references;

		McField(final String name, final String type, final String references) {
			this.name = name;
			this.type = type;
			this.references = references;
		}
	}

	private final McStandInApplication application;
	/** Fills the supplement fields of a dialog's rows, as for the workspace client. */
	private final McStandInWorkspaces workspaces;
	/** Favourite keys by "user TAB dialog", the latest first. */
	private final Map<String, Deque<String>> favourites = new ConcurrentHashMap<>();

	McStandInDialogData(final McStandInApplication application) {
		this.application = application;
		this.workspaces = new McStandInWorkspaces(application);
	}

	String execute(final String user, final String command) {
		final String[] parts = command.split("\t", -1);
		if(parts.length < 2) {
			throw new IllegalArgumentException("No dialog command " + command);
		}
		final String operation = parts[0];
		final String dialog = parts[1];
		final String key = parts.length > 2 ? parts[2].trim() : "";
		final List<List<McField>> panes = panes(dialog);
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
		remember(user, dialog, value(row, panes.get(0).get(0)));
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
		final List<McField> columns = panes(parts[0]).get(0);
		final StringBuilder reply = new StringBuilder();
		int found = 0;
		for(final McDataValueMap row : rows(parts[0])) {
			boolean matches = true;
			for(int i = 1; i + 1 < parts.length; i += 2) {
				final McField field = field(columns, parts[i]);
				final String cell = value(row, field);
				matches &= "integer".equals(field.type) ? cell.equals(parts[i + 1].trim())
						: cell.toLowerCase(Locale.ROOT).contains(parts[i + 1].toLowerCase(Locale.ROOT));
			}
			if(matches && found++ >= startFrom && found <= startFrom + recordCount) {
				reply.append(record(row, columns, true).substring(1)).append('\n');
			}
		}
		return reply.toString();
	}

	/**
	 * The favourites of a dialog for a user, as a KeySet; with a field, those of the dialog its foreign key refers to.
	 */
	String favourites(final String user, final String dialog, final String fieldName) {
		String target = dialog;
		if(fieldName != null) {
			final McField field = field(panes(dialog).get(0), fieldName);
			if(field.references == null) {
				throw new IllegalArgumentException("The field " + fieldName + " of " + dialog + " refers to no dialog");
			}
			target = field.references;
		}
		final McField key = panes(target).get(0).get(0);
		final StringBuilder reply = new StringBuilder("<KeySet dialogName=\"").append(target).append("\"><KeyDefinition><FieldDefinition FieldName=\"")
				.append(key.name).append("\" type=\"").append(key.type).append("\"/></KeyDefinition><KeyValues>");
		for(final String value : this.favourites.getOrDefault(user + '\t' + target, new LinkedList<>())) {
			reply.append("<KeyValue><FieldValue value=\"").append(value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
					.append("\"/></KeyValue>");
		}
		return reply.append("</KeyValues></KeySet>\n").toString();
	}

	private void remember(final String user, final String dialog, final String key) {
		final Deque<String> keys = this.favourites.computeIfAbsent(user + '\t' + dialog, k -> new LinkedList<>());
		synchronized(keys) {
			keys.remove(key);
			keys.addFirst(key);
			while(keys.size() > FAVOURITES) {
				keys.removeLast();
			}
		}
	}

	private List<McDataValueMap> rows(final String dialog) {
		final List<McDataValueMap> rows = this.application.table(dialog).select(Collections.emptyList(), Collections.emptyList());
		final McField key = panes(dialog).get(0).get(0);
		rows.sort((a, b) -> a.getTS(McKey.key(key.name)).compareTo(b.getTS(McKey.key(key.name))));
		for(final McDataValueMap row : rows) {
			this.workspaces.supplement(dialog, row);
		}
		return rows;
	}

	private static McField field(final List<McField> fields, final String name) {
		for(final McField field : fields) {
			if(field.name.equals(name)) {
				return field;
			}
		}
		throw new IllegalArgumentException("No field " + name);
	}

	private static String value(final McDataValueMap row, final McField field) {
		// a field the table does not hold is empty
		final McDataValue value = row.containsKeyTS(McKey.key(field.name)) ? row.getTS(McKey.key(field.name)) : null;
		// a date in the app call form, yyyyMMdd
		return value == null || value.isNull() ? "" : value instanceof McDateDataValue ? ((McDateDataValue)value).getDate().format(DateTimeFormatter.BASIC_ISO_DATE)
				: value.getAsString();
	}

	/** The values of a row, each led by a tab: an enumeration's by its literal index, or in a search by its literal. */
	private static String record(final McDataValueMap row, final List<McField> fields, final boolean search) {
		final StringBuilder record = new StringBuilder();
		for(final McField field : fields) {
			String value = value(row, field);
			if(!search && !value.isEmpty() && enumeration(field.type) != null) {
				value = Integer.toString(enumeration(field.type).indexOf(value));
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

	/** The fields of the dialog's panes as its spec lists them (McStandInSwingServer.dialogSpec): the card, then the table; hidden fields left out. */
	private static List<List<McField>> panes(final String dialog) {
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
		final List<McField> keys = new ArrayList<>();
		final Map<String, String> foreignKeys = new LinkedHashMap<>();
		final List<List<McField>> panes = new ArrayList<>();
		for(Node node = container.getFirstChild(); node != null; node = node.getNextSibling()) {
			if(!(node instanceof Element)) {
				continue;
			}
			final Element part = (Element)node;
			if("define".equals(part.getTagName())) {
				for(Node f = part.getFirstChild(); f != null; f = f.getNextSibling()) {
					if(f instanceof Element && "field".equals(((Element)f).getTagName())) {
						keys.add(field((Element)f, foreignKeys));
					} else if(f instanceof Element && "foreignKey".equals(((Element)f).getTagName())) {
						foreignKeys.put(((Element)f).getAttribute("name"), ((Element)f).getAttribute("source"));
					}
				}
			} else if("card".equals(part.getTagName()) || "table".equals(part.getTagName())) {
				final List<McField> fields = new ArrayList<>(keys);
				for(Node f = part.getFirstChild(); f != null; f = f.getNextSibling()) {
					if(f instanceof Element && "field".equals(((Element)f).getTagName()) && !"true".equals(((Element)f).getAttribute("hidden"))) {
						fields.add(field((Element)f, foreignKeys));
					}
				}
				panes.add(fields);
			}
		}
		return panes;
	}

	private static McField field(final Element field, final Map<String, String> foreignKeys) {
		final String type = field.getAttribute("type");
		return new McField(field.getAttribute("name"), "enum".equals(type) ? field.getAttribute("subType") : type.isEmpty() ? "string" : type,
				foreignKeys.get(field.getAttribute("references")));
	}
}
