/*
 * Merges Eclipse help contexts into one context for display. Callers add field, pane and workspace
 * ids, and each id is resolved through HelpSystem. When an id is found, its text, related topics
 * and related commands are appended to shared collections, and its title is kept if none has been
 * set yet. getText joins the collected texts and falls back to the id set by addDefaultContext
 * only if no text was collected, so that id must be set before getText is read. A system property
 * turns on debug mode, which labels texts with their ids and records ids that were not found.
 */
package com.zalralix.client.common.help;

import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiDeque;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.ICommandLink;
import org.eclipse.help.IContext;
import org.eclipse.help.IContext2;
import org.eclipse.help.IContext3;
import org.eclipse.help.IHelpResource;

public class McHelpContext implements MiHelpContext {

	private static final String HELP_BUNDLE = "com.zalralix.client.help";
	private static final String FIELD_SEPERATOR = "/";
	private static final String TYPE_SEPERATOR = "#";
	private static final String WORKSPACE_TYPE = "workspace";

	private final boolean debug;

	/**
	 * The set keeps insertion order, so a topic shared by several contexts appears once, in the
	 * order it was first found; the other lists keep duplicates.
	 */
	private final MiSet<IHelpResource> helpResources = McTypeSafe.convertSet(new LinkedHashSet<IHelpResource>(4));
	private final MiList<String> helpText = McTypeSafe.createArrayList();
	private final MiList<String> contextIdList = McTypeSafe.createArrayList();
	private final MiList<ICommandLink> relatedCommands = McTypeSafe.createArrayList();
	private String title = null;
	private String defaultContextId;

	public McHelpContext() {
		super();
		debug = Boolean.parseBoolean(System.getProperty(DEBUG_PROPERTY));
	}

	public McHelpContext(String wsName) {
		super();
		debug = Boolean.parseBoolean(System.getProperty(DEBUG_PROPERTY));
		// Workspace ids take the form name#workspace, for example "main#workspace".
		addContext(wsName + TYPE_SEPERATOR + WORKSPACE_TYPE);
	}

	@Override
	public IHelpResource[] getRelatedTopics() {
		return helpResources.toArray(new IHelpResource[0]);
	}

	@Override
	public String getText() {
		// The default id is looked up lazily here. Once it has contributed text, later calls skip
		// it because the list is no longer empty.
		addDefaultContextHelp();
		final StringBuilder sb = new StringBuilder();
		for (final String text : helpText) {
			sb.append(text + "\n\n");
		}
		return sb.toString();
	}

	private void addDefaultContextHelp() {
		if (helpText.isEmpty() ) {
			addContext(defaultContextId);
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getStyledText() {
		return getText();
	}

	@Override
	public String getCategory(IHelpResource topic) {
		return null;
	}

	@Override
	public ICommandLink[] getRelatedCommands() {
		return relatedCommands.toArray(new ICommandLink[0]);
	}

	@Override
	public void addFieldHelp(MiKey paneContextId, String fName) {
		// A field id is the pane key's canonical form followed by a slash and the field name.
		addContext(paneContextId.asCanonical() + FIELD_SEPERATOR + fName);
	}

	@Override
	public void addPaneHelp(MiDeque<MiKey> contextIds) {
		for (final MiKey contextId : contextIds) {
			addContext(contextId.asString());
		}
	}

	@Override
	public void addWorkspaceHelp(String wsName) {
		addContext(wsName + TYPE_SEPERATOR + WORKSPACE_TYPE);
	}

	@Override
	public void addDefaultContext(String contextId) {
		defaultContextId = contextId;
	}

	private void addContext(String contextId) {
		// Every id is looked up under the help bundle prefix, for example
		// "com.zalralix.client.help.pane/name".
		final IContext context = HelpSystem.getContext(HELP_BUNDLE + "." + contextId);
		addContext(contextId, context);
	}

	private void addContext(String contextId, IContext context) {
		if (context != null) {
			contextIdList.add(contextId);
			final IHelpResource[] resources = context.getRelatedTopics();
			if (resources != null) {
				helpResources.addAll(Arrays.asList(resources));
			}
			String text = context.getText();
			if (debug) {
				text = contextId + ":\n" + text;
			}
			if (text != null) {
				helpText.add(text);
			}
			if (context instanceof IContext2) {
				// Only the first context that supplies a title sets it; later titles are ignored.
				if (title == null) {
					title = ((IContext2)context).getTitle();
				}
			}
			if (context instanceof IContext3) {
				ICommandLink[] commands = ((IContext3)context).getRelatedCommands();
				if (commands != null) {
					relatedCommands.addAll(Arrays.asList(commands));
				}
			}
		} else if (debug) {
			// Ids that were not found are recorded only in debug mode, and they go into the text
			// list, not the id list.
			helpText.add(contextId + " (no match)");
		}
	}

	@Override
	public String toString() {
		// When no ids matched, for example when only debug misses were recorded, the text entries
		// are listed instead.
		final MiList<String> list = contextIdList.isEmpty() ? helpText : contextIdList;
		final StringBuilder sb = new StringBuilder();
		int i = 0;
		for (final String contextId : list) {
			if (i++ > 0) {
				sb.append(", ");
			}
			sb.append(contextId);
		}
		return sb.toString();
	}

	public final static String DEBUG_PROPERTY = "com.zalralix.client.help.debug";

}
