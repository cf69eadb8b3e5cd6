/*
 * Keeps a window's workspaces in an ordered list and an id-keyed lookup table, which add, remove
 * and replace update together. These methods reject duplicate ids and absent workspaces with an
 * error. A single optional callback, set through registerCallback, is told of each change after
 * both collections are updated. Removal disposes the workspace; replacement does not.
 */
package com.zalralix.client.window.common.window;

import com.zalralix.client.window.common.windowworkspace.MiGeneralWindowWorkspace;
import com.zalralix.util.McIdentifier;
import com.zalralix.util.McObject;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.ArrayList;

public abstract class McGeneralWindow<WW extends MiGeneralWindowWorkspace> extends McObject implements MiGeneralWindow<WW> {
	private final MiText baseTitle;
	private final MiIdentifier id;
	/**
	 * Keeps insertion order; getWindowWorkspaces returns this list itself, so callers see later
	 * changes.
	 */
	private final MiList<WW> windowWorkspaces = McTypeSafe.<WW>convertList(new ArrayList<WW>());

	/**
	 * Null until registerCallback; a later registration replaces the earlier one.
	 */
	private MiCallback<WW> callback;

	/**
	 * Must stay in step with windowWorkspaces; duplicates are detected by id through this table,
	 * not by object equality.
	 */
	protected final MiMap<MiIdentifier, WW> lookupTable = McTypeSafe.createHashMap();

	public McGeneralWindow(MiText baseTitle, MiIdentifier id) {
		super();
		this.id = id;
		this.baseTitle = baseTitle;
	}

	public McGeneralWindow(MiText baseTitle) {
		this(baseTitle, new McIdentifier());
	}

	@Override
	public final void addWindowWorkspace(WW windowWorkspace) {
		if(lookupTable.containsKeyTS(windowWorkspace.getId())) {
			throw McError.create("Window workspace added twice:\n" + this.toString() + '\n' + windowWorkspace.toString());
		} else {
			windowWorkspaces.add(windowWorkspace);
			lookupTable.put(windowWorkspace.getId(), windowWorkspace);
			if(callback != null) {
				callback.windowWorkspaceAdded(windowWorkspace);
			}
		}
	}

	@Override
	public final void removeWindowWorkspace(WW windowWorkspace) {
		// && short-circuits, so the list removal runs only for a known id; if the id is known but
		// the object is not in the list, the table is untouched and an error is thrown.
		if(lookupTable.containsKeyTS(windowWorkspace.getId()) && windowWorkspaces.removeTS(windowWorkspace)) {
			// Disposes the entry stored under that id, taken from the table.
			lookupTable.removeTS(windowWorkspace.getId()).get().dispose();
			if(callback != null) {
				callback.windowWorkspaceRemoved(windowWorkspace);
			}
		} else {
			throw McError.create("Cannot remove non-present window workspace:\n" + this.toString() + '\n' + windowWorkspace.toString());
		}
	}

	// replaces a window workspace without disposing the old one; the old one may be null
	public final void replaceWindowWorkspaces(WW oldWindowWorkspace, WW newWindowWorkspace) {
		if(oldWindowWorkspace != null) { //if not null, remove it
			// As in removal, the list removal happens inside this condition.
			if(!lookupTable.containsKeyTS(oldWindowWorkspace.getId()) || !windowWorkspaces.removeTS(oldWindowWorkspace)) {
				throw McError.create("Cannot remove non-present window workspace:\n" + this.toString() + '\n' + oldWindowWorkspace.toString());
			}
			windowWorkspaces.removeTS(oldWindowWorkspace);
			lookupTable.removeTS(oldWindowWorkspace.getId());
		}
		// The old workspace is already removed here, so a new one sharing its id is accepted; a
		// clash with another id throws, leaving the old one removed.
		if(lookupTable.containsKeyTS(newWindowWorkspace.getId())) {
			throw McError.create("Window workspace added twice:\n" + this.toString() + '\n' + newWindowWorkspace.toString());
		} else {
			windowWorkspaces.add(newWindowWorkspace);
			lookupTable.put(newWindowWorkspace.getId(), newWindowWorkspace);
			if(callback != null) {
				// The callback receives null as the old workspace when none was given.
				callback.windowWorkspaceReplace(oldWindowWorkspace, newWindowWorkspace);
			}
		}
	}

	@Override
	public MiIdentifier getId() {
		return id;
	}

	@Override
	public MiText getBaseTitle() {
		return baseTitle;
	}

	@Override
	public MiList<WW> getWindowWorkspaces() {
		return windowWorkspaces;
	}

	@Override
	public boolean isEmpty() {
		// Emptiness is judged by the lookup table.
		return lookupTable.isEmpty();
	}

	@Override
	public MiOpt<WW> lookup(MiIdentifier windowWorkspaceId) {
		// An unknown id yields an empty MiOpt.
		return lookupTable.getOptTS(windowWorkspaceId);
	}

	public void registerCallback(MiCallback<WW> theCallback) {
		callback = theCallback;
	}

}
