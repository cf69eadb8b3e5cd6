package com.zalralix.widgets.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.ui.style.McWidgetStyle;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.listener.McAbstractChangeId;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.widgets.models.combo.McComboPickerColumnModelAdapter;
import com.zalralix.widgets.models.combo.McComboPickerRecord;
import com.zalralix.widgets.models.combo.McComboPickerWidgetModel;
import com.zalralix.widgets.models.empty.McEmptyTextModel;
import com.zalralix.widgets.models.table.MiTableWidgetColumnModel;
import com.zalralix.widgets.models.table.MiTableWidgetRecord;
import com.zalralix.widgets.values.McStringGuiValue;
import com.zalralix.widgets.values.McStringRestrictionGuiValue;
import com.zalralix.widgets.values.MiGuiValue;
import com.zalralix.widgets.values.MiRestrictionGuiValue;

class McAbstractTextModelTest {

	/** A text model over a held value, counting the values set. */
	private static class McHeldModel extends McEmptyTextModel {
		private MiGuiValue<String> value;
		private final MiList<MeRestrictionOperator> omitted;
		private final MiList<MiTableWidgetColumnModel> columns = McTypeSafe.createArrayList();
		int sets;

		McHeldModel(final MiGuiValue<String> value, final MiList<MeRestrictionOperator> omitted) {
			super(McWidgetStyle.emptyWidgetStyle());
			this.value = value;
			this.omitted = omitted;
		}

		@Override
		protected MiGuiValue<String> getModelValue() {
			return this.value;
		}

		@Override
		protected void setModelValue(final MiGuiValue<String> newValue) {
			this.value = newValue;
			this.sets++;
		}

		@Override
		protected MiList<MeRestrictionOperator> getOperatorsToOmit() {
			return this.omitted;
		}

		@Override
		public Iterable<MiTableWidgetColumnModel> getColumns() {
			return this.columns;
		}
	}

	@SuppressWarnings("unchecked")
	private static MeRestrictionOperator operator(final McHeldModel model) {
		return ((MiRestrictionGuiValue<String>) model.getModelValue()).getOperator();
	}

	@Test
	void typedTextBecomesAValueOfTheModelsKindOnlyWhenItChanged() {
		final McHeldModel model = new McHeldModel(McStringRestrictionGuiValue.EMPTY, McTypeSafe.<MeRestrictionOperator> emptyList());
		model.setGuiValue("ab");
		assertEquals(MeRestrictionOperator.PREFIX, operator(model));
		assertEquals("ab*", model.getGuiValue(false, true));
		model.setGuiValue("ab*");
		assertEquals(1, model.sets);
		assertTrue(model.isTouched());

		final McHeldModel equalsModel = new McHeldModel(McStringRestrictionGuiValue.EMPTY,
				McTypeSafe.createArrayList(MeRestrictionOperator.EQUALS));
		equalsModel.setGuiValue("ab");
		assertEquals(MeRestrictionOperator.EQUALS, operator(equalsModel));
		assertEquals("ab", equalsModel.getGuiValue(false, true));
	}

	@Test
	void pickingTakesTheValueOfTheRecordsTextCellAndTellsWidgets() {
		final McHeldModel model = new McHeldModel(McStringGuiValue.EMPTY, McTypeSafe.<MeRestrictionOperator> emptyList());
		model.columns.add(new McComboPickerColumnModelAdapter(McText.undefined()));
		final MiTableWidgetRecord<?> record = new McComboPickerRecord(McText.text("Yes"), 1);
		model.pickValue(McOpt.<MiTableWidgetRecord> opt(record));
		assertEquals("Yes", model.getModelValue().getValidValue());

		final MiList<McAbstractChangeId<?>> changes = McTypeSafe.createArrayList();
		model.addListener(map -> changes.addAll(map.keySet()));
		model.valueChanged(true);
		model.acquireFocus(MeDirection.TAB);
		assertEquals(McTypeSafe.createArrayList(MiBasicWidgetModel.VALUE_CHANGED, MiBasicWidgetModel.ACQUIRE_FOCUS), changes);

		final McComboPickerWidgetModel combo = new McComboPickerWidgetModel();
		combo.setItems(new String[] { "10", "20" });
		combo.select(5);
		assertEquals(-1, combo.getSelectionIndex());
		combo.select(1);
		combo.setItems(new String[] { "10" });
		assertEquals(0, combo.getSelectionIndex());
	}
}
