/*
 * Maps data values to gui values and back. toGuiValue either takes the caller's MeGuiValueType or
 * lets standardType derive one from the data value's class, and convert then builds the matching
 * gui value, using each kind's empty value when the data value is null or undefined.
 * toDataValueFromValid goes the other way by testing the gui value's class.
 * toDataValueFromRestriction uses it for search records and falls back to the restriction's editor
 * text. The casts in convert assume that the chosen type fits the data value's class, and a
 * mismatch raises ClassCastException.
 */
package com.zalralix.widgets.values;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Calendar;

import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataMapDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDateDataValue;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.datavalue.McTimeDataValue;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.api.query.MeRestrictionOperator;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.widgets.models.chart.McChartData;

/** Converts between the server's data values and the widgets' gui values. */
public final class McValueConversionUtil {

	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private McValueConversionUtil() {
	}

	/** The gui value that the data value's own type calls for. */
	public static <T> MiGuiValue<T> toGuiValue(final McDataValue dataValue) {
		// STANDARD here means that the data value's own class decides the kind, through
		// standardType.
		return toGuiValue(dataValue, MeGuiValueType.STANDARD);
	}

	@SuppressWarnings("unchecked")
	public static <T> MiGuiValue<T> toGuiValue(final McDataValue dataValue, final MeGuiValueType guiType) {
		// A STANDARD request is replaced by standardType, and any other type is used as given.
		// This lets a caller ask for TIME_DURATION on a real value that standardType alone would
		// map to REAL.
		return (MiGuiValue<T>) convert(dataValue, guiType == MeGuiValueType.STANDARD ? standardType(dataValue) : guiType);
	}

	/**
	 * Tests instanceof in a fixed order. A data map yields STANDARD, which convert turns into
	 * chart data, and every class not listed here, strings included, falls through to STRING.
	 */
	private static MeGuiValueType standardType(final McDataValue dataValue) {
		if (dataValue instanceof McIntegerDataValue) {
			return MeGuiValueType.INTEGER;
		} else if (dataValue instanceof McRealDataValue) {
			return MeGuiValueType.REAL;
		} else if (dataValue instanceof McAmountDataValue) {
			return MeGuiValueType.AMOUNT;
		} else if (dataValue instanceof McBooleanDataValue) {
			return MeGuiValueType.BOOLEAN;
		} else if (dataValue instanceof McDateDataValue) {
			return MeGuiValueType.DATE;
		} else if (dataValue instanceof McTimeDataValue) {
			return MeGuiValueType.TIME;
		} else if (dataValue instanceof McPopupDataValue) {
			return MeGuiValueType.ENUM;
		} else if (dataValue instanceof McDataMapDataValue) {
			return MeGuiValueType.STANDARD;
		}
		return MeGuiValueType.STRING;
	}

	private static MiGuiValue<?> convert(final McDataValue dataValue, final MeGuiValueType type) {
		// A null data value and an undefined one are treated alike.
		final boolean isNull = dataValue.isNull() || dataValue.isUndefined();
		switch (type) {
		case STANDARD:
			// The cast to McDataMapDataValue means that a non-null value reaching this case must
			// be a data map.
			return new McChartDataGuiValue(isNull ? McChartData.EMPTY : McChartData.create((McDataMapDataValue) dataValue));
		case INTEGER:
			return isNull ? McIntegerGuiValue.EMPTY : new McIntegerGuiValue(Integer.valueOf(((McIntegerDataValue) dataValue).intValue()));
		case REAL:
			return isNull ? McDecimalGuiValue.EMPTY : new McDecimalGuiValue(((McRealDataValue) dataValue).decimalValue());
		case AMOUNT:
			return isNull ? McAmountGuiValue.EMPTY : new McAmountGuiValue(Long.valueOf(((McAmountDataValue) dataValue).longValue()));
		case BOOLEAN:
			return isNull ? McBooleanGuiValue.EMPTY : new McBooleanGuiValue(Boolean.valueOf(dataValue.booleanValue()));
		case DATE:
			if (isNull) {
				return McDateGuiValue.EMPTY;
			}
			final LocalDate date = ((McDateDataValue) dataValue).getDate();
			final Calendar calendar = Calendar.getInstance();
			// clear drops the current date and time, so the set call below leaves only year, month
			// and day; the other fields keep the calendar's cleared defaults.
			calendar.clear();
			// Calendar months are zero-based, so a LocalDate in March (month 3) is stored as 2.
			calendar.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
			return new McDateGuiValue(calendar);
		case TIME:
			if (isNull) {
				return McTimeGuiValue.EMPTY;
			}
			final McTimeDataValue time = (McTimeDataValue) dataValue;
			final Calendar timeCalendar = Calendar.getInstance();
			// After clear, the date fields keep their cleared defaults, so only hour, minute and
			// second carry meaning.
			timeCalendar.clear();
			timeCalendar.set(Calendar.HOUR_OF_DAY, time.getHours());
			timeCalendar.set(Calendar.MINUTE, time.getMinutes());
			timeCalendar.set(Calendar.SECOND, time.getSeconds());
			return new McTimeGuiValue(timeCalendar);
		case TIME_DURATION:
			// A duration arrives as a real number of hours and is read through
			// McTimeDuration.ofHours; toDataValueFromValid writes it back with getHours.
			return isNull ? McTimeDurationGuiValue.EMPTY
					: new McTimeDurationGuiValue(McTimeDuration.ofHours(((McRealDataValue) dataValue).decimalValue()));
		case ENUM:
			// The cast comes before the null check because even the empty popup gui value needs
			// the popup type.
			final McPopupDataValue popup = (McPopupDataValue) dataValue;
			return isNull ? McPopupGuiValue.createEmptyValue(popup.getPopupType())
					: new McPopupGuiValue(McPopupValue.create(popup.getPopupType(), popup.getValue(), popup.getTitle(), popup.getLiteralName(),
							popup.getTypeVersion()));
		case STRING:
		default:
			// Covers STRING and any type not handled above, showing the data value's string form.
			return isNull ? McStringGuiValue.EMPTY : McStringGuiValue.createValidGuiValue(dataValue.getAsString());
		}
	}

	/**
	 * The data value of a valid gui value; a restriction gives the data value of its first operand.
	 *
	 * @param maxLength the maximal length of a string value, when defined
	 */
	public static McDataValue toDataValueFromValid(final MiGuiValue<?> guiValue, final MiOpt<?> maxLength) {
		// Only valid gui values convert; an invalid one fails with an McError that includes its
		// editor value.
		if (!guiValue.isValid()) {
			throw McError.create("Cannot convert the invalid value " + guiValue.getEditorValue());
		}
		// Restrictions are checked first. The first operand converts recursively; with no operand,
		// the prototype is converted instead, or a string null value is returned when there is no
		// prototype.
		if (guiValue instanceof McRestrictionGuiValue) {
			final McRestrictionGuiValue<?> restriction = (McRestrictionGuiValue<?>) guiValue;
			if (restriction.getFirstGuiValue().isDefined()) {
				return toDataValueFromValid(restriction.getFirstGuiValue().get(), maxLength);
			}
			return restriction.getPrototype() == null ? McStringDataValue.getNull() : toDataValueFromValid(restriction.getPrototype(), maxLength);
		}
		// Null here means an empty gui value, and each branch below maps it to the null data value
		// of its own kind.
		final Object value = guiValue.getValidValue();
		// Popups are handled apart because even their null data value needs the popup type, read
		// from the gui value itself.
		if (guiValue instanceof McPopupGuiValue) {
			if (value == null) {
				return McPopupDataValue.getNull(((McPopupGuiValue) guiValue).getPopupType());
			}
			final MiPopupValue popup = (MiPopupValue) value;
			return McPopupDataValue.create(popup.getPopupType(), popup.getLiteralName(), popup.getValue(), popup.getTitle(), popup.getTypeVersion());
		}
		if (guiValue instanceof McIntegerGuiValue) {
			return value == null ? McIntegerDataValue.getNull() : McIntegerDataValue.create(((Integer) value).intValue());
		}
		if (guiValue instanceof McDecimalGuiValue) {
			return value == null ? McRealDataValue.getNull() : McRealDataValue.create((BigDecimal) value);
		}
		if (guiValue instanceof McAmountGuiValue) {
			return value == null ? McAmountDataValue.getNull() : McAmountDataValue.create(((Long) value).longValue());
		}
		if (guiValue instanceof McBooleanGuiValue) {
			return value == null ? McBooleanDataValue.getNull() : McBooleanDataValue.create(((Boolean) value).booleanValue());
		}
		if (guiValue instanceof McDateGuiValue) {
			final Calendar date = (Calendar) value;
			// One is added back to the zero-based Calendar.MONTH, which mirrors the minus one in
			// convert.
			return date == null ? McDateDataValue.getNull()
					: McDateDataValue.create(date.get(Calendar.YEAR), date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH));
		}
		if (guiValue instanceof McTimeGuiValue) {
			final Calendar time = (Calendar) value;
			return time == null ? McTimeDataValue.getNull()
					: McTimeDataValue.create(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
		}
		if (guiValue instanceof McTimeDurationGuiValue) {
			// A duration is stored as a real count of hours, the same form that convert reads for
			// TIME_DURATION.
			return value == null ? McRealDataValue.getNull() : McRealDataValue.create(((McTimeDuration) value).getHours());
		}
		if (guiValue instanceof McChartDataGuiValue) {
			// Chart data gives back the data map it was built from.
			return value == null ? McDataMapDataValue.getNull() : ((McChartData) value).getSource();
		}
		// Every gui value kind not matched above ends up as a string data value.
		if (value == null) {
			return McStringDataValue.getNull();
		}
		final String text = value.toString();
		// The length limit applies only when maxLength is present and holds an Integer. An absent
		// option or any other content gives an unlimited string.
		return maxLength.isDefined() && maxLength.get() instanceof Integer ? McStringDataValue.create(text, ((Integer) maxLength.get()).intValue())
				: McStringDataValue.createUnlimited(text);
	}

	/**
	 * The data value that stands for a field's restriction in a search record: the null value of the
	 * field's type when there is none, the operand's value for a plain equality (or a prefix when
	 * equality is preferred), else the restriction's text.
	 */
	public static McDataValue toDataValueFromRestriction(final MiOpt<MiRestrictionGuiValue<?>> restriction, final MiDataType type,
			final boolean preferEquals) {
		// No restriction, or an empty one, gives the field type's null value.
		if (restriction.isNone() || restriction.get().isEmpty()) {
			return type.getNullValue();
		}
		final MiRestrictionGuiValue<?> value = restriction.get();
		final MeRestrictionOperator operator = value.getOperator();
		// && binds tighter than ||, so PREFIX counts only with preferEquals set. For example, a
		// valid EQUALS restriction on 5 yields the integer 5, while BETWEEN or an invalid
		// restriction falls through to the editor text.
		if (value.isValid() && (operator == MeRestrictionOperator.EQUALS || preferEquals && operator == MeRestrictionOperator.PREFIX)) {
			// No maxLength is given, so string operands come back unlimited.
			return toDataValueFromValid(value, McOpt.none());
		}
		// For an invalid restriction this is the text the user typed.
		return McStringDataValue.createUnlimited(String.valueOf(value.getEditorValue()));
	}

}
