// Stand-in for the zalralix ERP server (not part of this project): its sample application (users, menu, workspaces, panes, records, messages, environment).
package com.zalralix.standin;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.restrictions.McRestriction;
import com.zalralix.api.sysmsg.McSystemMessage;
import com.zalralix.util.McKey;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The files under standin/ on the class path, and the records, which a data folder (if given) keeps across runs.
 */
final class McStandInApplication {

	private static final String BASE = "standin/";
	/** The table of the user notifications (a notification pane's records). */
	static final String NOTIFICATIONS = "notifications";

	private final Path dataFolder;
	private final Properties index = load("application.properties");
	private final Properties users = load("users.properties");
	private final Properties actions = load("actions.properties");
	private final Map<String, McStandInTable> tables = new LinkedHashMap<>();
	private final Map<MiKey, McSystemMessage> messages = new LinkedHashMap<>();
	/** The scope each user set on a message (dismissed it), by user. */
	private final Map<String, Map<MiKey, McSystemMessage.Scope>> scopes = new HashMap<>();
	/**
	 * The modification times of the data folder's files as last read; the notes of notifications.csv as last read, the notifications
	 * as last calculated (CSV) and the number of times they changed.
	 */
	private final Map<String, FileTime> read = new HashMap<>();
	private String notes;
	private String notifications;
	private int notificationChanges;
	private String httpAddress = "";

	McStandInApplication(final Path dataFolder) throws IOException {
		this.dataFolder = dataFolder;
		for(final String table : list("tables")) {
			final Path stored = dataFolder == null ? null : dataFolder.resolve(table + ".csv");
			try(Reader reader = stored != null && Files.exists(stored) ? Files.newBufferedReader(stored, StandardCharsets.UTF_8)
					: new StringReader(text("data/" + table + ".csv"))) {
				this.tables.put(table, new McStandInTable(table, reader));
			}
		}
		addMessages(load("messages.properties"));
		notifications();
	}

	/** Messages with new ids (id=scope|title|text), shown from now on for a day. */
	private void addMessages(final Properties messageTexts) {
		for(final String id : messageTexts.stringPropertyNames()) {
			final String[] parts = messageTexts.getProperty(id).split("\\|", 3);
			final LocalDateTime now = LocalDateTime.now();
			this.messages.putIfAbsent(McKey.key(id), new McSystemMessage(McKey.key(id), McSystemMessage.Scope.valueOf(parts[0]),
					new McSystemMessage.Text(McText.text(parts[1]), McText.text(parts[2])), McSystemMessage.Time.period(now, now.plusDays(1))));
		}
	}

	/** True when the data folder holds the file and it changed since it was last read. */
	private boolean modified(final String file) throws IOException {
		final Path stored = this.dataFolder == null ? null : this.dataFolder.resolve(file);
		if(stored == null || !Files.exists(stored)) {
			return false;
		}
		final FileTime time = Files.getLastModifiedTime(stored);
		return !time.equals(this.read.put(file, time));
	}

	private static Properties load(final String name) {
		final Properties properties = new Properties();
		try(Reader reader = new StringReader(text(name))) {
			properties.load(reader);
		} catch(final IOException e) {
			throw new IllegalStateException(name, e);
		}
		return properties;
	}

	/** A file of the application, as text; empty when it does not exist. */
	static String text(final String name) {
		final byte[] bytes = bytes(name);
		return bytes == null ? "" : new String(bytes, StandardCharsets.UTF_8);
	}

	static byte[] bytes(final String name) {
		try(InputStream in = McStandInApplication.class.getClassLoader().getResourceAsStream(BASE + name)) {
			return in == null ? null : in.readAllBytes();
		} catch(final IOException e) {
			throw new IllegalStateException(name, e);
		}
	}

	List<String> list(final String key) {
		final List<String> values = new ArrayList<>();
		for(final String value : this.index.getProperty(key, "").trim().split("\\s+")) {
			if(!value.isEmpty()) {
				values.add(value);
			}
		}
		return values;
	}

	String property(final String key, final String defaultValue) {
		return this.index.getProperty(key, defaultValue);
	}

	/** Password, roles (comma-separated) and language of the user; null for an unknown user. */
	synchronized String[] user(final String name) {
		final String entry = this.users.getProperty(name.toLowerCase());
		return entry == null ? null : entry.split("\\|", -1);
	}

	synchronized Set<String> userNames() {
		return this.users.stringPropertyNames();
	}

	synchronized void setPassword(final String name, final String password) {
		final String[] user = user(name);
		user[0] = password;
		this.users.setProperty(name.toLowerCase(), String.join("|", user));
	}

	/** Field assignments ("field=value") of an application action of a table. */
	String action(final String table, final MiKey actionName) {
		return this.actions.getProperty(table + "." + actionName.asString());
	}

	/** The names of a table's application actions. */
	List<MiKey> actions(final String table) {
		final List<MiKey> names = new ArrayList<>();
		for(final String action : this.actions.stringPropertyNames()) {
			if(action.startsWith(table + ".")) {
				names.add(McKey.key(action.substring(table.length() + 1)));
			}
		}
		return names;
	}

	McStandInTable table(final String name) {
		final McStandInTable table = this.tables.get(name);
		if(table == null) {
			throw new IllegalArgumentException("No table " + name);
		}
		return table;
	}

	boolean hasTable(final String name) {
		return this.tables.containsKey(name);
	}

	/** Writes the table to the data folder, if there is one. */
	void changed(final McStandInTable table) throws IOException {
		if(this.dataFolder != null) {
			Files.createDirectories(this.dataFolder);
			try(Writer out = Files.newBufferedWriter(this.dataFolder.resolve(table.getName() + ".csv"), StandardCharsets.UTF_8)) {
				table.write(out);
			}
		}
	}

	/** True for the name of an enumeration. */
	static boolean enumeration(final String type) {
		return load("enumerations.properties").containsKey(type);
	}

	/** The values of each enumeration (enumerations.properties: type=literal,literal,...), numbered from 0. */
	List<McPopupDataValue> enumerations() {
		final List<McPopupDataValue> values = new ArrayList<>();
		final Properties enumerations = load("enumerations.properties");
		for(final String type : enumerations.stringPropertyNames()) {
			final String[] literals = enumerations.getProperty(type).split(",");
			for(int i = 0; i < literals.length; i++) {
				values.add(McPopupDataValue.create(McKey.key(type), McKey.key(literals[i].trim()), i, McText.text(literals[i].trim()), 1));
			}
		}
		return values;
	}

	/** The system messages: those shipped, then those of the data folder's messages.properties, read again when it changed. */
	synchronized List<McSystemMessage> messages() {
		try {
			if(modified("messages.properties")) {
				final Properties added = new Properties();
				try(Reader reader = Files.newBufferedReader(this.dataFolder.resolve("messages.properties"), StandardCharsets.UTF_8)) {
					added.load(reader);
				}
				addMessages(added);
			}
		} catch(final IOException e) {
			throw new UncheckedIOException(e);
		}
		return new ArrayList<>(this.messages.values());
	}

	/** The system messages as the user sees them: in the scope the user set on each. */
	synchronized List<McSystemMessage> messages(final String user) {
		final List<McSystemMessage> messages = new ArrayList<>();
		for(final McSystemMessage message : messages()) {
			messages.add(new McSystemMessage(message.getDigest(), this.scopes.getOrDefault(user, Map.of()).getOrDefault(message.getDigest(), message.getScope()),
					message.getText(), message.getTime()));
		}
		return messages;
	}

	/**
	 * Recalculates the user notifications: those of notifications.csv (the data folder's, if it holds one) and one for each open
	 * order, naming it and its customer. The number of times they changed so far.
	 */
	synchronized int notifications() throws IOException {
		if(modified(NOTIFICATIONS + ".csv") || this.notes == null) {
			final Path stored = this.dataFolder == null ? null : this.dataFolder.resolve(NOTIFICATIONS + ".csv");
			this.notes = stored != null && Files.exists(stored) ? Files.readString(stored) : text("data/" + NOTIFICATIONS + ".csv");
		}
		final StringBuilder csv = new StringBuilder(this.notes);
		final McDataValueMap open = new McDataValueMap();
		open.put(McKey.key("status"), McStringDataValue.createUnlimited("open"));
		for(final McDataValueMap order : table("orders").select(List.of(McRestriction.create(open)), List.of())) {
			final McDataValueMap customer = new McDataValueMap();
			customer.put(McKey.key("customerNo"), order.getTS(McKey.key("customerNo")));
			final List<McDataValueMap> customers = table("customers").select(List.of(McRestriction.create(customer)), List.of());
			csv.append(String.format("%n%1$s;openOrders;Open orders;;Sales;;Order {0} of {1} is open;%1$s;'%2$s';;;;orders;orderTable;;Open orders;%1$s;orderNo;;;"
					+ "orderFilter;Open orders;%1$s;orderNo;;;;", order.getTS(McKey.key("orderNo")).getAsString(),
					customers.isEmpty() ? "" : customers.get(0).getTS(McKey.key("name")).getAsString()));
		}
		if(!csv.toString().equals(this.notifications)) {
			this.notifications = csv.toString();
			this.tables.put(NOTIFICATIONS, new McStandInTable(NOTIFICATIONS, new StringReader(this.notifications)));
			this.notificationChanges++;
		}
		return this.notificationChanges;
	}

	synchronized void setMessageScope(final String user, final MiKey digest, final McSystemMessage.Scope scope) {
		this.scopes.computeIfAbsent(user, u -> new HashMap<>()).put(digest, scope);
	}

	Properties environment() {
		return load("environment.properties");
	}

	/** The environment values of a user: those for all, with "USER/PATH" values in place of PATH, "{http}" the stand-in's HTTP address. */
	Properties environment(final String user) {
		final Properties all = environment();
		final Properties values = new Properties();
		for(final String path : all.stringPropertyNames()) {
			if(!path.contains("/")) {
				values.setProperty(path, all.getProperty(user + "/" + path, all.getProperty(path)).replace("{http}", this.httpAddress));
			}
		}
		return values;
	}

	/** The stand-in's HTTP address ("http://HOST:PORT"), for the environment values that point at it. */
	void setHttpAddress(final String httpAddress) {
		this.httpAddress = httpAddress;
	}

}
