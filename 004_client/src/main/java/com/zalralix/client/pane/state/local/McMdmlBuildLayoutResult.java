/*
 * Immutable result of building a pane layout, holding the resolved element tree and the references
 * harvested while parsing the MDML layout. Instances come only from the create factory, and the
 * getters return the stored objects as given.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.parsers.mdml.references.MiPaneReferences;
import com.zalralix.client.pane.state.MiZalralixPaneState4Gui;

public final class McMdmlBuildLayoutResult implements MiMdmlBuildLayoutResult {

	private final MiZalralixPaneState4Gui.MiBasicElementLayout elementTree;
	private final MiPaneReferences harvestedReferences;

	public static MiMdmlBuildLayoutResult create(MiZalralixPaneState4Gui.MiBasicElementLayout elementTree, MiPaneReferences harvestedReferences) {
		return new McMdmlBuildLayoutResult(elementTree, harvestedReferences);
	}

	private McMdmlBuildLayoutResult(MiZalralixPaneState4Gui.MiBasicElementLayout elementTree, MiPaneReferences harvestedReferences) {
		this.elementTree = elementTree;
		this.harvestedReferences = harvestedReferences;
	}

	@Override
	public MiZalralixPaneState4Gui.MiBasicElementLayout getElementTree() {
		return this.elementTree;
	}

	@Override
	public MiPaneReferences getReferences() {
		return this.harvestedReferences;
	}

	@Override
	public String toString() {
		// Lists both parts for logging, in the form McMdmlBuildLayoutResult [elementTree=...,
		// harvestedReferences=...].
		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("McMdmlBuildLayoutResult [");
		stringBuilder.append("elementTree=").append(this.elementTree);
		stringBuilder.append(", harvestedReferences=").append(this.harvestedReferences);
		stringBuilder.append(']');
		return stringBuilder.toString();
	}

}
