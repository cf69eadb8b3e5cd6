/*
 * Holds the computed layout of one block as an immutable value. It stores the tab stop range,
 * width sizes, height, both sets of insets, the width without insets and the anchoring strategy.
 * Column and span are derived from the two tab stop positions rather than stored. Equality and
 * hashing cover all nine fields, so two layouts computed from the same inputs compare equal.
 */
package com.zalralix.client.pane.state.local.mdml.structure.elements.blocks;

import com.zalralix.client.pane.state.local.mdml.local.McBlockSizes;
import com.zalralix.client.pane.state.local.mdml.structure.elements.configuration.MiTabStopDefinition;
import com.zalralix.ui.attributes.MeAnchoringStrategy;
import com.zalralix.util.layout.MiInsets;
import com.zalralix.util.layout.MiSizes;

final class McBlockLayout implements MiBlockLayout {
	private final MeBlock blockType;
	private final MiTabStopDefinition startTabStop;
	private final MiTabStopDefinition endTabStop;
	/**
	 * Min, preferred and max widths with the block's effective insets already added.
	 */
	private final McBlockSizes sizes;
	private final MiSizes height;
	/**
	 * Receives the effective insets of the enclosing form element, as passed by McBlock.
	 */
	private final MiInsets formElementInsets;
	/**
	 * The block's effective insets, which already contain its share of the form element insets.
	 */
	private final MiInsets insets;
	/**
	 * The subclass's maximum width before any insets were added.
	 */
	private final int maxWidthWithoutInsets;
	private final MeAnchoringStrategy anchoringStrategy;

	McBlockLayout(final MeBlock blockType, final MiTabStopDefinition startTabStop, final MiTabStopDefinition endTabStop, final McBlockSizes width, final MiSizes height, final MiInsets formElementInsets, final MiInsets insets, final int maxWidthWithoutInsets, final MeAnchoringStrategy anchoringStrategy) {
		this.blockType = blockType;
		this.startTabStop = startTabStop;
		this.endTabStop = endTabStop;
		this.sizes = width;
		this.height = height;
		this.insets = insets;
		this.formElementInsets = formElementInsets;
		this.maxWidthWithoutInsets = maxWidthWithoutInsets;
		this.anchoringStrategy = anchoringStrategy;
	}

	@Override
	public int getColumn() {
		return startTabStop.getPosition();
	}

	@Override
	public int getSpan() {
		return endTabStop.getPosition() - startTabStop.getPosition();
	}

	@Override
	public McBlockSizes getWidth() {
		return sizes;
	}

	@Override
	public MiInsets getFormElementInsets() {
		return formElementInsets;
	}

	@Override
	public MiInsets getInsets() {
		return insets;
	}

	@Override
	public MiSizes getHeight() {
		return height;
	}

	@Override
	public int getMaxWidthWithoutInsets() {
		return maxWidthWithoutInsets;
	}

	@Override
	public MeAnchoringStrategy getAnchoringStrategy() {
		return anchoringStrategy;
	}

	@Override
	public MeBlock getBlockType() {
		return blockType;
	}

	@Override
	public MiTabStopDefinition getStartTabStop() {
		return startTabStop;
	}

	@Override
	public MiTabStopDefinition getEndTabStop() {
		return endTabStop;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((anchoringStrategy == null) ? 0 : anchoringStrategy.hashCode());
		result = prime * result + ((blockType == null) ? 0 : blockType.hashCode());
		result = prime * result + ((endTabStop == null) ? 0 : endTabStop.hashCode());
		result = prime * result + ((formElementInsets == null) ? 0 : formElementInsets.hashCode());
		result = prime * result + ((height == null) ? 0 : height.hashCode());
		result = prime * result + ((insets == null) ? 0 : insets.hashCode());
		result = prime * result + maxWidthWithoutInsets;
		result = prime * result + ((sizes == null) ? 0 : sizes.hashCode());
		result = prime * result + ((startTabStop == null) ? 0 : startTabStop.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if(this == obj) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		if(getClass() != obj.getClass()) {
			return false;
		}
		final McBlockLayout other = (McBlockLayout)obj;
		if(anchoringStrategy != other.anchoringStrategy) {
			return false;
		}
		if(blockType != other.blockType) {
			return false;
		}
		if(endTabStop == null) {
			if(other.endTabStop != null) {
				return false;
			}
		} else if(!endTabStop.equalsTS(other.endTabStop)) {
			return false;
		}
		if(formElementInsets == null) {
			if(other.formElementInsets != null) {
				return false;
			}
		} else if(!formElementInsets.equals(other.formElementInsets)) {
			return false;
		}
		if(height == null) {
			if(other.height != null) {
				return false;
			}
		} else if(!height.equals(other.height)) {
			return false;
		}
		if(insets == null) {
			if(other.insets != null) {
				return false;
			}
		} else if(!insets.equals(other.insets)) {
			return false;
		}
		if(maxWidthWithoutInsets != other.maxWidthWithoutInsets) {
			return false;
		}
		if(sizes == null) {
			if(other.sizes != null) {
				return false;
			}
		} else if(!sizes.equals(other.sizes)) {
			return false;
		}
		if(startTabStop == null) {
			if(other.startTabStop != null) {
				return false;
			}
		} else if(!startTabStop.equalsTS(other.startTabStop)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "McBlockLayout [blockType="
				+ blockType
				+ ", startTabStop="
				+ startTabStop
				+ ", endTabStop="
				+ endTabStop
				+ ", sizes="
				+ sizes
				+ ", height="
				+ height
				+ ", formElementInsets="
				+ formElementInsets
				+ ", insets="
				+ insets
				+ ", maxWidthWithoutInsets="
				+ maxWidthWithoutInsets
				+ ", anchoringStrategy="
				+ anchoringStrategy
				+ "]";
	}

}
