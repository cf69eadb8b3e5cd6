/*
 * Parses a pane reference path such as "a.b->c" into a list of components. Each component has a
 * connection key and an optional source key, and the list is wrapped into a path object. A
 * stateless enum singleton is the public entry point. For each call it creates a fresh parser
 * object over the key's canonical text, which walks a CharacterIterator through small
 * recursive-descent methods following the grammar below. Any malformed input raises an McError
 * that reports the offending character and its index.
 */
package com.zalralix.client.workspace.model.local.model.path;

import com.zalralix.client.pane.model.MiPaneModel4Workspace;
import com.zalralix.client.workspace.model.local.model.path.local.McPaneReferencePath;
import com.zalralix.client.workspace.model.local.model.path.local.McPaneReferencePathComponent;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public final class McPaneReferencePathParser {

	/* ****************************************************************************
	 * Static creation and instance management
	 * ****************************************************************************
	 */

	public static MiPaneReferencePathParser getInstance() {
		// Each parse builds its own parser object, so this one shared instance holds no per-call
		// state.
		return McPaneReferencePathParserInstance.INSTANCE;
	}

	/* ****************************************************************************
	 * Static
	 * ****************************************************************************
	 */

	private final static char COMPONENT_DELIMITER = '.';
	/**
	 * '-' and '>' together form the "->" source marker. Each of them is also a delimiter on its
	 * own, so neither can appear inside an identifier.
	 */
	private final static char SOURCE_DELIMITER_0 = '-';
	private final static char SOURCE_DELIMITER_1 = '>';

	/* ****************************************************************************
	 * Inner types
	 * ****************************************************************************
	 */

	private enum McPaneReferencePathParserInstance implements MiPaneReferencePathParser {
		INSTANCE;

		@Override
		public MiPaneModel4Workspace.MiPaneReferencePath parse(final MiKey paneReferencePath) {
			// The canonical string of the key is what gets parsed, so error positions refer to
			// that string.
			final McPaneReferencePathParserImpl parser = new McPaneReferencePathParserImpl(paneReferencePath.asCanonical());
			final MiList<MiPaneModel4Workspace.MiPaneReferencePathComponent> components = parser.parse();
			return McPaneReferencePath.create(components);
		}

		@Override
		public String toString() {
			return "McPaneReferencePathParser";
		}
	}

	private final static class McPaneReferencePathParserImpl {

		/* ****************************************************************************
		 * Construction
		 * ****************************************************************************
		 */

		public McPaneReferencePathParserImpl(final String text) {
			this.text = text;
		}

		/* ****************************************************************************
		 * Private
		 * ****************************************************************************
		 */

		private MiList<MiPaneModel4Workspace.MiPaneReferencePathComponent> parse() {
			final CharacterIterator cs = new StringCharacterIterator(this.text);
			return path(cs);
		}

		/* *******************************************************
		 * Grammar
		 *
		 * path -> component ('.' component)*
		 * component -> connection ('->' source)?
		 * connection identifier
		 * source identifier
		 * ********************************************************
		 */

		private MiList<MiPaneModel4Workspace.MiPaneReferencePathComponent> path(final CharacterIterator cs) {
			final MiList<MiPaneModel4Workspace.MiPaneReferencePathComponent> components = McTypeSafe.<MiPaneModel4Workspace.MiPaneReferencePathComponent> createArrayList();
			// At least one component is always parsed. After each one, the end of the text stops
			// the loop, and anything else must be '.'; for example, "a.b->c" yields a (no source),
			// then b with source c.
			while (true) {
				final MiPaneModel4Workspace.MiPaneReferencePathComponent component = component(cs);
				components.add(component);

				if (cs.current() == CharacterIterator.DONE) {
					break;
				}
				// Not DONE, expect a path separator followed by a new component
				expect(COMPONENT_DELIMITER, cs);
				// After the '.', the next component rejects a delimiter or the end of the text, so
				// "a." and "a..b" both fail in scanToDelimiter.
				consume(cs);
			}
			return components;
		}

		private MiPaneModel4Workspace.MiPaneReferencePathComponent component(final CharacterIterator cs) {
			final MiKey connection = identifier(cs);
			final MiOpt<MiKey> sourcePtr = source(cs);

			return McPaneReferencePathComponent.create(connection, sourcePtr);
		}

		private MiOpt<MiKey> source(final CharacterIterator cs) {
			// A source exists only when '-' comes next. A lone '>' is left for path to reject, so
			// "a>b" fails with "Expected '.', but found '>'".
			if (cs.current() == SOURCE_DELIMITER_0) {
				consume(cs);
				expect(SOURCE_DELIMITER_1, cs);
				consume(cs);
				// This gives "a->" a specific end-of-path error instead of the generic delimiter
				// error from scanToDelimiter.
				expectNotDone(cs);
				final MiKey source = identifier(cs);
				return McOpt.opt(source);
			} else {
				return McOpt.<MiKey> none();
			}
		}

		private MiKey identifier(final CharacterIterator cs) {
			// The token runs from the current index up to the first delimiter, and the iterator
			// stays on that delimiter for the caller; for "ab->c" from index 0, the end is 2 and
			// the key is "ab".
			final int currentTokenStart = cs.getIndex();
			final int currentTokenEnd = scanToDelimiter(cs);
			return McKey.key(this.text.substring(currentTokenStart, currentTokenEnd));
		}

		private int scanToDelimiter(final CharacterIterator cs) {
			// A token needs at least one character: starting on a delimiter, or at the end of the
			// text, throws. This rejects empty text and paths that begin with '.' or "->".
			if (isDelimiter(cs.current())) {
				throw McError.create("Unexpected delimiter '" + cs.current() + "' at position " + cs.getIndex() + ".");
			}
			// At the end of the text, next returns DONE and leaves the index equal to the text
			// length, which is a valid substring end.
			char c = cs.next();
			while (!isDelimiter(c)) {
				c = cs.next();
			}
			return cs.getIndex();
		}

		private static boolean isDelimiter(final char c) {
			switch (c) {
				case SOURCE_DELIMITER_0:
				case SOURCE_DELIMITER_1:
				case COMPONENT_DELIMITER:
				// DONE is treated as a delimiter so that scanning stops cleanly at the end of the
				// text.
				case CharacterIterator.DONE:
					return true;

				default:
					return false;
			}
		}

		private static void consume(final CharacterIterator cs) {
			// The returned character is dropped; callers read it later through current().
			cs.next();
		}

		private static void expect(final char expectedCharacter, final CharacterIterator cs) {
			if (cs.current() != expectedCharacter) {
				throw McError.create("Expected '" + expectedCharacter + "', but found '" + cs.current() + "' at position " + cs.getIndex() + ".");
			}
		}

		private static void expectNotDone(final CharacterIterator cs) {
			if (cs.current() == CharacterIterator.DONE) {
				throw McError.create("Unexpected end of path at position " + cs.getIndex() + ".");
			}
		}

		/* ****************************************************************************
		 * Instance
		 * ****************************************************************************
		 */

		private final String text;
	}

	private McPaneReferencePathParser() {
	}
}
