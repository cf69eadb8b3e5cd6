package com.zalralix.client.common.focus;

/**
 * Handle GUI interaction for focus. Focus might not have an impact on the GUI and in such cases implementors should simply leave the methods
 * empty. For changes as a result of a focus change, implementors should also call {@link MiFocusReconciler#reconcileFocusApply(boolean)}
 * on the {@link MiFocusablePart} introducing the focus changes. This allows focus to be changed globally without the need to physically move
 * focus via a container.
 */
public interface MiCommonFocusGuiCallback
{
	/**
	 * Asks the GUI layer to apply focus. Depending on if the parent has focus or not the GUI might also be required, through this method, to
	 * change focus according to its needs. If the parent has focus, always show focus. If the parent hasn't focus, use this signal as an
	 * indication for a potential focus change, if the GUI layer implements it. If the GUI holds the true, K-layered, focus currently, the
	 * GUI might validate data, and should be handled gracefully.
	 *
	 * @param parentHasFocus
	 */
	void applyFocus( boolean parentHasFocus );

	/**
	 * Asks the GUI layer to inform if it currently holds focus. This means that the GUI layer has an actual, focused, part. It has nothing to
	 * do with whether the {@link MiFocusablePart} parent implementor is focused or not. Thus, it should not be attempted to optimize e.i.
	 * "if the parent has focus, return true"
	 */
	void retrieveFocus();
}
