/*
 * A two-pane sash form that stores its divider as a splitter position, either a percentage or a
 * fixed pixel size for one pane. setSplitterPosition applies the position, and beforeLayout
 * reapplies the percentage on each layout unless the form is frozen. When a drag finishes,
 * dragComplete turns the new weights into a percentage and passes it, with the available size, to
 * the single registered listener. setSplitterPosition must run before any layout or drag, because
 * both read splitterPosition.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.common.MiWorkspace;
import com.zalralix.client.workspace.common.splitter.McClumpSplitterPosition;
import com.zalralix.client.workspace.common.splitter.McSplitterRequest;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.widgets.sashform.McSashForm;

import org.eclipse.swt.widgets.Composite;

public class McClumpSashForm extends McSashForm {
	
	// Interfaces
	
	public interface MiSplitterListener {
		void splitterChanged(MiWorkspace.MiClump.MiSplitterRequest splitterRequest);
	}

	// Fields

	private MiOpt<MiSplitterListener> splitterListener = McOpt.<MiSplitterListener>none(); 
	private MiWorkspace.MiClump.MiSplitterPosition splitterPosition;

	public McClumpSashForm(Composite parent, int style) {
		super(parent, style);
	}
	
	private float calculatePercent(int size) {
		// Pixels to percent of the available size: 300 of 1200 gives 25.0.
		return (float)100*size/getAvailableControlsSize();
	}
	
	@Override
	protected void dragComplete() {
		float[] weights = getWeights();
		// First pane's pixels from its share of the weights: weights 1 and 3 with 1200 available
		// give 1*1200/4 = 300.
		int size = (int)(weights[0] * getAvailableControlsSize() / (weights[0]+weights[1]));
		float sizePct = calculatePercent(size);
		// Rebuild the splitter position so that it only relies on the primitive fields
		// defined in the MiSplitterPosition interface.
		splitterPosition = new McClumpSplitterPosition.McBuilder(splitterPosition)
								.setSizePercent(sizePct) 
								.build(); 
		fireSplitterChange();
	}

	@Override
	protected void beforeLayout() {
		// While frozen (a sash dragged, or fixed sizes set), layouts keep the current weights or
		// fixed sizes instead of reapplying the stored percentage.
		if (isFrozen()) {
			return;
		}
		applyLiquidSplitterPosition(); 
	}

	public void addSplitterListener(MiSplitterListener splitterListener) {
		// Only one listener is kept; a second call replaces the first.
		this.splitterListener = McOpt.opt(splitterListener);
	}

	private void fireSplitterChange() {
		int availableSize = getAvailableControlsSize();
		// The request pairs the position with the pixel size it was measured against.
		McSplitterRequest splitterRequest = new McSplitterRequest(splitterPosition, availableSize); 
		splitterListener.get().splitterChanged(splitterRequest);
	}

	public void setSplitterPosition(MiWorkspace.MiClump.MiSplitterPosition newSplitterPosition) {
		// Creating a new instance of McClumpSplitterPosition ensures all fields are primitives.
		this.splitterPosition = new McClumpSplitterPosition.McBuilder(newSplitterPosition).build();
		// Fixed sizes are read from the argument; the copy is what later layouts and drags use.
		switch (newSplitterPosition.getFixedControl()){
		case NO_FIX:
			applyLiquidSplitterPosition(); 
			break;
		case FIRST:
			setPixels(new int[]{newSplitterPosition.getFixedSize(),-1});
			break;
		case SECOND:
			setPixels(new int[]{-1,newSplitterPosition.getFixedSize()});
			break;
		}
	}

	private void applyLiquidSplitterPosition() {
		int availableSize = getAvailableControlsSize();
		float percent = splitterPosition.getSizePercent(); 
		// Clamps to pixel bounds: with 1000 available, 5% gives 50 px, and a 100 px minimum turns
		// the percent into 10.
		int absolutePosition = (int) (availableSize * splitterPosition.getSizePercent() * .01f);
		if (absolutePosition < splitterPosition.getSizeMin()) {
			percent = 100f * splitterPosition.getSizeMin() / availableSize;
		}
		// Checked after the minimum, so if the minimum exceeds the maximum, the maximum wins.
		if (absolutePosition > splitterPosition.getSizeMax()) {
			percent = 100f * splitterPosition.getSizeMax()/ availableSize;
		}
		// The weights sum to 100, so they act as the two panes' percentages.
		setWeights(new float[] {percent,100 - percent});
	}
	
}
