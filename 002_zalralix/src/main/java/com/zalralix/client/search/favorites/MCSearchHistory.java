/*
 * Keeps a back/forward history of search states and exposes it as a Swing list model. Indices
 * 0..past-1 are the past stack from bottom to top, followed by the future stack from bottom to
 * top, and each push, pop, clear or trim fires the matching interval event. pushPast records a new
 * state and drops the future. moveBackInTime and moveForwardInTime pop until they reach a state
 * that differs from the current one, then push a clone of the current state onto the opposite
 * stack. Limits from MZalralixIni keep only the newest entries, both in the live stacks and,
 * through the static overloads, in persisted work area, dialog and tab states.
 */
package com.zalralix.client.search.favorites;

import com.zalralix.api.env.macini.MZalralixIni;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import javax.swing.AbstractListModel;

import jaxb.workarea.DialogFrameState;
import jaxb.workarea.DialogState;
import jaxb.workarea.PaneState;
import jaxb.workarea.QueryTableState;
import jaxb.workarea.ResultTableState;
import jaxb.workarea.SearchHistoriesState;
import jaxb.workarea.SearchHistoryState;
import jaxb.workarea.SearchState;
import jaxb.workarea.TabPaneState;
import jaxb.workarea.TabState;
import jaxb.workarea.WorkAreaState;

public class MCSearchHistory extends AbstractListModel {

	/**
	 * Check if anyone of search history states in a search history state collection is different from any search history state
	 * 
	 * @param searchHistoryStates Search history state collection
	 * @param aSearchHistoryState Any different search history state
	 * @return True if at least one search history state in a search history state collection is different from any search history state
	 */
	private static boolean anySearchHistoryStateDifferent(Collection<SearchHistoryState> searchHistoryStates, SearchHistoryState aSearchHistoryState) {
		// Null or empty collections and a null comparison state give false, and null entries are
		// skipped; for example, [C, C] against C is false, while [B, C] against C is true.
		if(searchHistoryStates != null && !searchHistoryStates.isEmpty() && aSearchHistoryState != null) {
			for(SearchHistoryState iSearchHistoryState : searchHistoryStates) {
				if(iSearchHistoryState != null && !aSearchHistoryState.equals(iSearchHistoryState)) {
					return true;
				}
			}
		}
		return false;
	}

	private final MZalralixIni zalralixIni;

	/**
	 * The top of each stack is the entry nearest the present: the most recent state left behind
	 * for the past stack, and the next state forward for the future stack.
	 */
	private final Stack<SearchHistoryState> pastSearchHistoryStateStack;
	private final Stack<SearchHistoryState> futureSearchHistoryStateStack;

	public MCSearchHistory(MZalralixIni aZalralixIni) {
		super();
		zalralixIni = aZalralixIni;

		pastSearchHistoryStateStack = new Stack<>();
		futureSearchHistoryStateStack = new Stack<>();
	}

	@Override
	public int getSize() {
		return pastSearchHistoryStateStack.size()+futureSearchHistoryStateStack.size();
	}

	@Override
	public Object getElementAt(int index) {
		// Out-of-range indices return null instead of throwing.
		if(index >= 0 && index < pastSearchHistoryStateStack.size()) {
			return pastSearchHistoryStateStack.get(index);
		} else if(index >= pastSearchHistoryStateStack.size() && index < pastSearchHistoryStateStack.size()+futureSearchHistoryStateStack.size()) {
			return futureSearchHistoryStateStack.get(index-pastSearchHistoryStateStack.size());
		} else {
			return null;
		}
	}

	private boolean isMoveInTimePossible() {
		if(zalralixIni != null && zalralixIni.isLimitSearchHistoryEnabled()) {
			// With the limit enabled, a limit of 1 or less disables both directions; with no ini,
			// or with the limit off, moving is allowed.
			return zalralixIni.getLimitSearchHistory() > 1;
		} else {
			return true;
		}
	}

	public boolean isMoveBackInTimePossible(SearchHistoryState currentSearchHistoryState) {
		if(currentSearchHistoryState != null) {
			return isMoveInTimePossible() && !pastSearchHistoryStateStack.empty() && anySearchHistoryStateDifferent(pastSearchHistoryStateStack, currentSearchHistoryState);
		} else {
			return false;
		}
	}

	public SearchHistoryState moveBackInTime(SearchHistoryState currentSearchHistoryState) {
		/* Move to past search history state */
		SearchHistoryState backSearchHistoryState = null;
		if(isMoveBackInTimePossible(currentSearchHistoryState)) {
			// Pops until a state differs from the current one, discarding equal entries; for
			// example, past [A, B, C] with current C pops C, then returns B and leaves [A]. Each
			// removal is reported at the old top index, and running out of entries yields null.
			do {
				int pastIndex = pastSearchHistoryStateStack.size();
				if(pastIndex > 0) {
					pastIndex--;
					backSearchHistoryState = pastSearchHistoryStateStack.pop();
					fireIntervalRemoved(this, pastIndex, pastIndex);
				} else {
					backSearchHistoryState = null;
				}
			} while(backSearchHistoryState != null && backSearchHistoryState.equals(currentSearchHistoryState));
		} else {
			backSearchHistoryState = null;
		}

		/* Push current search history state to future search history state stack */
		if(currentSearchHistoryState != null) {
			futureSearchHistoryStateStack.push((SearchHistoryState) currentSearchHistoryState.clone());
			int futureIndex = pastSearchHistoryStateStack.size()+futureSearchHistoryStateStack.size()-1;
			fireIntervalAdded(this, futureIndex, futureIndex);

			limitSearchHistory(pastSearchHistoryStateStack.size(), futureSearchHistoryStateStack);
		}

		return backSearchHistoryState;
	}

	public void pushPast(SearchHistoryState pastSearchHistoryState) {
		if(pastSearchHistoryState != null) {
			SearchHistoryState lastSearchHistoryState = pastSearchHistoryStateStack.isEmpty() ? null : pastSearchHistoryStateStack.peek();
			// A state equal to the current top is not pushed again, yet trimming still runs. A new
			// entry drops the forward history; for example, past [A] and future [X, Y] with B
			// pushed reports index 1 as added and then 2..3 as removed.
			if(lastSearchHistoryState == null || lastSearchHistoryState != null && !lastSearchHistoryState.equals(pastSearchHistoryState)) {
				pastSearchHistoryStateStack.push((SearchHistoryState) pastSearchHistoryState.clone());

				int pastIndex = pastSearchHistoryStateStack.size()-1;
				fireIntervalAdded(this, pastIndex, pastIndex);

				int futureSize = futureSearchHistoryStateStack.size();
				if(futureSize > 0) {
					futureSearchHistoryStateStack.clear();

					fireIntervalRemoved(this, pastSearchHistoryStateStack.size(), pastSearchHistoryStateStack.size()+futureSize-1);
				}
			}

			/* Limit search history states in past search history states stack */
			limitSearchHistory(0, pastSearchHistoryStateStack);
		}
	}

	public boolean isMoveForwardInTimePossible(SearchHistoryState currentSearchHistoryState) {
		if(currentSearchHistoryState != null) {
			return isMoveInTimePossible() && !futureSearchHistoryStateStack.empty() && anySearchHistoryStateDifferent(futureSearchHistoryStateStack, currentSearchHistoryState);
		} else {
			return false;
		}
	}

	public SearchHistoryState moveForwardInTime(SearchHistoryState currentSearchHistoryState) {
		/* Move to future search history state */
		SearchHistoryState forwardSearchHistoryState = null;
		if(isMoveForwardInTimePossible(currentSearchHistoryState)) {
			int futureIndex = futureSearchHistoryStateStack.size();
			do {
				if(!futureSearchHistoryStateStack.isEmpty()) {
					// Recomputed on each pass as the last list position, which is where the future
					// stack's top appears. Example: past empty, future [C, B], current A pops B
					// and returns it, then A becomes the only past entry.
					futureIndex = pastSearchHistoryStateStack.size()+futureSearchHistoryStateStack.size()-1;
					forwardSearchHistoryState = futureSearchHistoryStateStack.pop();
					fireIntervalRemoved(this, futureIndex, futureIndex);
				} else {
					forwardSearchHistoryState = null;
				}
			} while(forwardSearchHistoryState != null && forwardSearchHistoryState.equals(currentSearchHistoryState));
		} else {
			forwardSearchHistoryState = null;
		}

		/* Push current search history state to past search history state stack */
		if(currentSearchHistoryState != null) {
			// The past stack is trimmed from offset 0 because its dropped entries are the oldest
			// ones, at its bottom.
			pastSearchHistoryStateStack.push((SearchHistoryState) currentSearchHistoryState.clone());

			int pastIndex = pastSearchHistoryStateStack.size()-1;
			fireIntervalAdded(this, pastIndex, pastIndex);

			/* Limit search history states in past search history states stack */
			limitSearchHistory(0, pastSearchHistoryStateStack);
		}

		return forwardSearchHistoryState;
	}

	private List<SearchHistoryState> getPastSearchHistoryStates() {
		List<SearchHistoryState> clonePastSearchHistoryStates = new ArrayList<>();
		// Clones are taken in stack order, bottom first, so the returned list runs from oldest to
		// newest.
		for(SearchHistoryState iPastSearchHistoryState : pastSearchHistoryStateStack) {
			clonePastSearchHistoryStates.add((SearchHistoryState) iPastSearchHistoryState.clone());
		}
		return clonePastSearchHistoryStates;
	}

	private void setPastSearchHistoryStates(List<SearchHistoryState> aPastSearchHistoryStates) {
		if(pastSearchHistoryStateStack != null && !pastSearchHistoryStateStack.isEmpty()) {
			// Removal is reported with the old size before the new entries are added; null inputs
			// are skipped and the rest are cloned.
			int pastSize = pastSearchHistoryStateStack.size();
			if(pastSize > 0) {
				pastSearchHistoryStateStack.clear();

				fireIntervalRemoved(this, 0, pastSize-1);
			}
		}

		if(aPastSearchHistoryStates != null && !aPastSearchHistoryStates.isEmpty()) {
			for(SearchHistoryState iSearchHistoryState : aPastSearchHistoryStates) {
				if(iSearchHistoryState != null) {
					pastSearchHistoryStateStack.add((SearchHistoryState) iSearchHistoryState.clone());
				}
			}
			fireIntervalAdded(this, 0, pastSearchHistoryStateStack.size()-1);
		}
	}

	private List<SearchHistoryState> getFutureSearchHistoryStates() {
		// When the ini asks to discard the future, no forward history is handed out for
		// persistence.
		if(zalralixIni.isDiscardFutureSearchHistoryEnabled()) {
			return new ArrayList<>();
		} else {
			List<SearchHistoryState> cloneFutureSearchHistoryStates = new ArrayList<>();
			for(SearchHistoryState iFutureSearchHistoryState : futureSearchHistoryStateStack) {
				cloneFutureSearchHistoryStates.add((SearchHistoryState) iFutureSearchHistoryState.clone());
			}
			return cloneFutureSearchHistoryStates;
		}
	}

	private void setFutureSearchHistoryStates(List<SearchHistoryState> aFutureSearchHistoryStates) {
		if(futureSearchHistoryStateStack != null && !futureSearchHistoryStateStack.isEmpty()) {
			int futureSize = futureSearchHistoryStateStack.size();
			if(futureSize > 0) {
				futureSearchHistoryStateStack.clear();

				// Indices start at the current past size, so when both stacks change this must run
				// after setPastSearchHistoryStates, as setSearchHistoriesState does, for the
				// events to match list positions.
				fireIntervalRemoved(this, pastSearchHistoryStateStack.size(), pastSearchHistoryStateStack.size()+futureSize-1);
			}
		}

		if(aFutureSearchHistoryStates != null && !aFutureSearchHistoryStates.isEmpty()) {
			for(SearchHistoryState iSearchHistoryState : aFutureSearchHistoryStates) {
				if(iSearchHistoryState != null) {
					futureSearchHistoryStateStack.add((SearchHistoryState) iSearchHistoryState.clone());
				}
			}
			fireIntervalAdded(this, pastSearchHistoryStateStack.size(), pastSearchHistoryStateStack.size()+futureSearchHistoryStateStack.size()-1);
		}
	}

	/* Trims the stack to the configured limit and fires a removal event starting at the given offset */
	private void limitSearchHistory(int validatedSearchHistoryStateOffset, Stack<SearchHistoryState> searchHistoryStateStack) {
		// Passes a copy and no validated state, so the full configured limit applies; for example,
		// limit 3 on [A, B, C, D, E] keeps [C, D, E] and reports removal of offset..offset+1.
		List<SearchHistoryState> limitSearchHistoryStates = limitSearchHistory(zalralixIni, new ArrayList<>(searchHistoryStateStack), null);
		int searchHistoryStateStackSize = searchHistoryStateStack.size();
		int limitSearchHistoryStatesSize = limitSearchHistoryStates.size();
		if(limitSearchHistoryStatesSize < searchHistoryStateStackSize) {
			searchHistoryStateStack.clear();
			searchHistoryStateStack.addAll(limitSearchHistoryStates);

			fireIntervalRemoved(this, validatedSearchHistoryStateOffset, validatedSearchHistoryStateOffset+searchHistoryStateStackSize-limitSearchHistoryStatesSize-1);
		}
	}

	private static List<SearchHistoryState> limitSearchHistory(MZalralixIni aZalralixIni, List<SearchHistoryState> aSearchHistoryStates, SearchHistoryState aValidatedSearchHistoryState) {
		/* Check if search history states limit is enabled */
		if(aZalralixIni.isLimitSearchHistoryEnabled()) {
			/* Check if the last search history state in the list equals the validated search history state */
			boolean validatedSearchHistoryStateHasSearchHistoryState;
			// A non-null validated state that is not already the last entry, or that meets an
			// empty list, lowers the limit by one to leave it a slot, while a null one counts as
			// present. For example, limit 5 with 7 entries whose last differs keeps the newest 4.
			if(aValidatedSearchHistoryState != null) {
				int searchHistoryStatesSize = aSearchHistoryStates.size();
				if(searchHistoryStatesSize > 0) {
					SearchHistoryState lastSearchHistoryState = aSearchHistoryStates.get(searchHistoryStatesSize-1);
					validatedSearchHistoryStateHasSearchHistoryState = lastSearchHistoryState.equals(aValidatedSearchHistoryState);
				} else {
					validatedSearchHistoryStateHasSearchHistoryState = false;
				}
			} else {
				validatedSearchHistoryStateHasSearchHistoryState = true;
			}

			/* Prepare limit of search history states */
			int limitSearchHistory = aZalralixIni.getLimitSearchHistory()-(validatedSearchHistoryStateHasSearchHistoryState ? 0 : 1);
			if(aSearchHistoryStates.size() <= limitSearchHistory) {
				return aSearchHistoryStates;
			} else {
				int searchHistoryStatesSize = aSearchHistoryStates.size();
				// Keeps the tail, the newest entries, as a new list; when no trimming is needed,
				// the same list object is returned.
				List<SearchHistoryState> trimmedSearchHistoryStates = aSearchHistoryStates.subList(searchHistoryStatesSize-limitSearchHistory, searchHistoryStatesSize);
				return new ArrayList<>(trimmedSearchHistoryStates);
			}
		} else {
			return aSearchHistoryStates;
		}
	}

	private static void limitSearchHistory(MZalralixIni aZalralixIni, SearchHistoriesState aSearchHistoriesState, SearchHistoryState aValidatedSearchHistoryState) {
		/* Check if search history states limit is enabled and that search histories state is viable */
		if(aZalralixIni.isLimitSearchHistoryEnabled() && aSearchHistoriesState != null) {
			// Each list is copied before the live list is cleared, because the helper may hand
			// back the list it was given unchanged. The past is trimmed against the validated
			// state, the future against none.
			List<SearchHistoryState> trimmedPastSearchHistoryStates = limitSearchHistory(aZalralixIni, new ArrayList<>(aSearchHistoriesState.getPastSearchHistoryState()), aValidatedSearchHistoryState);
			aSearchHistoriesState.getPastSearchHistoryState().clear();
			aSearchHistoriesState.withPastSearchHistoryState(trimmedPastSearchHistoryStates);

			List<SearchHistoryState> trimmedFutureSearchHistoryStates = limitSearchHistory(aZalralixIni, new ArrayList<>(aSearchHistoriesState.getFutureSearchHistoryState()), null);
			aSearchHistoriesState.getFutureSearchHistoryState().clear();
			aSearchHistoriesState.withFutureSearchHistoryState(trimmedFutureSearchHistoryStates);
		}
	}

	/* Limits against a search history state built from the current search state */
	public static void limitSearchHistory(MZalralixIni aZalralixIni, SearchState aSearchState) {
		if(aSearchState != null) {
			// The validated state combines the search's sort with clones of its query and result
			// table states, so the past keeps a slot for it unless it already ends the past list.
			SearchHistoryState validatedSearchHistoryState = new SearchHistoryState(aSearchState.getSort(),
					aSearchState.getQueryTableState() != null ? (QueryTableState) aSearchState.getQueryTableState().clone() : null,
					aSearchState.getResultTableState() != null ? (ResultTableState) aSearchState.getResultTableState().clone() : null);
			limitSearchHistory(aZalralixIni, aSearchState.getSearchHistoriesState(), validatedSearchHistoryState);
		}
	}

	private static void limitSearchHistory(MZalralixIni aZalralixIni, DialogState aDialogState) {
		if(aDialogState != null) {
			limitSearchHistory(aZalralixIni, aDialogState.getSearchState());
		}
	}

	public static void limitSearchHistory(MZalralixIni aZalralixIni, DialogFrameState aDialogFrameState) {
		if(aDialogFrameState != null) {
			limitSearchHistory(aZalralixIni, aDialogFrameState.getSearchState());
		}
	}

	private static void limitSearchHistory(MZalralixIni aZalralixIni, TabState aTabState) {
		if(aTabState != null) {
			limitSearchHistory(aZalralixIni, aTabState.getDialogState());
		}
	}

	private static void limitSearchHistory(MZalralixIni aZalralixIni, TabPaneState aTabPaneState) {
		if(aTabPaneState != null) {
			for(TabState iTabState : aTabPaneState.getTabState()) {
				limitSearchHistory(aZalralixIni, iTabState);
			}
		}
	}

	private static void limitSearchHistory(MZalralixIni aZalralixIni, PaneState aPane) {
		// Only tab panes are walked; other PaneState types are left untouched.
		if(aPane instanceof TabPaneState) {
			limitSearchHistory(aZalralixIni, (TabPaneState) aPane);
		}
	}

	public static void limitSearchHistory(MZalralixIni aZalralixIni, WorkAreaState aWorkAreaState) {
		if(aWorkAreaState != null) {
			// Both the states from getOldDialogStates and the pane tree are trimmed.
			for(DialogState iOldDialogState : aWorkAreaState.getOldDialogStates()) {
				limitSearchHistory(aZalralixIni, iOldDialogState);
			}
			limitSearchHistory(aZalralixIni, aWorkAreaState.getPaneState());
		}
	}

	public SearchHistoriesState getSearchHistoriesState() {
		// Returns trimmed clones; the future list is empty when discarding is enabled.
		return new SearchHistoriesState(limitSearchHistory(zalralixIni, getPastSearchHistoryStates(), null),
				limitSearchHistory(zalralixIni, getFutureSearchHistoryStates(), null));
	}

	public void setSearchHistoriesState(SearchHistoriesState aSearchHistoriesState) {
		// Incoming lists are trimmed, then cloned entry by entry by the setters. The past is set
		// first so the future's events use the new past size, and a null argument clears both
		// stacks.
		if(aSearchHistoriesState != null) {
			setPastSearchHistoryStates(limitSearchHistory(zalralixIni, aSearchHistoriesState.getPastSearchHistoryState(), null));
			setFutureSearchHistoryStates(limitSearchHistory(zalralixIni, aSearchHistoriesState.getFutureSearchHistoryState(), null));
		} else {
			setPastSearchHistoryStates(null);
			setFutureSearchHistoryStates(null);
		}
	}
}
