/*
 * A text model that never holds a value: it always reads the empty string GUI value and ignores
 * writes. It is closed, not mandatory and never waiting. Focus, tab, selection and caret calls do
 * nothing; the caret stays at 0, text aligns left, there is no length limit and there are no
 * links. Only the style passed in varies; a subclass can override getModelValue to show a fixed
 * text, as the combo picker row does.
 */
package com.zalralix.widgets.models.empty;

import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.ui.style.MiWidgetStyle;
import com.zalralix.util.MiOpt;
import com.zalralix.util.McOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.McAbstractTextModel;
import com.zalralix.widgets.ui.link.McLink;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.MiGuiValue;

/** A closed text cell without a value, e.g. for cells a row does not have. */
public class McEmptyTextModel extends McAbstractTextModel<MiGuiValue<String>, String> {

	private final MiWidgetStyle style;

	public McEmptyTextModel(final MiWidgetStyle style) {
		this.style = style;
	}

	@Override
	protected MiGuiValue<String> getModelValue() {
		return McStringGuiValue.EMPTY;
	}

	@Override
	protected void setModelValue(final MiGuiValue<String> value) {
	}

	@Override
	public String getId() {
		// Every instance has the same empty id.
		return "";
	}

	@Override
	public boolean isMandatory() {
		return false;
	}

	@Override
	public boolean isClosed() {
		return true;
	}

	@Override
	public boolean isWaiting() {
		return false;
	}

	@Override
	public MiWidgetStyle getWidgetStyle() {
		return this.style;
	}

	@Override
	public void focusGained() {
	}

	@Override
	public void tabPressed() {
	}

	@Override
	public void shiftTabPressed() {
	}

	@Override
	public void selectionChanged() {
	}

	@Override
	public void updateCaretPosition(final int newCaretPosition) {
	}

	@Override
	public int getFieldCaretPosition() {
		return 0;
	}

	@Override
	public MeTextJustification getDefaultTextAlignment() {
		return MeTextJustification.LEFT;
	}

	@Override
	public MiOpt<Integer> getMaxLength() {
		return McOpt.none();
	}

	@Override
	public MiList<McLink> getLinks(final boolean useFormatting, final boolean isEditMode) {
		return McTypeSafe.emptyList();
	}
}
