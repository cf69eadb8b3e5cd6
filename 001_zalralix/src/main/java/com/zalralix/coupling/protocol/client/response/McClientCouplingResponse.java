/*
 * Builds the server's answer to one client round trip. Chainable add methods append enumerations,
 * menus and window answers to lists, each held in a small private entry class. Readers get copies
 * of the lists and of the resource map, converted to type-safe wrappers where the interface asks
 * for them.
 */
package com.zalralix.coupling.protocol.client.response;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.menu.MiMenuSpec;
import com.zalralix.coupling.protocol.window.response.MiWindowCouplingResponse;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McWrap;
import com.zalralix.util.MeResourceType;
import com.zalralix.util.MiIdentifier;
import com.zalralix.util.MiWrap;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class McClientCouplingResponse implements MiClientCouplingResponse {

	private static final long serialVersionUID = 1L;

	/**
	 * Each addEnumerations call adds its own entry, so separate popup batches are kept apart, not
	 * merged.
	 */
	private final List<MiEnumerationResponse> enumerations = new ArrayList<>();
	private final List<MiWorkspaceMenuResponse> menus = new ArrayList<>();
	/**
	 * EnumMap keeps its entries ordered by the enum constants' declaration order.
	 */
	private final Map<MeResourceType, McFileResource> resources = new EnumMap<>(MeResourceType.class);
	private final List<MiWindowResponse> windows = new ArrayList<>();
	private boolean ok = true;

	/**
	 * Returns this so that calls chain, e.g. addMenu(id, spec).addWindowResponse(id, answer).
	 */
	public McClientCouplingResponse addEnumerations(final List<McPopupDataValue> popups) {
		// McEnumerations copies the list, so the caller may reuse it afterwards.
		this.enumerations.add(new McEnumerations(popups));
		return this;
	}

	public McClientCouplingResponse addMenu(final MiIdentifier windowId, final MiMenuSpec menuSpec) {
		this.menus.add(new McMenu(windowId, menuSpec));
		return this;
	}

	public McClientCouplingResponse addWindowResponse(final MiIdentifier windowId, final MiWindowCouplingResponse response) {
		this.windows.add(new McWindow(windowId, response));
		return this;
	}

	@Override
	public boolean isOk() {
		return this.ok;
	}

	@Override
	public Iterable<MiEnumerationResponse> getEnumerationResponses() {
		return new ArrayList<>(this.enumerations);
	}

	@Override
	public Iterable<MiWorkspaceMenuResponse> getMenuResponses() {
		return new ArrayList<>(this.menus);
	}

	@Override
	public MiMap<MeResourceType, McFileResource> getGeneralFileResources() {
		// The map is copied before conversion, so the result does not share this response's
		// storage.
		return McTypeSafe.convertMap(new EnumMap<>(this.resources));
	}

	@Override
	public Iterable<MiWindowResponse> getWindowResponses() {
		return new ArrayList<>(this.windows);
	}

	@Override
	public String toString() {
		// Menus print only as a count, while windows print each id=answer pair through
		// McWindow.toString.
		return "McClientCouplingResponse [ok=" + this.ok + ", menus=" + this.menus.size() + ", windows=" + this.windows + "]";
	}

	/**
	 * A window id and its menu spec, serialized as part of the response.
	 */
	private static final class McMenu implements MiWorkspaceMenuResponse {
		private static final long serialVersionUID = 1L;
		private final MiIdentifier windowId;
		private final MiMenuSpec menuSpec;

		McMenu(final MiIdentifier windowId, final MiMenuSpec menuSpec) {
			this.windowId = windowId;
			this.menuSpec = menuSpec;
		}

		@Override
		public MiIdentifier getWindowId() {
			return this.windowId;
		}

		@Override
		public MiMenuSpec getMenuSpec() {
			return this.menuSpec;
		}
	}

	/**
	 * A window answer keyed by its window id; getData wraps the stored answer anew on each call.
	 */
	private static final class McWindow implements MiWindowResponse {
		private static final long serialVersionUID = 1L;
		private final MiIdentifier windowId;
		private final MiWindowCouplingResponse response;

		McWindow(final MiIdentifier windowId, final MiWindowCouplingResponse response) {
			this.windowId = windowId;
			this.response = response;
		}

		@Override
		public MiIdentifier getKey() {
			return this.windowId;
		}

		@Override
		public MiWrap<MiWindowCouplingResponse> getData() {
			return McWrap.wrap(this.response);
		}

		@Override
		public String toString() {
			return this.windowId + "=" + this.response;
		}
	}

	/**
	 * Keeps its own ArrayList copy of the popup values and hands out a further copy on each read,
	 * so neither the caller nor the readers can change it.
	 */
	private static final class McEnumerations implements MiEnumerationResponse {
		private static final long serialVersionUID = 1L;
		private final ArrayList<McPopupDataValue> popups;

		McEnumerations(final List<McPopupDataValue> popups) {
			this.popups = new ArrayList<>(popups);
		}

		@Override
		public MiList<McPopupDataValue> getEnumerations() {
			return McTypeSafe.convertList(new ArrayList<>(this.popups));
		}
	}
}
