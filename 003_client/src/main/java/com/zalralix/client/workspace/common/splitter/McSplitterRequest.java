/*
 * Pairs a splitter position with the pixel size available to the split. Every position getter
 * passes through to the wrapped position, so a request also serves as a position.
 */
package com.zalralix.client.workspace.common.splitter;

import com.zalralix.client.workspace.common.MiWorkspace.MiClump.MiSplitterPosition;
import com.zalralix.client.workspace.common.MiWorkspace.MiClump.MiSplitterRequest;

public class McSplitterRequest implements MiSplitterRequest {

	public MiSplitterPosition.MeFixedControl getFixedControl() {
		return splitterPosition.getFixedControl();
	}

	public int getFixedSize() {
		// Delegates to the wrapped position, so for McClumpSplitterPosition it is valid only when
		// a side is fixed.
		return splitterPosition.getFixedSize();
	}

	private final MiSplitterPosition splitterPosition;
	private final int availableSize;

	public McSplitterRequest(MiSplitterPosition splitterPos, int availableSize) {
		this.splitterPosition = splitterPos;
		this.availableSize = availableSize;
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
	public int getAvailableSize() {
		return availableSize;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McSplitterRequest: ");
		// Float pixel share, not clamped to min or max: 800 available at 45% prints 360.0.
		sb.append("pixels: ").append((availableSize * splitterPosition.getSizePercent()) / 100);
		sb.append('/').append(availableSize);
		sb.append(' ').append(splitterPosition.toString());
		return sb.toString();
	}

}
