/*
 * Caches block insets and anchoring strategies per form element and block type.
 * getBlockDefinitions lazily creates one accessor per MeFormElements. Each accessor fills its own
 * EnumMap-backed caches on first request, asking the McMdmlConfigurator singleton except for the
 * two padding blocks. Every check-then-put runs inside a synchronized block on the map it touches,
 * so each key is initialized at most once and later calls return the cached object. The class also
 * holds tab-position constants.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.configuration;

import com.zalralix.client.pane.state.local.mdml.structure.elements.MeFormElements;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MeBlock;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.layout.McInsets;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

import java.util.EnumMap;

public final class McBlockConfigurations {
	private McBlockConfigurations() {/* Prevent instantiation. Utility class */}

	/**
	 * One accessor per form element, shared by all callers and guarded by synchronizing on this
	 * map itself.
	 */
	private final static MiMap<MeFormElements, MiElementBlockAccessor> BLOCK_ATTRIBUTE_ACCESSORS =
			McTypeSafe.<MeFormElements, MiElementBlockAccessor> convertMap(new EnumMap<MeFormElements, MiElementBlockAccessor>(MeFormElements.class));

	private final static class McElementBlockAccessor implements MiElementBlockAccessor {

		private final MeFormElements formElement;
		/**
		 * Insets and anchoring caches lock separately, so filling one never waits on the other.
		 */
		private final MiMap<MeBlock, MiInsets> insets = McTypeSafe.convertMap(new EnumMap<MeBlock, MiInsets>(MeBlock.class));
		private final MiMap<MeBlock, MeAnchoringStrategy> anchoringStrategies = McTypeSafe.convertMap(new EnumMap<MeBlock, MeAnchoringStrategy>(MeBlock.class));

		public McElementBlockAccessor(MeFormElements formElement) {
			this.formElement = formElement;
		}

		@Override
		public MiInsets getInsets(MeBlock blockElement) {
			// The configurator lookup runs while the lock is held, so concurrent first calls for
			// the same block wait instead of each computing and overwriting a value.
			synchronized (this.insets) {
				if (this.insets.containsKeyTS(blockElement)) {
					return this.insets.getTS(blockElement);
				} else {
					MiInsets result = initializeInsets(blockElement);
					this.insets.put(blockElement, result);
					return result;
				}
			}
		}

		@Override
		public MeAnchoringStrategy getAnchoringStrategy(MeBlock blockElement) {
			synchronized (this.anchoringStrategies) {
				if (this.anchoringStrategies.containsKeyTS(blockElement)) {
					return this.anchoringStrategies.getTS(blockElement);
				} else {
					MeAnchoringStrategy result = initializeAnchoringStrategy(blockElement);
					this.anchoringStrategies.put(blockElement, result);
					return result;
				}
			}
		}

		private MiInsets initializeInsets(MeBlock blockElement) {
			switch (blockElement) {
			// Padding blocks never consult the configurator: they always get no insets here and
			// FILL anchoring below.
			case LEAD_PADDING:
			case TRAIL_PADDING:
				return McInsets.noInsets();
			default:
				return McMdmlConfigurator.getInstance().getBlockInsetsProperty(this.formElement, blockElement);
			}
		}

		private MeAnchoringStrategy initializeAnchoringStrategy(MeBlock blockElement) {
			switch (blockElement) {
			case LEAD_PADDING:
			case TRAIL_PADDING:
				return MeAnchoringStrategy.FILL;
			default:
				return McMdmlConfigurator.getInstance().getBlockAnchoringProperty(this.formElement, blockElement);
			}
		}

	}

	public static interface MiElementBlockAccessor {
		public MiInsets getInsets(MeBlock blockElement);

		public MeAnchoringStrategy getAnchoringStrategy(MeBlock blockElement);
	}

	/**
	 * Repeated calls with the same form element return the same accessor, so its caches persist
	 * for the life of the class.
	 */
	public static MiElementBlockAccessor getBlockDefinitions(MeFormElements FormElement) {
		synchronized (BLOCK_ATTRIBUTE_ACCESSORS) {
			if (BLOCK_ATTRIBUTE_ACCESSORS.containsKeyTS(FormElement)) {
				return BLOCK_ATTRIBUTE_ACCESSORS.getTS(FormElement);
			} else {
				McElementBlockAccessor blockAccessor = new McElementBlockAccessor(FormElement);
				BLOCK_ATTRIBUTE_ACCESSORS.put(FormElement, blockAccessor);
				return blockAccessor;
			}
		}
	}

	// specific fields

	public static final int START_TAB_POSITION = 0;
	/**
	 * Tab positions run from START_TAB_POSITION 0 to END_TAB_POSITION 12; every other constant
	 * here lies strictly between, for example LABEL_TAB_POSITION at 4.
	 */
	public static final int END_TAB_POSITION = 12;
	public static final int LABEL_TAB_POSITION = 4;

	/**
	 * Each start/end pair keeps start below end: 7 and 9 here, then 5 and 6, 4 and 6, 10 and 11,
	 * and 4 and 6.
	 */
	public static final int SEPARATOR_START_TAB_POSITION = 7;
	public static final int SEPARATOR_END_TAB_POSITION = 9;
	public static final int PAIR_TAB_POSITION = 8;

	/**
	 * Equals PAIR_TAB_POSITION at 8 but is a separate constant, so either can change alone.
	 */
	public static final int FULL_REFERENCE_TAB_POSITION = 8;

	public static final int FULL_PAIR_TAB_POSITION = 6;

	public static final int ZIP_CITY_TAB_POSITION = 7;

	public static final int PERIODYEAR_INNER_SEPARATOR_START_TAB_POSITION = 5;
	public static final int PERIODYEAR_INNER_SEPARATOR_END_TAB_POSITION = 6;

	public static final int FULL_PERIODYEAR_INNER_SEPARATOR_START_TAB_POSITION = 4;
	public static final int FULL_PERIODYEAR_INNER_SEPARATOR_END_TAB_POSITION = 6;

	public static final int PERIODYEAR_INTERVAL_INNER_SEPARATOR_START_TAB_POSITION = 10;
	public static final int PERIODYEAR_INTERVAL_INNER_SEPARATOR_END_TAB_POSITION = 11;

	/**
	 * Detached-element positions sit low in the range: the pair at 2 and the separator from 4 to
	 * 6.
	 */
	public static final int DETACHED_ELEMENT_PAIR_TAB_POSITION = 2;
	public static final int DETACHED_ELEMENT_SEPARATOR_START_TAB_POSITION = 4;
	public static final int DETACHED_ELEMENT_SEPARATOR_END_TAB_POSITION = 6;

}
