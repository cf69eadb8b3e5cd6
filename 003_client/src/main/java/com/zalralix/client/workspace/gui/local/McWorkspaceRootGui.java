/*
 * Builds the top of the workspace GUI tree as a suspendable resource. createGui hands an
 * initializer to the allocation service. The initializer's createRoot adds a fill-layout holder to
 * the parent, and its createRest adds the bound-layout root composite and the base clump GUI, then
 * notifies the animation manager. Visual and animation updates go to the base clump, and layout
 * either runs at once or is merged into one deferred pass.
 */
package com.zalralix.client.workspace.gui.local;

import com.zalralix.client.workspace.gui.local.animation.McAnimationManager;
import com.zalralix.client.workspace.gui.local.layout.McBindLayout;
import com.zalralix.client.workspace.state.MiWorkspaceState4Gui;
import com.zalralix.resourcemanager.McGuiAllocationServiceFactory;
import com.zalralix.resourcemanager.MiSuspendableGuiResource;
import com.zalralix.resourcemanager.initializers.McCompositeInitializer;
import com.zalralix.util.MiOpt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class McWorkspaceRootGui implements MiWorkspaceGui.MiRootGui {

	private class McWorkspaceRootInitializer extends McCompositeInitializer<Composite> {

		public McWorkspaceRootInitializer(final Composite parent) {
			super(parent);
		}

		@Override
		public Composite createRoot() {
			final Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new FillLayout());
			parent.layout();
			return composite;
		}

		@Override
		public void createRest(final Composite root) {
			// rootComposite and baseClumpGui are assigned only here, so they stay null until
			// createRest runs, and the methods that use them assume it has.
			rootComposite = new Composite(root, SWT.NONE);
			rootComposite.setLayout(new McBindLayout());
			root.layout();
			baseClumpGui = new McWorkspaceClumpGui(rootState.getBaseClump(), workspaceGui);
			baseClumpGui.createGui(root, MeClumpLocation.UNDEFINED);
			animationManager.notifyGuiCreated(baseClumpGui, root);
		}

		public int getEstimatedSize() {
			return 3 + McWorkspaceGuiSizeEstimator.getClumpGuiEstimatedSize(rootState.getBaseClump());
		}

		@Override
		public void release(final Composite root) {
			super.release(root);
		}

	}

	private final MiWorkspaceGui workspaceGui;
	private final MiWorkspaceState4Gui.MiRoot rootState;
	private MiSuspendableGuiResource<Composite> workspaceComposite;
	private Composite rootComposite;
	private MiWorkspaceGui.MiClumpGui baseClumpGui;
	private final McAnimationManager animationManager;

	public McWorkspaceRootGui(final MiWorkspaceState4Gui.MiRoot rootState, final MiWorkspaceGui workspaceGui) {
		this.rootState = rootState;
		this.workspaceGui = workspaceGui;
		this.animationManager = workspaceGui.getAnimationManager();
	}

	@Override
	public void createGui(final Composite parent) {
		final McWorkspaceRootInitializer initializer = new McWorkspaceRootInitializer(parent);
		workspaceComposite = McGuiAllocationServiceFactory.getAllocationService().allocateSuspendable(initializer);
	}

	@Override
	public void disposeGui() {
		// Guards against disposal before createGui has allocated the resource.
		if (workspaceComposite != null) {
			workspaceComposite.release();
		}
	}

	@Override
	public Composite getRootComposite() {
		return rootComposite;
	}

	@Override
	public Control getMaximizePlaceholder() {
		final MiOpt<Control> maximizePlaceholder = baseClumpGui.getMaximizePlaceholder();
		// The base clump's placeholder wins; when it has none, the whole root composite serves as
		// placeholder.
		return maximizePlaceholder.getElse(rootComposite);
	}

	@Override
	public void updateVisualState() {
		if (workspaceComposite != null && !workspaceComposite.isReallocating()) {
			// The returned composite is not used; the call is made only for its effect on the
			// allocation, and is skipped while the resource is reallocating.
			workspaceComposite.get();
		}
		baseClumpGui.updateVisualState();
		animationManager.runAnimation(baseClumpGui);
	}

	@Override
	public void updateAnimationState() {
		baseClumpGui.updateAnimationState();
	}

	@Override
	public void suspend() {
		workspaceComposite.suspend();
	}

	/**
	 * True while a deferred layout is queued and still wanted; an immediate layout clears it,
	 * which cancels the queued one.
	 */
	private boolean layoutScheduled = false;

	@Override
	public void layout(final boolean deferred) {
		if (deferred) {
			// Posts one runnable per pending period, so five deferred calls before the queue runs
			// give a single layout.
			if (!layoutScheduled) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// Skips the layout if an immediate layout already ran meanwhile, or if the
						// composite was disposed before the runnable ran.
						if (layoutScheduled && !rootComposite.isDisposed()) {
							rootComposite.layout();
						}
						layoutScheduled = false;
					}
				});
			}
			layoutScheduled = true;
		} else {
			rootComposite.layout();
			layoutScheduled = false;
		}
	}
}
