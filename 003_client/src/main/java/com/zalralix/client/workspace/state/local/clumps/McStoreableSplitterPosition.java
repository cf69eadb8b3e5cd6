/*
 * Splitter position kept in a metadata context under three keys, percent, minimum and maximum. The
 * constructor pulls each value, falling back to the given default splitter, and builds the current
 * position from them; set replaces the position and pushes the three values back. The getters read
 * the current position. Fixed size and fixed control are neither stored nor taken from the default
 * splitter, so after construction they hold the builder's values.
 */
package com.zalralix.client.workspace.state.local.clumps;

import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.splitter.McClumpSplitterPosition;
import com.zalralix.metadata.McMetadataDefaultValueProvider;
import com.zalralix.metadata.McMetadataKey;
import com.zalralix.metadata.McMetadataValue;
import com.zalralix.metadata.MeMetadataPushPolicy;
import com.zalralix.metadata.MiMetadataContext;
import com.zalralix.metadata.MiMetadataKey;
import com.zalralix.util.McKey;

public class McStoreableSplitterPosition implements MiWorkspace.MiClump.MiSplitterPosition {
	private final MiMetadataContext metadataContext;
	/**
	 * Replaced only by set; every getter reads whichever position was set last.
	 */
	private MiWorkspace.MiClump.MiSplitterPosition splitterPosition;

	/**
	 * Static keys shared by every instance, so positions are kept apart only by their metadata
	 * contexts.
	 */
	private final static MiMetadataKey metadataKeyPct = McMetadataKey.create(McKey.key("splitterPos"));
	private final static MiMetadataKey metadataKeyMin = McMetadataKey.create(McKey.key("splitterMin"));
	private final static MiMetadataKey metadataKeyMax = McMetadataKey.create(McKey.key("splitterMax"));

	public McStoreableSplitterPosition(MiMetadataContext metadataContext, MiWorkspace.MiClump.MiSplitterPosition defaultSplitter) {
		this.metadataContext = metadataContext;

		// Each pull returns the stored value or the default's value; for example, with nothing
		// stored and a default of 30.0 percent, sizePct is 30.0.
		float sizePct = metadataContext.pullMetadata(metadataKeyPct, McMetadataDefaultValueProvider.create(defaultSplitter.getSizePercent())).toFloat().get();
		int sizeMax = metadataContext.pullMetadata(metadataKeyMax, McMetadataDefaultValueProvider.create(defaultSplitter.getSizeMax())).toInteger().get();
		int sizeMin = metadataContext.pullMetadata(metadataKeyMin, McMetadataDefaultValueProvider.create(defaultSplitter.getSizeMin())).toInteger().get();
		splitterPosition = new McClumpSplitterPosition.McBuilder().setSizePercent(sizePct).setSizeMin(sizeMin).setSizeMax(sizeMax).build();
	}

	/**
	 * The position is replaced before storing, so the pushed values are the new ones.
	 */
	public void set(MiWorkspace.MiClump.MiSplitterPosition newSplitter) {
		this.splitterPosition = newSplitter;
		storeMetadata();
	}

	@Override
	public int getSizeMin() {
		return splitterPosition.getSizeMin();
	}

	@Override
	public int getSizeMax() {
		return splitterPosition.getSizeMax();
	}

	@Override
	public float getSizePercent() {
		return splitterPosition.getSizePercent();
	}

	@Override
	public int getFixedSize() {
		return splitterPosition.getFixedSize();
	}

	@Override
	public MiWorkspace.MiClump.MiSplitterPosition.MeFixedControl getFixedControl() {
		return splitterPosition.getFixedControl();
	}

	private void storeMetadata() {
		// Writes the same three keys the constructor reads, so a later instance on this context
		// starts from these values.
		metadataContext.pushMetadata(metadataKeyPct, McMetadataValue.create(splitterPosition.getSizePercent()), MeMetadataPushPolicy.BECOME_DEFAULT);
		metadataContext.pushMetadata(metadataKeyMin, McMetadataValue.create(splitterPosition.getSizeMin()), MeMetadataPushPolicy.BECOME_DEFAULT);
		metadataContext.pushMetadata(metadataKeyMax, McMetadataValue.create(splitterPosition.getSizeMax()), MeMetadataPushPolicy.BECOME_DEFAULT);
	}

	@Override
	public String toString() {
		return splitterPosition.toString();
	}
}
