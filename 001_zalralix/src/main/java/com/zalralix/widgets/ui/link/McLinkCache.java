/*
 * Finds web and mail addresses in a text with one regular expression and keeps each text's list of
 * links in a map. The map holds at most 64 texts and is emptied whole when it is full. The shared
 * NULL instance returns an empty list for every text. Each address found becomes a link whose
 * activation hands the address to the system's program launcher.
 */
package com.zalralix.widgets.ui.link;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.program.Program;

import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

/** Finds the web and mail addresses in texts, remembering the last texts asked for. */
public class McLinkCache {

	private static final Pattern ADDRESS = Pattern.compile("(?i)\\b((?:https?://|www\\.)[^\\s<>\"]+[^\\s<>\".,;:!?)]|mailto:[^\\s<>\"]+)");
	private static final int SIZE = 64;
	private static final McLinkCache NULL = new McLinkCache(false);

	private final boolean findsLinks;
	private final Map<String, MiList<McLink>> links = new ConcurrentHashMap<>();

	private McLinkCache(final boolean findsLinks) {
		this.findsLinks = findsLinks;
	}

	/** A cache that finds no links, for texts that cannot hold any. */
	public static McLinkCache NULL() {
		return NULL;
	}

	public static McLinkCache create() {
		return new McLinkCache(true);
	}

	public MiList<McLink> getLinks(final String text) {
		if (!this.findsLinks || text == null || text.isEmpty()) {
			return McTypeSafe.emptyList();
		}
		final MiList<McLink> cached = this.links.get(text);
		if (cached != null) {
			return cached;
		}
		final MiList<McLink> found = McTypeSafe.createArrayList();
		final Matcher matcher = ADDRESS.matcher(text);
		while (matcher.find()) {
			found.add(new McAddressLink(matcher.group(1), matcher.start(1)));
		}
		// Clearing everything before the put keeps the map at SIZE entries or fewer without
		// tracking the age of each entry.
		if (this.links.size() >= SIZE) {
			this.links.clear();
		}
		this.links.put(text, found);
		return found;
	}

	private static final class McAddressLink extends McLink {

		McAddressLink(final String text, final int start) {
			super(text, start);
		}

		@Override
		public void activate() {
			final String address = getText();
			Program.launch(address.regionMatches(true, 0, "www.", 0, 4) ? "http://" + address : address);
		}
	}
}
