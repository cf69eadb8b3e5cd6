/*
 * Declares the state-side view of a pane model, adaptable through IAdaptable and able to supply
 * metadata contexts. It exposes the title, the container pane name, the pane mode, the current
 * record and the dialog layout. Callers can push and remove transient focus strategies, invoke
 * links and register a callback back into the host. The nested types describe model responses,
 * which are dispatched by type through a visitor.
 */
package com.zalralix.client.pane.model;

import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.client.layer.model.MiModelIndex;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataQualifier;
import com.zalralix.metadata.MiMetadataQualifyingContextProvider;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.tuples.MiPair;
import com.zalralix.util.typesafe.MiSet;

import org.eclipse.core.runtime.IAdaptable;

public interface MiPaneModel4State extends IAdaptable, MiMetadataQualifyingContextProvider{
	public MiMetadataContext getMetadataContext(MiMetadataQualifier metadataQualifier);

	public MiText getTitle();
	public MiContainerPaneName getContainerPaneName();
	public MePaneState getPaneMode();

	@Override
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter);

	public MiOpt<MiRecordValue> getCurrentRecordValue();
	public MiOpt<MiRecordValue> getPerceivedCurrentRecordValue();

	/**
	 * Transient focus strategies are pushed and later dropped through
	 * removeTransientFocusStrategy. This variant takes specific field values plus an optional row
	 * position, and the next one targets a single row by model index.
	 */
	public void pushTransientFocusStrategy(MiDataValueMap specificValues, MiOpt<Integer> positionRow);
	public void pushTransientFocusStrategySpecificRow(MiModelIndex index);
	public void removeTransientFocusStrategy();

	public MiOpt<MiDialogLayout> getLayout();

	/**
	 * The registered MiCallback is the model's route back to its host: running a runnable, showing
	 * error dialogs and supplying login rules.
	 */
	public void registerCallback(MiCallback callback);

	public void invokeLink(MiLink link);

	public static interface MiCallback extends IAdaptable{
		/**
		 * The boolean lets the caller force initialization around the given runnable.
		 */
		public void executeCallback(Runnable callback, boolean forceInitialization);
		public void showErrorDialog(MiText text);
		public MiSet<MiKey> getLoginRules();
	}

	/**
	 * accept takes a MiResponseTypeVisitor whose methods match the subinterfaces below. Only
	 * visitRowsChanged receives the response object itself, so a visitor reads the optional
	 * integer range only in that case.
	 */
	public static interface MiResponseType{
		public void accept(MiResponseTypeVisitor visitor);
		public MiOpt<MiPair<Integer, Integer>> getRange();
	}

	public static interface MiAddedRecordResponse extends MiResponseType{
	}

	public static interface MiAllRowsChangedResponse extends MiResponseType{
	}

	public static interface MiRowsChangedResponse extends MiResponseType{
	}

	/**
	 * Pairs the response type with flags saying whether the pane mode or the read-only state
	 * changed.
	 */
	public static interface MiResponse{
		public MiResponseType getResponseType();
		public boolean isPaneModeChanged();
		public boolean isReadOnlyChanged();
	}

	public static interface MiResponseTypeVisitor{
		public void visitAddedRecord();
		public void visitAllRowsChanged();
		public void visitRowsChanged(MiRowsChangedResponse response);
	}
}
