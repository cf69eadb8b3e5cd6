package com.zalralix.widgets.models;

import com.zalralix.ui.style.MeTextJustification;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.ui.link.McLink;

/** A field shown and edited as text. */
public interface MiTextWidgetModel extends MiBasicWidgetModel {

	String getGuiValue(boolean useFormatting, boolean isEditMode);

	/** Takes the typed text as the new value. */
	void setGuiValue(String guiValue);

	boolean isValueEmpty();

	boolean isValueValid();

	/** The table row the value belongs to; none for a card field. */
	MiOpt<Integer> getRow();

	void updateCaretPosition(int newCaretPosition);

	int getFieldCaretPosition();

	MeTextJustification getDefaultTextAlignment();

	MiText getShadowTitle();

	MiOpt<Integer> getMaxLength();

	MiList<McLink> getLinks(boolean useFormatting, boolean isEditMode);

	boolean isLinkEnabled();

	void setSelectedText(MiOpt<Object> selectedText);

	/** A second field shown in the same widget (e.g. a currency beside an amount). */
	void setSecondaryField(MiTextWidgetModel secondaryField);

	MiOpt<MiTextWidgetModel> getSecondaryField();

	/** SWT.LEFT or SWT.RIGHT: the side of the secondary field. */
	void setSecondaryFieldAlignment(int alignment);

	int getSecondaryFieldAlignment();
}
