/*
 * Tracks the focusable controls of a pane, grouped by focus type, and works out which control gets
 * focus next when moving forward or backward. Controls keep their registration order inside each
 * type, and a fixed tab order of six types, set in the constructor, decides how movement crosses
 * from one type to the next. getNext and getPrevious first move within the current control's type,
 * then fall back to the private helpers that search later or earlier types and skip hidden
 * controls. select hands focus to the chosen control. The class also keeps separate state about a
 * saved focus candidate and the last focused radio button, which callers set and clear themselves.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.eclipse.core.McTypeSafeAdapter;
import com.zalralix.ui.contexts.McContextService;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiCollection;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.focus.MeInternalWidgetFocusType;

import java.util.ListIterator;

final class McPaneControlsManager {
	/**
	 * Each list holds controls in the order add was called, which is the order traversal uses
	 * within a type; the map's key order is not used for movement between types.
	 */
	private final MiMap<MeInternalWidgetFocusType, MiList<MiInternalFocusablePart>> paneControls = McTypeSafe.createHashMap();
	/**
	 * The index of a type in this list decides cross-type movement: a lower index comes earlier
	 * when tabbing forward.
	 */
	private final MiList<MeInternalWidgetFocusType> tabOrder = McTypeSafe.createArrayList();
	/**
	 * Only written and cleared by callers through saveFocusCandidate and resetSavedFocusCandidate;
	 * traversal never reads it.
	 */
	private MiOpt<MiFocusablePanePart> savedFocusCandidate = McOpt.<MiFocusablePanePart>none();
	/**
	 * Both this and the name below are cleared together by resetPreviousFocusRadioButton, and both
	 * feed getPreviousFocusedRadioButton.
	 */
	private MiOpt<MiInternalFocusablePart> previousFocusedRadioButton = McOpt.none();
	private MiKey previousInOthersListName = McKey.undefined();

	/**
	 * Radio buttons come first and the row height lines picker last, so getInitialPart looks at
	 * radio buttons before anything else.
	 */
	McPaneControlsManager() {
		this.tabOrder.add(MeInternalWidgetFocusType.RADIO_BUTTON);
		this.tabOrder.add(MeInternalWidgetFocusType.OTHERS_LIST_DROPDOWN);
		this.tabOrder.add(MeInternalWidgetFocusType.PAGE_SIZE_DROPDOWN);
		this.tabOrder.add(MeInternalWidgetFocusType.SHOW_LEVEL_CHOOSER);
		this.tabOrder.add(MeInternalWidgetFocusType.ROW_HEIGHT_PICKER);
		this.tabOrder.add(MeInternalWidgetFocusType.ROW_HEIGHT_LINES_PICKER);
	}

	/**
	 * The type's list is created on first use. Duplicates are not checked, so adding the same
	 * control twice puts it in the list twice.
	 */
	void add(final MeInternalWidgetFocusType type, final MiInternalFocusablePart control) {
		if(this.paneControls.containsKeyTS(type)) {
			this.paneControls.getTS(type).add(control);
		}
		else {
			final MiList<MiInternalFocusablePart> list = McTypeSafe.createArrayList();
			list.add(control);
			this.paneControls.putTS(type, list);
		}
	}

	/**
	 * Returns none when the type has no registered controls or no control has the given name. If
	 * several controls share a name, the first one registered wins.
	 */
	MiOpt<MiInternalFocusablePart> get(final MeInternalWidgetFocusType type, final MiKey internalControlName) {
		if(this.paneControls.containsKeyTS(type)) {
			return this.findPaneControlInList(this.paneControls.getTS(type), internalControlName);
		}
		return McOpt.none();
	}

	private MiOpt<MiInternalFocusablePart> findPaneControlInList(final MiList<MiInternalFocusablePart> list, final MiKey internalControlName) {
		for (final MiInternalFocusablePart internalPart : list) {
			if (internalControlName.equalsTS(internalPart.getName())) {
				return McOpt.opt(internalPart);
			}
		}
		return McOpt.none();
	}

	/**
	 * Returns the first visible control of exactly this type, in registration order. It returns
	 * none if the type itself reports it is not focusable, and it never looks at other types.
	 */
	private MiOpt<MiInternalFocusablePart> getFirstFocusablePartInType(final MeInternalWidgetFocusType focusType) {
		final MiCollection<MeInternalWidgetFocusType> types = this.paneControls.keySetTS();

		for (final MeInternalWidgetFocusType type : types) {
			if(type == focusType) {
				final MiList<MiInternalFocusablePart> focusableParts = this.paneControls.getTS(type);
				for (final MiInternalFocusablePart focusablePart : focusableParts) {
					if(focusablePart.isVisible() && type.isFocusable()) {
						return McOpt.opt(focusablePart);
					}
				}
			}
		}
		return McOpt.none();
	}

	/**
	 * Unlike the forward helper, this falls back to earlier types. For example, with
	 * PAGE_SIZE_DROPDOWN (index 2) having no visible control, it tries OTHERS_LIST_DROPDOWN (1),
	 * then RADIO_BUTTON (0), then stops at index -1 with none.
	 */
	private MiOpt<MiInternalFocusablePart> getLastFocusablePartInType(final MeInternalWidgetFocusType focusType) {
		final MiCollection<MeInternalWidgetFocusType> types = this.paneControls.keySetTS();

		for (final MeInternalWidgetFocusType type : types) {
			if(type == focusType) {
				final MiList<MiInternalFocusablePart> focusableParts = this.paneControls.getTS(type);
				// Reverses a copy, so the stored registration order stays unchanged.
				final MiList<MiInternalFocusablePart> reversedParts = McTypeSafe.createArrayList(focusableParts);
				reversedParts.reverse();
				for (final MiInternalFocusablePart focusablePart : reversedParts) {
					if(focusablePart.isVisible() && type.isFocusable()) {
						return McOpt.opt(focusablePart);
					}
				}
			}
		}
		final int newIndex = this.tabOrder.indexOfTS(focusType) - 1;

		// Check if the new index is still within the list
		if (newIndex >= 0 && newIndex < this.tabOrder.size()) {
			final MeInternalWidgetFocusType nextType = this.tabOrder.get(newIndex);
			return this.getLastFocusablePartInType(nextType);
		}
		return McOpt.none();
	}

	/**
	 * Used when nothing has focus yet; the first visible control of the earliest type in the tab
	 * order becomes the starting point.
	 */
	private MiOpt<MiFocusablePanePart> getInitialPart() {
		for (final MeInternalWidgetFocusType type : this.tabOrder) {
			final MiOpt<MiInternalFocusablePart> first = this.getFirstFocusablePartInType(type);

			if (first.isDefined()) {
				return McOpt.opt((MiFocusablePanePart) first.get());
			}
		}
		return McOpt.none();
	}

	/**
	 * Returns none when the current part is not in its type's list or is not visible.
	 */
	MiOpt<MiFocusablePanePart> getNext(final MiOpt<MiFocusablePanePart> current) {
		if (current.isNone()) {
			return this.getInitialPart();
		}
		// Find the widget type for focusCandidate
		final MeInternalWidgetFocusType currentType = this.getWidgetTypeForPanePart(current.get());

		// Get the list of panecontrols for the currentType
		final MiList<MiInternalFocusablePart> currentParts = this.paneControls.getTS(currentType);
		// Without this check, an empty list would simply skip the loop and the method would return
		// none either way.
		if(!currentParts.isEmpty()) {

		for (final MiInternalFocusablePart focusablePart : currentParts) {

			if (focusablePart.isVisible() && focusablePart.equals(current.get())) {
				// Try to get the next part in the currentParts
				final ListIterator<MiInternalFocusablePart> iterator = currentParts.listIterator(currentParts.indexOfTS((MiInternalFocusablePart) current.get()) + 1);

				if (iterator.hasNext()) {
					final MiInternalFocusablePart part = iterator.next();

					if (part.isVisible()) {
						return McOpt.opt(part);
					}
					else {
						// When the control right after the current one is hidden, the search jumps
						// to the next type rather than checking further controls of this type.
						return this.getPartInType(currentType);
					}
				}
				else {
					return this.getPartInType(currentType);
				}
			}
		}
		}
		return McOpt.none();
	}

	/**
	 *
	 * @param part
	 * @return Maps the class type of the part to a MeInternalWidgetFocusType.
	 */
	private MeInternalWidgetFocusType getWidgetTypeForPanePart(final MiFocusablePanePart part) {
		// The part must adapt to MiInternalFocusablePart, because only that interface exposes the
		// focus type used to find its list.
		final MiOpt<MiInternalFocusablePart> internalFocusablePart = McTypeSafeAdapter.getAdapter(MiInternalFocusablePart.class, part);
		McAssert.assertDefined(internalFocusablePart, "Part must be a internal focusable part: {}", part);

		return internalFocusablePart.get().getWidgetFocusType();
	}

	/**
	 * Returns the first visible part in the pane control types following the given type in the tab order
	 *
	 * @param focusType the type to continue after
	 * @return the next visible part, or none if there is none
	 */
	private MiOpt<MiFocusablePanePart> getPartInType(final MeInternalWidgetFocusType focusType) {
		// Example: SHOW_LEVEL_CHOOSER (index 3) tries ROW_HEIGHT_PICKER (4), then recurses to
		// ROW_HEIGHT_LINES_PICKER (5); index 6 equals the size, so the result is none.
		final int newIndex = this.tabOrder.indexOfTS(focusType) + 1;

		if (newIndex < this.tabOrder.size()) {
			final MeInternalWidgetFocusType nextType = this.tabOrder.get(newIndex);
			final MiOpt<MiInternalFocusablePart> nextFocusablePart = this.getFirstFocusablePartInType(nextType);
			if (nextFocusablePart.isDefined()) {
				final MiInternalFocusablePart part = nextFocusablePart.get();
				if (part.isVisible()) {
					return McOpt.opt(part);
				}
				else {
					return this.getPartInType(nextType);
				}
			}
			else {
				return this.getPartInType(nextType);
			}
		}
		return McOpt.none();
	}

	/**
	 * Mirror of getNext. With nothing focused it also starts from getInitialPart, not from the
	 * last control.
	 */
	MiOpt<MiFocusablePanePart> getPrevious(final MiOpt<MiFocusablePanePart> current) {
		if (current.isNone()) {
			return this.getInitialPart();
		}
		// Find the widget type for focusCandidate
		final MeInternalWidgetFocusType currentType = this.getWidgetTypeForPanePart(current.get());
		// Get the list of panecontrols for the currentType
		final MiList<MiInternalFocusablePart> currentParts = this.paneControls.getTS(currentType);

		if (!currentParts.isEmpty()) {

		for (final MiInternalFocusablePart focusablePart : currentParts) {

			if (focusablePart.isVisible() && focusablePart.equals(current.get())) {
				// Try to get the previous part in the currentParts
				final int newPartIndex = currentParts.indexOfTS(focusablePart) - 1;

				// If newPartIndex equals -1 we search in the previous pane control type
				if (newPartIndex < 0) {
					// The current control is first in its type, so the search moves to the last
					// visible control of the previous type. That helper keeps walking further back
					// on its own.
					final int newIndex = this.tabOrder.indexOfTS(currentType) - 1;

					// Check if the new index is still within the list
					if (newIndex >= 0 && newIndex < this.tabOrder.size()) {
						final MeInternalWidgetFocusType nextType = this.tabOrder.get(newIndex);
						final MiOpt<MiInternalFocusablePart> nextFocusablePart = this.getLastFocusablePartInType(nextType);
						if (nextFocusablePart.isDefined()) {
							final MiInternalFocusablePart part = nextFocusablePart.get();
							if (part.isVisible()) {
								return McOpt.opt(part);
							}
							else {
								return this.getPartInType(nextType);
							}
						}
					}
					else {
						// RADIO_BUTTON has no earlier type, so the loop moves on. Unless the
						// current control appears again in the list, the method ends with none.
						continue;
					}
				}
				else {
					// Positioning the iterator at newPartIndex makes next() return the control
					// just before the current one. For example, with current at index 2, next()
					// yields index 1.
					final ListIterator<MiInternalFocusablePart> iterator = currentParts.listIterator(newPartIndex);

					if (iterator.hasNext()) {
						final MiInternalFocusablePart part = iterator.next();

						if (part.isVisible()) {
							return McOpt.opt(part);
						}
						else {
							// A hidden control is skipped by searching the earlier controls of this
							// type, then the earlier types.
							final ListIterator<MiInternalFocusablePart> earlier = currentParts.listIterator(newPartIndex);
							// previous() walks from newPartIndex - 1 down to index 0, so the first
							// visible control found is the nearest earlier one.
							while (earlier.hasPrevious()) {
								final MiInternalFocusablePart earlierPart = earlier.previous();
								if (earlierPart.isVisible()) {
									return McOpt.opt(earlierPart);
								}
							}
							// Only the type directly before is passed in;
							// getLastFocusablePartInType then recurses to still earlier types
							// itself.
							final int newIndex = this.tabOrder.indexOfTS(currentType) - 1;
							if (newIndex >= 0) {
								final MiOpt<MiInternalFocusablePart> earlierTypePart = this.getLastFocusablePartInType(this.tabOrder.get(newIndex));
								if (earlierTypePart.isDefined()) {
									return McOpt.opt(earlierTypePart.get());
								}
							}
							return McOpt.none();
						}

					}
				}
			}
		}
		}
		return McOpt.none();
	}

	/**
	 * Only MiInternalFocusablePart candidates are acted on. When applySelection is false, focus is
	 * handed to the candidate's reconciler instead of selecting it. In both cases the
	 * pane-controls navigation context is then deactivated; for none or any other part type,
	 * nothing happens and the context stays active.
	 */
	void select(final MiOpt<MiFocusablePanePart> focusCandidate, final boolean applySelection) {
		if (focusCandidate.isDefined()) {
			if(focusCandidate.get() instanceof MiInternalFocusablePart) {
				final MiInternalFocusablePart focusablePart = (MiInternalFocusablePart)focusCandidate.get();
				if(applySelection) {
					focusablePart.select();
				}
				else {
					focusCandidate.get().getFocusReconciler().reconcileFocusRetrieve();
				}
				McContextService.getInstance().deactivateContext("com.zalralix.ui.contexts.InPaneControlsNavigation");
			}
		}
	}

	/**
	 * Saves the focus candidate.
	 *
	 * @param focusCandidate the candidate to save
	 */
	void saveFocusCandidate(final MiOpt<MiFocusablePanePart> focusCandidate) {
		this.savedFocusCandidate = focusCandidate;
	}

	/**
	 *
	 * @return the focus candidate that was previously saved by {@link #saveFocusCandidate(MiOpt)}
	 */
	MiOpt<MiFocusablePanePart> getSavedFocusCandidate() {
		return this.savedFocusCandidate;
	}

	void resetSavedFocusCandidate() {
		this.savedFocusCandidate = McOpt.none();
	}

	void resetPreviousFocusRadioButton() {
		this.previousFocusedRadioButton = McOpt.none();
		this.previousInOthersListName = McKey.undefined();
	}

	void setPreviousFocusedRadioButton(final MiInternalFocusablePart part) {
		this.previousFocusedRadioButton = McOpt.opt(part);
	}

	/**
	 * @return If radiobutton has been focused, it will be returned. Otherwise the radiobutton named by the previous others list entry is returned, unless that entry is still in the others list.
	 */
	MiOpt<MiInternalFocusablePart> getPreviousFocusedRadioButton(final MiList<MiKey> othersList) {
		// The stored radio button takes priority; the name-based lookup is used only when no
		// button was recorded.
		return this.previousFocusedRadioButton.isDefined() ? this.previousFocusedRadioButton : this.getPreviousInOthersList(othersList);
	}

	private MiOpt<MiInternalFocusablePart> getPreviousInOthersList(final MiList<MiKey> othersList) {
		// A name that is still listed in othersList yields none; otherwise the radio button with
		// that name is looked up.
		return this.isPreviousStillInOthersList(othersList) ? McOpt.none() : this.findRadioButton(this.previousInOthersListName);
	}

	/**
	 * Plain linear scan of othersList; an empty list gives false.
	 */
	private boolean isPreviousStillInOthersList(final MiList<MiKey> othersList) {
		for (final MiKey button : othersList) {
			if (this.previousInOthersListName.equalsTS(button)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param buttonName
	 * @return The radiobutton with the same name as input
	 */
	private MiOpt<MiInternalFocusablePart> findRadioButton(final MiKey buttonName) {
		// Searches only RADIO_BUTTON controls, and the first one with a matching name is returned.
		final MiList<MiInternalFocusablePart> radioButtonList = this.paneControls.getTS(MeInternalWidgetFocusType.RADIO_BUTTON);
		for (final MiInternalFocusablePart radioButton : radioButtonList) {
			if (radioButton.getName().equalsTS(buttonName)) {
				return McOpt.opt(radioButton);
			}
		}
		return McOpt.none();
	}

	/**
	 * Only the first registered others-list dropdown is returned, even if more than one was added.
	 */
	MiOpt<MiInternalFocusablePart> getOthersList() {
		final MiList<MiInternalFocusablePart> list = this.paneControls.getTS(MeInternalWidgetFocusType.OTHERS_LIST_DROPDOWN);
		return list.isEmpty() ? McOpt.<MiInternalFocusablePart> none() : McOpt.opt(list.get(0));
	}

	/**
	 * @param buttonName Keeps track of the name of the radiobutton that was last in the others list before the focus was changed
	 */
	void setPreviousInOthersList(final MiKey buttonName) {
		this.previousInOthersListName = buttonName;
	}
}
