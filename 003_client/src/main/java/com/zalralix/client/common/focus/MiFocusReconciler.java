package com.zalralix.client.common.focus;

/**
 * Keeps a part's focus state in step with the GUI. Reconcilers from McFocusReconcilerFactory call
 * the GUI callback before descending into child candidates.
 */
public interface MiFocusReconciler
{
	/**
	 * Retrieves the current focus instance without changing, or showing, any other focus instances.
	 */
	void reconcileFocusRetrieve();

	/**
	 * Applies focus to current instance and takes over responsibility from other <code>MiFocusReconciler</code>s, if needed, based on the
	 * input argument. The parent state should reflect <code>true</code> if this instance's parent has focus without necessarily having had
	 * focus applied to it through this method.
	 *
	 * @param parentHasFocus
	 */
	public void reconcileFocusApply( boolean parentHasFocus );

}
