// Stand-in for the zalralix ERP server (not part of this project): a table of the sample application, kept in memory and, with a data folder, in a CSV file.
package com.zalralix.standin;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValues;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.query.McSortOrder;
import com.zalralix.api.restrictions.MiRestriction;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of typed columns (after comment lines, a header of "name:int", "name:date" (ISO dates) or "name" columns); the first column is the key. Integer keys are numbered on create.
 */
final class McStandInTable {

	private final String name;
	private final List<String> columns = new ArrayList<>();
	private final List<Boolean> integer = new ArrayList<>();
	private final List<Boolean> date = new ArrayList<>();
	private final List<McDataValueMap> rows = new ArrayList<>();

	McStandInTable(final String name, final Reader csv) throws IOException {
		this.name = name;
		final BufferedReader reader = new BufferedReader(csv);
		String header = reader.readLine();
		while(header.startsWith("#")) {
			header = reader.readLine();
		}
		for(final String column : header.split(";")) {
			this.columns.add(column.replace(":int", "").replace(":date", ""));
			this.integer.add(column.endsWith(":int"));
			this.date.add(column.endsWith(":date"));
		}
		for(String line = reader.readLine(); line != null; line = reader.readLine()) {
			if(!line.isEmpty()) {
				final String[] cells = line.split(";", -1);
				final McDataValueMap row = new McDataValueMap();
				for(int i = 0; i < this.columns.size(); i++) {
					row.put(key(i), parse(i, i < cells.length ? cells[i] : ""));
				}
				this.rows.add(row);
			}
		}
	}

	String getName() {
		return this.name;
	}

	MiKey keyField() {
		return key(0);
	}

	private MiKey key(final int column) {
		return McKey.key(this.columns.get(column));
	}

	private McDataValue parse(final int column, final String text) {
		if(this.integer.get(column)) {
			return text.isEmpty() ? McIntegerDataValue.getNull() : McIntegerDataValue.create(Integer.parseInt(text.trim()));
		}
		if(this.date.get(column)) {
			return text.isEmpty() ? McDateDataValue.getNull() : McDateDataValue.parse(text);
		}
		return McStringDataValue.createUnlimited(text);
	}

	/**
	 * A client's text in an integer column (typed into a field without a type, as a customer number) is stored as the CSV's cells are;
	 * text that is no whole number is refused (NumberFormatException with the message for the user).
	 */
	private McDataValue typed(final int column, final McDataValue value) {
		try {
			return this.integer.get(column) && value instanceof McStringDataValue ? parse(column, value.getAsString()) : value;
		} catch(final NumberFormatException e) {
			throw new NumberFormatException("Not a whole number: " + value.getAsString());
		}
	}

	synchronized List<McDataValueMap> select(final List<MiRestriction> restrictions, final List<McSortOrder> sortOrders) {
		final List<McDataValueMap> result = new ArrayList<>();
		for(final McDataValueMap row : this.rows) {
			boolean matches = true;
			for(final MiRestriction restriction : restrictions) {
				matches &= restriction.matches(row);
			}
			if(matches) {
				result.add(McDataValueMap.copyOf(row));
			}
		}
		Comparator<McDataValueMap> order = null;
		for(final McSortOrder sortOrder : sortOrders) {
			Comparator<McDataValueMap> next = Comparator.comparing(row -> row.getTS(sortOrder.getColumnName()));
			if(sortOrder.getSortType() == McSortOrder.MeSortType.DESCENDING) {
				next = next.reversed();
			}
			order = order == null ? next : order.thenComparing(next);
		}
		if(order != null) {
			result.sort(order);
		}
		return result;
	}

	/** Sets the given fields of the matching rows; the key stays. Returns the number of rows changed. */
	synchronized int update(final MiRestriction restriction, final MiDataValues values) {
		int changed = 0;
		for(final McDataValueMap row : this.rows) {
			if(restriction.matches(row)) {
				for(int i = 1; i < this.columns.size(); i++) {
					if(values.containsKeyTS(key(i))) {
						row.put(key(i), typed(i, values.getTS(key(i))));
					}
				}
				changed++;
			}
		}
		return changed;
	}

	synchronized int delete(final MiRestriction restriction) {
		final int before = this.rows.size();
		this.rows.removeIf(restriction::matches);
		return before - this.rows.size();
	}

	/** A new row of the given values, the others empty; an integer key without a value gets the next number. */
	synchronized McDataValueMap create(final MiDataValues values, final int position) {
		final McDataValueMap row = new McDataValueMap();
		for(int i = 0; i < this.columns.size(); i++) {
			row.put(key(i), values.containsKeyTS(key(i)) && !values.getTS(key(i)).isNull() ? typed(i, values.getTS(key(i))) : parse(i, ""));
		}
		if(this.integer.get(0) && row.getTS(keyField()).isNull()) {
			row.put(keyField(), nextKey());
		}
		this.rows.add(position < 0 || position > this.rows.size() ? this.rows.size() : position, row);
		return McDataValueMap.copyOf(row);
	}

	/** The key the next new row gets: the next number of an integer key, else an empty value. */
	synchronized McDataValue nextKey() {
		if(!this.integer.get(0)) {
			return parse(0, "");
		}
		int max = 0;
		for(final McDataValueMap other : this.rows) {
			if(!other.getTS(keyField()).isNull()) {
				max = Math.max(max, ((McIntegerDataValue)other.getTS(keyField())).intValue());
			}
		}
		return McIntegerDataValue.create(max + 1);
	}

	/** Moves the matching row with its subtree (the rows after it of a greater level) before the row at the position; a position in the subtree leaves it. */
	synchronized boolean move(final MiRestriction restriction, final int position) {
		final int index = indexOf(restriction);
		if(index < 0) {
			return false;
		}
		final List<McDataValueMap> subtree = this.rows.subList(index, end(restriction));
		if(position < index || position > index + subtree.size()) {
			final List<McDataValueMap> moved = new ArrayList<>(subtree);
			subtree.clear();
			this.rows.addAll(Math.max(0, Math.min(position < index ? position : position - moved.size(), this.rows.size())), moved);
		}
		return true;
	}

	/** The position after the matching row's subtree; the end of the table without one. */
	synchronized int end(final MiRestriction restriction) {
		final int index = indexOf(restriction);
		if(index < 0) {
			return this.rows.size();
		}
		int end = index + 1;
		while(end < this.rows.size() && level(this.rows.get(end)) > level(this.rows.get(index))) {
			end++;
		}
		return end;
	}

	/** The position of the first matching row; -1 if none matches. */
	synchronized int indexOf(final MiRestriction restriction) {
		for(int i = 0; i < this.rows.size(); i++) {
			if(restriction.matches(this.rows.get(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The "level" (tree depth) of the first matching row; 0 without one. */
	synchronized int level(final MiRestriction restriction) {
		final int index = indexOf(restriction);
		return index < 0 ? 0 : level(this.rows.get(index));
	}

	private int level(final McDataValueMap row) {
		if(!this.columns.contains("level")) {
			return 0;
		}
		final McDataValue level = row.getTS(McKey.key("level"));
		return level.isNull() ? 0 : ((McIntegerDataValue)level).intValue();
	}

	/** Changes the "level" column of the matching row and its subtree by the step, not below 0. */
	synchronized boolean indent(final MiRestriction restriction, final int step) {
		final int index = indexOf(restriction);
		if(index < 0 || !this.columns.contains("level")) {
			return false;
		}
		for(final McDataValueMap row : this.rows.subList(index, end(restriction))) {
			row.put(McKey.key("level"), McIntegerDataValue.create(Math.max(0, level(row) + step)));
		}
		return true;
	}

	synchronized void write(final Writer out) throws IOException {
		final List<String> header = new ArrayList<>();
		for(int i = 0; i < this.columns.size(); i++) {
			header.add(this.columns.get(i) + (this.integer.get(i) ? ":int" : this.date.get(i) ? ":date" : ""));
		}
		out.write(String.join(";", header) + "\n");
		for(final McDataValueMap row : this.rows) {
			final List<String> cells = new ArrayList<>();
			for(int i = 0; i < this.columns.size(); i++) {
				final McDataValue value = row.getTS(key(i));
				cells.add(value.isNull() ? "" : value.getAsString());
			}
			out.write(String.join(";", cells) + "\n");
		}
	}
}
