/*
 * Builds focus reconcilers that pass focus requests down a tree of focusable parts. Each
 * reconciler first lets its optional GUI callback retrieve or apply focus, then forwards the
 * request to a child candidate's reconciler, so one call at the top walks the whole chain.
 * createOnChildRequest also handles a switch from a previous candidate to a current one, and it
 * routes every call meant for the requesting child through the reconciler passed in for that
 * child. createBasic forwards only to the current candidate. The reconcilers keep no state beyond
 * the final parameters they capture.
 */
package com.zalralix.client.common.focus;

import com.zalralix.logging.markers.McStandardMarkers;
import com.zalralix.util.MiOpt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McFocusReconcilerFactory
{
	private static final Logger logger = LoggerFactory.getLogger( McFocusReconcilerFactory.class );

	/**
	 * The reconciler it returns serves a parent whose child asked for focus; the child is reached
	 * only through reqChildReconciler, never through its own getFocusReconciler.
	 */
	public static MiFocusReconciler createOnChildRequest(
		final MiFocusablePart requestingChild,
		final MiFocusReconciler reqChildReconciler,
		final MiOpt<? extends MiFocusablePart> previousFocusCandidate,
		final MiOpt<? extends MiFocusablePart> currentFocusCandidate,
		final MiOpt<MiCommonFocusGuiCallback> guiCallback,
		final MiOpt<Runnable> applyFocusRunnable )
	{
		return new MiFocusReconciler() {
			@Override
			public void reconcileFocusRetrieve()
			{
				// The isDebugEnabled guard skips building toString, which walks the whole
				// candidate chain, when FOCUS debugging is off.
				if( logger.isDebugEnabled( McStandardMarkers.FOCUS ) ) {
					logger.debug( McStandardMarkers.FOCUS, toString() );
				}
				retrieveFocusFromGui( guiCallback );
				// Stays true only when no branch below reached the requesting child, so that child
				// is still told to retrieve focus at the end.
				boolean runReqChildReconciler = true;
				// Example: with previous A, current B and requesting child C, A retrieves, B
				// applies with false, then C retrieves; with previous C and current B, C retrieves
				// here and the final step is skipped.
				if( isDifferent( previousFocusCandidate, currentFocusCandidate ) ) {
					if( isSame( previousFocusCandidate, requestingChild ) ) {
						reqChildReconciler.reconcileFocusRetrieve();
						runReqChildReconciler = false;
					}
					else {
						reconcileFocusRetrieveOnPtr( previousFocusCandidate );
					}
				}
				// During a retrieve the current candidate is still applied, but with
				// parentHasFocus false, which signals a potential focus change rather than real
				// focus.
				if( isSame( currentFocusCandidate, requestingChild ) ) {
					reqChildReconciler.reconcileFocusApply( false );
					runReqChildReconciler = false;
				}
				else {
					reconcileFocusApplyOnPtr( currentFocusCandidate, false );
				}
				if( runReqChildReconciler ) {
					reqChildReconciler.reconcileFocusRetrieve();
				}
			}

			@Override
			public void reconcileFocusApply( boolean parentHasFocus )
			{
				if( logger.isDebugEnabled( McStandardMarkers.FOCUS ) ) {
					logger.debug( McStandardMarkers.FOCUS, "{} - {}.", toString(), parentHasFocus ); //$NON-NLS-1$
				}
				// Follows the same steps as the retrieve above, except that the GUI callback and
				// the current candidate receive the caller's parentHasFocus.
				applyFocusToGui( guiCallback, parentHasFocus );
				boolean runReqChildReconciler = true;
				if( isDifferent( previousFocusCandidate, currentFocusCandidate ) ) {
					if( isSame( previousFocusCandidate, requestingChild ) ) {
						reqChildReconciler.reconcileFocusRetrieve();
						runReqChildReconciler = false;
					}
					else {
						reconcileFocusRetrieveOnPtr( previousFocusCandidate );
					}
				}
				if( isSame( currentFocusCandidate, requestingChild ) ) {
					reqChildReconciler.reconcileFocusApply( parentHasFocus );
					runReqChildReconciler = false;
				}
				else {
					reconcileFocusApplyOnPtr( currentFocusCandidate, parentHasFocus );
				}
				if( runReqChildReconciler ) {
					reqChildReconciler.reconcileFocusRetrieve();
				}
				// The optional runnable runs last, after the GUI and all candidates have been
				// reconciled.
				if( applyFocusRunnable.isDefined() ) {
					applyFocusRunnable.get().run();
				}
			}

			@Override
			public String toString()
			{
				return toStringForReconciler( currentFocusCandidate, guiCallback );
			}
		};
	}

	private static void applyFocusToGui( MiOpt<MiCommonFocusGuiCallback> guiCallback, boolean parentHasFocus )
	{
		if( guiCallback.isDefined() ) {
			guiCallback.get().applyFocus( parentHasFocus );
		}
	}

	private static void retrieveFocusFromGui( MiOpt<MiCommonFocusGuiCallback> guiCallback )
	{
		if( guiCallback.isDefined() ) {
			guiCallback.get().retrieveFocus();
		}
	}

	/**
	 * Returns false for an empty candidate; otherwise it relies on the candidate's equals.
	 */
	private static final boolean isSame( MiOpt<? extends MiFocusablePart> candidate, MiFocusablePart part )
	{
		if( candidate.isDefined() && candidate.get().equals( part ) ) {
			return true;
		}
		return false;
	}

	private static final boolean isDifferent( MiOpt<? extends MiFocusablePart> previousCandidate, MiOpt<? extends MiFocusablePart> currentCandidate )
	{
		// Uses MiOpt's equals, so the previous candidate is only told to retrieve when the
		// candidate has changed.
		return !previousCandidate.equals( currentCandidate );
	}

	private static void reconcileFocusRetrieveOnPtr( MiOpt<? extends MiFocusablePart> focusablePart )
	{
		if( focusablePart.isDefined() ) {
			focusablePart.get().getFocusReconciler().reconcileFocusRetrieve();
		}
	}

	private static void reconcileFocusApplyOnPtr( MiOpt<? extends MiFocusablePart> focusablePart, boolean parentHasFocus )
	{
		if( focusablePart.isDefined() ) {
			focusablePart.get().getFocusReconciler().reconcileFocusApply( parentHasFocus );
		}
	}

	/**
	 * Builds the debug text from the GUI callback's text, then " -> " and the current candidate's
	 * reconciler, whose own toString continues down the chain; with no callback the leading part
	 * is empty.
	 */
	private static String toStringForReconciler( MiOpt<? extends MiFocusablePart> currentFocusCandidate, MiOpt<MiCommonFocusGuiCallback> guiCallback )
	{
		if( currentFocusCandidate.isDefined() ) {
			return getGuicallbackString( guiCallback ) + " -> " + currentFocusCandidate.get().getFocusReconciler(); //$NON-NLS-1$
		}
		else {
			return getGuicallbackString( guiCallback );
		}
	}

	private static String getGuicallbackString( MiOpt<MiCommonFocusGuiCallback> guiCallback )
	{
		return guiCallback.isDefined() ? guiCallback.get().toString() : ""; //$NON-NLS-1$
	}

	/**
	 * Creates a reconciler that passes focus on to the current focus candidate only.
	 */
	public static MiFocusReconciler createBasic( final MiOpt<? extends MiFocusablePart> currentFocusCandidate, final MiOpt<MiCommonFocusGuiCallback> guiCallback, final boolean showPotentialFocus )
	{
		// Unlike createOnChildRequest, this reconciler has no previous candidate or requesting
		// child to handle.
		return new MiFocusReconciler() {

			@Override
			public void reconcileFocusRetrieve()
			{
				if( logger.isDebugEnabled( McStandardMarkers.FOCUS ) ) {
					logger.debug( McStandardMarkers.FOCUS, toString() );
				}
				retrieveFocusFromGui( guiCallback );
				// showPotentialFocus only changes retrieval: when it is set, the candidate is
				// applied with parentHasFocus false instead of just retrieving.
				if( showPotentialFocus ) {
					reconcileFocusApplyOnPtr( currentFocusCandidate, false );
				}
				else {
					reconcileFocusRetrieveOnPtr( currentFocusCandidate );
				}
			}

			@Override
			public void reconcileFocusApply( boolean parentHasFocus )
			{
				if( logger.isDebugEnabled( McStandardMarkers.FOCUS ) ) {
					logger.debug( McStandardMarkers.FOCUS, "{} - {}", toString(), Boolean.valueOf( parentHasFocus ) ); //$NON-NLS-1$
				}
				applyFocusToGui( guiCallback, parentHasFocus );
				// The GUI callback applies first, then the candidate receives the same
				// parentHasFocus value.
				reconcileFocusApplyOnPtr( currentFocusCandidate, parentHasFocus );
			}

			@Override
			public String toString()
			{
				return toStringForReconciler( currentFocusCandidate, guiCallback );
			}
		};
	}

}
