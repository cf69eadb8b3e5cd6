/*
 * Turns the text of a dialog spec into an MDSDialog. parse reads the whole Reader into one string,
 * and a scanner made of next, word, quoted and skipSpace cuts it into tags. Each tag has a name
 * and named or nameless attributes, and the scanner skips <!-- --> comments and counts lines as it
 * goes. parseDialog walks the tags through parsePane and parseLinks, builds one MDSTag subclass
 * per tag and fills it through setAttrs; each container ends at the first end tag, which expectEnd
 * matches by name. The parser is also the error sink handed to every tag, and semError always
 * throws, so the first error ends the whole parse.
 */
package com.zalralix.api.tagparser.dialogspec;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import com.zalralix.api.tagparser.MIdTagValue;
import com.zalralix.util.IMParserError;
import com.zalralix.util.MParserException;
import com.zalralix.util.MStringList;

/**
 * Reads a dialog spec: tags of the form <code>&lt;Name value "text" attr=value attr="text"&gt;</code>.
 * 
 * <pre>
 * &lt;Dialog Orders "Orders" type=cardtable version=4.0&gt;
 *   &lt;CardPane customer "Customer"&gt;
 *     &lt;Field custno "Number" type=integer mandatory=true&gt;
 *     &lt;Variable total real "Total"&gt;
 *     &lt;ForeignKey custno Customers&gt;
 *     &lt;Links&gt; &lt;Link show dialog=Orders&gt; &lt;Parameter custno&gt; &lt;/Links&gt;
 *   &lt;/CardPane&gt;
 *   &lt;TablePane orderline "Lines"&gt; ... &lt;/TablePane&gt;
 *   &lt;ActionScripts&gt; &lt;ActionScript recalc "Recalculate"&gt; &lt;/ActionScripts&gt;
 * &lt;/Dialog&gt;
 * </pre>
 * 
 * Dialog, the panes, Links and ActionScripts are closed by their end tag; the other tags stand
 * alone. The layout name type of the dialog is called "layoutname".
 */
public final class MDSParser implements IMParserError {
	/**
	 * Name of the enumeration type that parseDialog creates new for each dialog and hands to every
	 * tag it builds.
	 */
	public static final String LAYOUT_NAME_TYPE = "layoutname";

	/**
	 * One attribute as written: name is null for a value given without a name, and quoted tells a
	 * "text" from a bare word, which decides the nameless slot that takes it.
	 */
	private static final class Attr {
		final String name;
		final String value;
		final boolean quoted;

		Attr(final String name, final String value, final boolean quoted) {
			this.name = name;
			this.value = value;
			this.quoted = quoted;
		}
	}

	/**
	 * A scanned tag: end is set for </Name>, and attrs keep the written order that the nameless
	 * attributes depend on.
	 */
	private static final class Tag {
		final String name;
		final boolean end;
		final List<Attr> attrs = new ArrayList<>();
		final int line;

		Tag(final String name, final boolean end, final int line) {
			this.name = name;
			this.end = end;
			this.line = line;
		}
	}

	private final String text;
	/**
	 * Index of the next unread character of text.
	 */
	private int pos;
	/**
	 * Current line, starting at 1, advanced by countLines, skipSpace and quoted.
	 */
	private int line = 1;
	/**
	 * Line of the '<' of the tag being read; semError reports this line.
	 */
	private int tagLine;
	private final MEnumTypeList enumTypes;

	private MDSParser(final String text, final MEnumTypeList enumTypes) {
		this.text = text;
		this.enumTypes = enumTypes;
	}

	/**
	 * Reads blocks of up to 4096 chars until read returns -1, then parses the whole string; an
	 * empty text fails with "Expected <Dialog>".
	 */
	public static MDSDialog parse(final Reader in, final MEnumTypeList enumTypes) throws IOException, MParserException {
		final StringBuilder sb = new StringBuilder();
		final char[] buf = new char[4096];
		int n;
		while ((n = in.read(buf)) >= 0) {
			sb.append(buf, 0, n);
		}
		return new MDSParser(sb.toString(), enumTypes).parseDialog();
	}

	@Override
	public void semError(final String msg) throws MParserException {
		// Always throws, so no caller continues after a semError call; the line given is that of
		// the tag's '<', not that of the character that failed.
		throw new MParserException("Dialog spec, line " + this.tagLine + ": " + msg);
	}

	private MDSDialog parseDialog() throws MParserException {
		final Tag t = next();
		if (t == null || t.end || !t.name.equalsIgnoreCase("Dialog")) {
			semError("Expected <Dialog>");
		}
		// A dialog without a version attribute gets version 1.
		MDSDialog.Version version = new MDSDialog.Version(1);
		final List<Attr> attrs = new ArrayList<>();
		// The version is removed from the attributes and given to the constructor; only the
		// remaining attributes go through setAttrs.
		for (final Attr a : t.attrs) {
			if ("version".equalsIgnoreCase(a.name)) {
				version = parseVersion(a.value);
			} else {
				attrs.add(a);
			}
		}
		// A new, empty layout name type for this dialog; every tag built below receives this same
		// instance.
		final MEnumFieldTypeTagValue layoutNameType = new MEnumFieldTypeTagValue(LAYOUT_NAME_TYPE, new MStringList());
		final MDSDialog dialog = new MDSDialog(this.enumTypes, layoutNameType, version);
		setAttrs(dialog, attrs);
		final List<MDSPaneSpec> panes = new ArrayList<>();
		MDSActionScriptsSpec scripts = null;
		Tag c;
		// Stops at </Dialog> or at the end of the text; the end-of-text case is reported after the
		// loop.
		while ((c = next()) != null && !(c.end && c.name.equalsIgnoreCase("Dialog"))) {
			if (c.name.equalsIgnoreCase("CardPane") || c.name.equalsIgnoreCase("TablePane")) {
				final MDSPaneSpec pane = c.name.equalsIgnoreCase("CardPane") ? new MDSCardPaneSpec(this.enumTypes, layoutNameType)
						: new MDSTablePaneSpec(this.enumTypes, layoutNameType);
				setAttrs(pane, c.attrs);
				// paneIndex is the pane's position in the dialog and is given to each of its
				// fields and variables; the pane joins the list only after its content is read.
				parsePane(dialog, pane, panes.size(), layoutNameType, c.name);
				panes.add(pane);
			} else if (c.name.equalsIgnoreCase("ActionScripts") && !c.end) {
				scripts = new MDSActionScriptsSpec();
				Tag s;
				// Reads ActionScript tags up to the first end tag, which must be </ActionScripts>;
				// a second ActionScripts block replaces the first.
				while ((s = next()) != null && !s.end) {
					expect(s, "ActionScript");
					final MDSActionScript script = new MDSActionScript(this.enumTypes, layoutNameType);
					setAttrs(script, s.attrs);
					scripts.add(script);
				}
				expectEnd(s, "ActionScripts");
			} else {
				semError("Unexpected tag <" + (c.end ? "/" : "") + c.name + "> in Dialog");
			}
		}
		if (c == null) {
			semError("Missing </Dialog>");
		}
		// A dialog needs at least one pane, so <Dialog X></Dialog> fails here.
		if (panes.isEmpty()) {
			semError("Dialog " + dialog.getName() + " has no pane");
		}
		dialog.setPaneSpecs(panes);
		dialog.setActionScriptsSpec(scripts);
		// check runs after all panes and action scripts are set. Link references are bound after
		// the check, when every pane holds all its fields, so a reference may name a field
		// declared later in its pane.
		dialog.check(this);
		dialog.bindLinkReferenceToFieldOrVariables();
		return dialog;
	}

	private void parsePane(final MDSDialog dialog, final MDSPaneSpec pane, final int paneIndex, final MEnumFieldTypeTagValue layoutNameType, final String paneTag)
			throws MParserException {
		// Keeps the fields and variables in order so that they can be checked once the pane is
		// complete.
		final List<MDSFieldOrVariable> fvs = new ArrayList<>();
		Tag t;
		while ((t = next()) != null && !t.end) {
			if (t.name.equalsIgnoreCase("Field")) {
				final MDSField f = new MDSField(this.enumTypes, layoutNameType, dialog, pane, paneIndex);
				setAttrs(f, t.attrs);
				pane.addFieldOrVariable(f);
				fvs.add(f);
			} else if (t.name.equalsIgnoreCase("Variable")) {
				// A variable's name is its first value, given without a name. <Variable TOTAL real
				// "Total"> gives the name "total", and "real" and "Total" go on to the variable's
				// nameless attributes.
				if (t.attrs.isEmpty() || t.attrs.get(0).name != null) {
					semError("A Variable starts with its name");
				}
				final MDSVariable v = new MDSVariable(new MIdTagValue(t.attrs.get(0).value.toLowerCase()), this.enumTypes, layoutNameType, dialog, pane, paneIndex);
				setAttrs(v, t.attrs.subList(1, t.attrs.size()));
				pane.addFieldOrVariable(v);
				fvs.add(v);
			} else if (t.name.equalsIgnoreCase("ForeignKey")) {
				final MDSFKDef fk = new MDSFKDef(this.enumTypes, layoutNameType);
				setAttrs(fk, t.attrs);
				// A foreign key has no content, so it is checked at once.
				fk.check(this);
				pane.addFKDef(fk);
			} else if (t.name.equalsIgnoreCase("Links")) {
				pane.setLinks(parseLinks(layoutNameType));
			} else {
				semError("Unexpected tag <" + t.name + "> in " + paneTag);
			}
		}
		// The loop stopped at the first end tag, which must name the same pane kind; </TablePane>
		// closing a CardPane is an error.
		expectEnd(t, paneTag);
		// The pane is checked first, then its fields and variables in declaration order. All of
		// these checks run after the whole pane, including ForeignKey and Links tags written after
		// a field, has been read.
		pane.check(this);
		for (final MDSFieldOrVariable fv : fvs) {
			fv.check(this);
		}
	}

	private MDSLinks parseLinks(final MEnumFieldTypeTagValue layoutNameType) throws MParserException {
		final MDSLinks links = new MDSLinks();
		// The most recent Link; the Parameter tags that follow attach to it.
		MDSLink last = null;
		Tag t;
		while ((t = next()) != null && !t.end) {
			if (t.name.equalsIgnoreCase("Link")) {
				last = new MDSLink(this.enumTypes, layoutNameType);
				setAttrs(last, t.attrs);
				last.check(this);
				// Each link starts with an empty parameter list, which the following Parameter
				// tags fill.
				last.setParameters(new MDSLinkParameters());
				links.add(last);
			} else if (t.name.equalsIgnoreCase("Parameter") && last != null && t.attrs.size() == 1) {
				last.getParameters().add(t.attrs.get(0).value);
			} else {
				semError("Unexpected tag <" + t.name + "> in Links");
			}
		}
		expectEnd(t, "Links");
		return links;
	}

	private void setAttrs(final MDSTag tag, final List<Attr> attrs) throws MParserException {
		for (final Attr a : attrs) {
			// A value without a name goes to the next nameless attribute, and a named one goes to
			// the attribute with that id.
			if (a.name == null) {
				tag.setNamelessValue(a.value, a.quoted, this);
			} else {
				tag.setAttribute(a.name, a.value, this);
			}
		}
	}

	private MDSDialog.Version parseVersion(final String v) throws MParserException {
		// Only the first two dot-separated parts are used: "4.0" gives Version(4, 0) and "4" gives
		// Version(4). "4.x" or "" throws NumberFormatException, which is turned into an error.
		final String[] p = v.split("\\.");
		try {
			return p.length == 1 ? new MDSDialog.Version(Integer.parseInt(p[0])) : new MDSDialog.Version(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
		} catch (final NumberFormatException e) {
			semError("Malformed version '" + v + "'");
			// Never reached, because semError throws, but Java requires a return on this path.
			return null;
		}
	}

	private void expect(final Tag t, final String name) throws MParserException {
		if (!t.name.equalsIgnoreCase(name)) {
			semError("Expected <" + name + ">, found <" + t.name + ">");
		}
	}

	private void expectEnd(final Tag t, final String name) throws MParserException {
		// t is null when the text ended before any end tag.
		if (t == null || !t.name.equalsIgnoreCase(name)) {
			semError("Missing </" + name + ">");
		}
	}

	/** @return the next tag, or null at the end of the text. */
	private Tag next() throws MParserException {
		while (true) {
			// Everything up to the next '<' is skipped, so text between tags is ignored.
			final int lt = this.text.indexOf('<', this.pos);
			if (lt < 0) {
				return null;
			}
			// Lines are counted over the skipped text before pos moves, because countLines starts
			// at pos.
			countLines(lt);
			this.pos = lt + 1;
			// <!-- starts a comment that runs up to -->; the lines inside it are counted too.
			if (this.text.startsWith("!--", this.pos)) {
				final int end = this.text.indexOf("-->", this.pos);
				if (end < 0) {
					semError("Unterminated comment");
				}
				countLines(end + 3);
				this.pos = end + 3;
				continue;
			}
			this.tagLine = this.line;
			// A '/' right after '<' marks an end tag, and its name follows.
			final boolean end = peek() == '/';
			if (end) {
				this.pos++;
			}
			final Tag tag = new Tag(word(), end, this.line);
			while (true) {
				skipSpace();
				final char c = peek();
				if (c == '>') {
					this.pos++;
					return tag;
				}
				// A closing "/>" ends the tag just like '>', and the tag is not marked as an end
				// tag.
				if (c == '/' && this.text.startsWith("/>", this.pos)) {
					this.pos += 2;
					return tag;
				}
				// peek gives 0 past the end of the text, so a tag cut off by the end of the text
				// is reported here.
				if (c == 0) {
					semError("Unterminated tag <" + tag.name);
				}
				// A quoted text without a name becomes a nameless value marked as quoted.
				if (c == '"') {
					tag.attrs.add(new Attr(null, quoted(), true));
					continue;
				}
				final String w = word();
				skipSpace();
				// A word followed by '=' is an attribute name whose value is a quoted text or a
				// word; any other word is a nameless bare value. type=card gives the name type and
				// the value card, while Orders on its own gives a nameless value.
				if (peek() == '=') {
					this.pos++;
					skipSpace();
					final boolean q = peek() == '"';
					tag.attrs.add(new Attr(w, q ? quoted() : word(), q));
				} else {
					tag.attrs.add(new Attr(null, w, false));
				}
			}
		}
	}

	/**
	 * Returns 0 to mark the end of the text.
	 */
	private char peek() {
		return this.pos < this.text.length() ? this.text.charAt(this.pos) : 0;
	}

	private void skipSpace() {
		while (this.pos < this.text.length() && Character.isWhitespace(this.text.charAt(this.pos))) {
			// Newlines skipped here are counted, so tagLine stays right for later tags.
			if (this.text.charAt(this.pos) == '\n') {
				this.line++;
			}
			this.pos++;
		}
	}

	/**
	 * Counts newlines from pos up to, but not including, to; callers call it before they move pos.
	 */
	private void countLines(final int to) {
		for (int i = this.pos; i < to; i++) {
			if (this.text.charAt(i) == '\n') {
				this.line++;
			}
		}
	}

	private String word() throws MParserException {
		final int start = this.pos;
		while (this.pos < this.text.length()) {
			final char c = this.text.charAt(this.pos);
			// A word ends at whitespace, '>', '=' or '"'. A '/' ends it only after the first
			// character, so in <Field/> the name is Field and "/>" is left for the tag loop.
			if (Character.isWhitespace(c) || c == '>' || c == '=' || c == '"' || (c == '/' && this.pos > start)) {
				break;
			}
			this.pos++;
		}
		// An empty word is an error, as in '<>' or in 'a= >'.
		if (start == this.pos) {
			semError("Expected a name or value");
		}
		return this.text.substring(start, this.pos);
	}

	private String quoted() throws MParserException {
		final StringBuilder sb = new StringBuilder();
		// Skips the opening quote; on return, pos points just after the closing quote.
		this.pos++;
		while (this.pos < this.text.length()) {
			final char c = this.text.charAt(this.pos++);
			if (c == '"') {
				return sb.toString();
			}
			// A backslash takes the next character literally, so \" puts a quote into the text.
			if (c == '\\' && this.pos < this.text.length()) {
				sb.append(this.text.charAt(this.pos++));
			} else {
				if (c == '\n') {
					this.line++;
				}
				sb.append(c);
			}
		}
		semError("Unterminated text");
		return null;
	}
}
