/*
 * Collects, through mutable adders, the parts of one client round trip: window requests and menu
 * requests as ordered id pairs, plus a flag asking for every enumeration. The getters hand out
 * list copies, so readers cannot change what was collected.
 */
package com.zalralix.coupling.protocol.client.request;

import com.zalralix.coupling.protocol.window.request.MiWindowModelRequest;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiKey;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class McClientModelRequest implements MiClientModelRequest {

	private static final long serialVersionUID = 1L;

	/**
	 * Lists of entries rather than maps keep the order of adding and allow the same window id more
	 * than once.
	 */
	private final List<Map.Entry<MiIdentifier, MiWindowModelRequest>> windowRequests = new ArrayList<>();
	private final List<Map.Entry<MiIdentifier, MiKey>> menuRequests = new ArrayList<>();
	private boolean allEnumerations;

	public void addWindowRequest(final MiIdentifier windowId, final MiWindowModelRequest request) {
		this.windowRequests.add(new AbstractMap.SimpleImmutableEntry<>(windowId, request));
	}

	/** Asks for the menu of the named window. */
	public void addMenuRequest(final MiIdentifier windowId, final MiKey windowName) {
		this.menuRequests.add(new AbstractMap.SimpleImmutableEntry<>(windowId, windowName));
	}

	/**
	 * Nothing in this class sets the flag back to false.
	 */
	public void requestAllEnumerations() {
		this.allEnumerations = true;
	}

	public List<Map.Entry<MiIdentifier, MiWindowModelRequest>> getWindowRequests() {
		return new ArrayList<>(this.windowRequests);
	}

	public List<Map.Entry<MiIdentifier, MiKey>> getMenuRequests() {
		return new ArrayList<>(this.menuRequests);
	}

	public boolean isAllEnumerations() {
		return this.allEnumerations;
	}

	/**
	 * Entries print in their own key=value form.
	 */
	@Override
	public String toString() {
		return "McClientModelRequest [windows=" + this.windowRequests + ", menus=" + this.menuRequests + ", enumerations=" + this.allEnumerations + "]";
	}
}
