/*
 * Adapts a field state to a text widget model. Behaviour tied to the field, such as waiting,
 * caret, focus, tab keys, alignment, shadow title, maximum length and enablement, goes to the
 * field state that a subclass returns from getFieldState. The value, row, mandatory and closed
 * flags and the style come from the value fetcher given at construction. Writes go back through
 * the field state with a flag that tells whether the user is typing. Links are found by a link
 * cache that is created on the first getLinks call and reused afterwards.
 */
package com.zalralix.client.field.state.local;

import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Gui.MiModelValueFetcher;
import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.McAbstractTextModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.ui.link.McLinkCache;
import com.zalralix.widgets.values.MiGuiValue;

/**  Abstract family of model adapters that allow text specific gui elements to interact with a field state.
	 The field state centric methods delegate to the field state supplied by subclasses, while the value itself is retrieved through the value fetcher
 */
public abstract class McAbstractFieldStateTextAdapter<T> extends McAbstractTextModel<MiGuiValue<T>, T> {
	/**
	 * Source of the value and its display attributes; it is fixed for the adapter's lifetime.
	 */
	private final MiModelValueFetcher<T> valueFetcher;
	/**
	 * Chosen from the field's data type on the first getLinks call and kept, so a later change of
	 * the type reported by the field state does not change the cache.
	 */
	private McLinkCache linkCache;

	/**
	 * Called by each delegating method, and the adapter keeps no reference of its own to the field
	 * state.
	 */
	abstract MiFieldState4Gui<T> getFieldState();

	public McAbstractFieldStateTextAdapter(MiModelValueFetcher<T> valueFetcher) {
		this.valueFetcher = valueFetcher;
	}

	@Override
	public MiOpt<Integer> getRow() {
		return valueFetcher.getRow();
	}

	@Override
	public boolean isWaiting() {
		return getFieldState().isWaiting();
	}

	@Override
	public void setModelValue(MiGuiValue<T> value) {
		// The true flag marks this write as typing; setModelValueNotTyping passes false for other
		// writes.
		getFieldState().setNewValueFromGui(value,true);
	}

	protected void setModelValueNotTyping(MiGuiValue<T> value) {
		getFieldState().setNewValueFromGui(value,false);
	}

	@Override
	public void updateCaretPosition(int newCaretPosition) {
		getFieldState().updateCaretPosition(newCaretPosition);
	}

	@Override
	public void focusGained() {
		// The adapter's touched state is reset before focus is requested from the field state.
		untouch();
		getFieldState().requestFocus();
	}

	@Override
	public void endEditing() {
		getFieldState().endEditing();
	}

	@Override
	public void selectionChanged() {
		getFieldState().selectionChanged();
	}

	@Override
	public int getFieldCaretPosition() {
		return getFieldState().getCaretPosition();
	}

	@Override
	public String getId() {
		return getFieldState().getName().asString();
	}

	@Override
	public void tabPressed() {
		getFieldState().tabPressed();
	}

	@Override
	public void shiftTabPressed() {
		getFieldState().shiftTabPressed();
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return getFieldState().getDefaultTextAlignment();
	}

	@Override
	public MiText getShadowTitle() {
		return getFieldState().getShadowTitle();
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		return getFieldState().getMaxLength();
	}

	@Override
	public boolean isLinkEnabled() {
		// Enablement is checked for the row the value fetcher reports, and an undefined row is
		// passed through unchanged.
		return getFieldState().isEnabled(getSortedRowIndex());
	}

	@Override
	public MiGuiValue<T> getModelValue() {
		return valueFetcher.getModelValue();
	}

	protected MiOpt<Integer> getSortedRowIndex() {
		return valueFetcher.getRow();
	}

	@Override
	public boolean isMandatory() {
		return valueFetcher.isMandatory();
	}

	@Override
	public boolean isClosed(){
		return valueFetcher.isClosed();
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return valueFetcher.getWidgetStyle();
	}

	@Override
	public MiList<McLink> getLinks(boolean useFormatting, boolean isEditMode) {
		if (linkCache == null) {
			linkCache = resolveLinkCache();
		}
		// Links are searched in the text form of the value, built with the same formatting and
		// edit-mode flags the caller passed.
		String guiValue = getGuiValue(useFormatting, isEditMode);
		return linkCache.getLinks(guiValue);
	}

	// Only textual types can contain links
	private McLinkCache resolveLinkCache(){
		// AMOUNT, INTEGER, BOOLEAN, DATE, TIME, REAL and DATA_MAP get the NULL cache; STRING,
		// POPUP and any type not listed get a new cache from create. For example, an INTEGER field
		// gets NULL, while a type added to the enum later would get create.
		switch (getFieldState().getType().getType()){
		case AMOUNT:
		case INTEGER:
		case BOOLEAN:
		case DATE:
		case TIME:
		case REAL:
		case DATA_MAP:
			return McLinkCache.NULL();
		case STRING:
		case POPUP:
			return McLinkCache.create();
		default:
			return McLinkCache.create();
		}
	}
}
