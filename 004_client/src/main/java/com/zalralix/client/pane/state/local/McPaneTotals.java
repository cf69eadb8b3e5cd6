/*
 * Computes and caches the totals rows of a table pane and turns them into GUI cells. Layout totals
 * are registered first; each re-evaluation then computes every total's title from its title
 * expression and, for each field, one value per total ref by folding that field's rows with a sum,
 * average, minimum or maximum evaluator. Results are stored by total name and field name. Cell
 * lookups return a value cell where a value exists, or a title cell in the first visible column
 * when the leading columns hold no total values. Register layout totals before re-evaluating, and
 * re-evaluate before asking for cells, or lookups find nothing or throw.
 */
package com.zalralix.client.pane.state.local;

import com.zalralix.api.data.datavalue.McAmountDataValue;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McDefaultDataValueVisitor;
import com.zalralix.api.data.datavalue.McIntegerDataValue;
import com.zalralix.api.data.datavalue.McRealDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.datavalue.McTimeDataValue;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.gui.MeGuiValueType;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.table.McTotalTitleGuiCell;
import com.zalralix.client.common.table.McTotalValueGuiCell;
import com.zalralix.client.common.table.MiLayoutTotal;
import com.zalralix.client.common.table.MiTotalGuiCell;
import com.zalralix.client.common.table.MiTotalRef;
import com.zalralix.client.field.state.MiFieldState4Gui;
import com.zalralix.client.field.state.MiFieldState4Pane;
import com.zalralix.client.pane.state.local.mdml.local.MeTotalTypes;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.MiEvaluable;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.expression.contexts.MiVariableResolver;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.MiWrap;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.widgets.values.McValueConversionUtil;
import com.zalralix.widgets.values.MiGuiValue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McPaneTotals implements MiPaneTotals {

	private static final Logger	logger	= LoggerFactory.getLogger(McPaneTotals.class);

	private final McPaneStateCommonTable		paneState;
	/**
	 * Registration order is the row order used by getTotalName(row); getLayoutTotal searches by
	 * name, so with duplicate names the first registered entry wins.
	 */
	private final MiList<MiLayoutTotal>			resolvedLayoutTotals;
	/**
	 * Value entries are only added or replaced, so a result stays until the same total and field
	 * are evaluated again.
	 */
	private final EvaluatedTotals				evaluatedTotals;

	private McPaneTotals(final McPaneStateCommonTable paneState) {
		this.paneState = paneState;
		this.resolvedLayoutTotals = McTypeSafe.createArrayList();
		evaluatedTotals = new EvaluatedTotals();
	}

	public static MiPaneTotals create(final McPaneStateCommonTable paneState) {
		return new McPaneTotals(paneState);
	}

	@Override
	public void addLayoutTotal(final MiLayoutTotal total) {
		resolvedLayoutTotals.add(total);
	}

	@Override
	public void reEvaluateTotals() {
		// The per-field overload also evaluates titles, so titles are computed once here and again
		// for each visible field.
		reEvaluateTitles();
		for(final MiPaneFieldState field : paneState.getVisibleFields()) {
			reEvaluateTotals(field);
		}
	}

	@Override
	public void reEvaluateTotals(final MiPaneFieldState field) {
		reEvaluateTitles();
		for(final MiTotalRef totalRef : field.getTotalRefs()) {
			final EvaluatedTotal evaluatedTotal = evaluateTotal(field, totalRef);
			evaluatedTotals.addEvaluatedTotalValue(totalRef.getRef(), field.getName(), evaluatedTotal);
		}
	}

	@Override
	public int getTotalsCount() {
		return evaluatedTotals.size();
	}

	@Override
	public int getTotalsTitleColumnSpan() {
		int totalsTitleColumnSpan = -1;
		final MiList<MiKey> totalsNames = getTotalsNames();
		for(final MiWrap<MiFieldState4Gui<?>> column : paneState.getVisibleColumns()) {
			final MiKey fieldName = column.unwrap().getName();
			boolean isColumnWithoutTotals = true;
			for(final MiKey totalName : totalsNames) {
				// A column counts as having totals if any registered total has a value in it, not
				// only the total of the current row.
				if(isTotalValueDefined(totalName, fieldName)) {
					isColumnWithoutTotals = false;
					break;
				}
			}
			if(isColumnWithoutTotals) {
				++totalsTitleColumnSpan;
			} else {
				break;
			}
		}
		return totalsTitleColumnSpan;
	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(final int row, final MiKey fieldStateName) {
		return getTotalCell(getTotalName(row), fieldStateName);
	}

	@Override
	public MiOpt<MiTotalGuiCell> getTotalCell(final MiKey totalName, final MiKey fieldStateName) {
		if(isTotalValueDefined(totalName, fieldStateName)) {
			// The get() is backed by the isTotalValueDefined check in the condition above.
			final EvaluatedTotal evaluatedTotalValue = evaluatedTotals.getTotalValue(totalName, fieldStateName).get();
			final MiFieldState4Pane.MiCellProperties cellProperties = getLayoutTotal(totalName).getCellProperties(fieldStateName);
			return McOpt.opt(new McTotalValueGuiCell(totalName, evaluatedTotalValue.getValue(), evaluatedTotalValue.getGuiValue(), cellProperties));
		} else if(isFirstVisibleColumnWithoutTotals(fieldStateName) && isTotalTitleDefined(totalName)) {
			final EvaluatedTotal evaluatedTotalTitle = evaluatedTotals.getTotalTitle(totalName).get();
			// A title has no field of its own, so its cell properties are looked up with
			// McKey.undefined() as the field key.
			final MiFieldState4Pane.MiCellProperties cellProperties = getLayoutTotal(totalName).getCellProperties(McKey.undefined());
			return McOpt.opt(new McTotalTitleGuiCell(totalName, evaluatedTotalTitle.getValue(), evaluatedTotalTitle.getGuiValue(), cellProperties));
		}
		return McOpt.none();
	}

	private boolean isTotalValueDefined(final MiKey totalName, final MiKey fieldStateName) {
		return evaluatedTotals.getTotalValue(totalName, fieldStateName).isDefined();
	}

	private boolean isFirstVisibleColumnWithoutTotals(final MiKey fieldStateName) {
		// A span above -1 means the first visible column holds no total values; the span is
		// recomputed by scanning the columns on each call.
		if(isFirstVisibleColumn(fieldStateName) && getTotalsTitleColumnSpan() > -1) {
			return true;
		}
		return false;
	}

	private boolean isTotalTitleDefined(final MiKey totalName) {
		return evaluatedTotals.getTotalTitle(totalName).isDefined();
	}

	private boolean isFirstVisibleColumn(final MiKey fieldStateName) {
		// Only the first element is compared, so an empty column list returns false.
		final Iterator<MiWrap<MiFieldState4Gui<?>>> iterator = paneState.getVisibleColumns().iterator();
		if(iterator.hasNext() && iterator.next().unwrap().getName().equalsTS(fieldStateName)) {
			return true;
		}
		return false;
	}

	/**
	 * Only totals with a title expression are evaluated. On an evaluation error the earlier title
	 * is removed and the error is logged, so that total shows no title cell instead of an outdated
	 * one.
	 */
	private void reEvaluateTitles() {
		for(final MiLayoutTotal layoutTotal : resolvedLayoutTotals) {
			final MiTitleExpression titleExpression = layoutTotal.getTitleExpression();
			if(titleExpression.isDefined()) {
				try {
					final McStringDataValue totalTitleValue = titleExpression.get().eval(paneState.getEvaluationContext());
					// Titles are always converted as strings, whatever the column types are.
					final MiGuiValue<?> totalTitleGuiValue = McValueConversionUtil.toGuiValue(totalTitleValue, MeGuiValueType.STRING);
					evaluatedTotals.addEvaluatedTotalTitle(layoutTotal.getName(), new EvaluatedTotal(totalTitleValue, totalTitleGuiValue));
				} catch(final McEvaluatorException e) {
					evaluatedTotals.removeEvaluatedTotalTitle(layoutTotal.getName());
					if(logger.isErrorEnabled()) logger.error("Could not evaluate total title. Check title expression: {}", titleExpression, e);
				}
			}
		}
	}

	/**
	 * Both the ref's own restriction and the layout total's restriction are applied. The result is
	 * converted to the field's GUI type, so the total is rendered like the column's values.
	 */
	private EvaluatedTotal evaluateTotal(final MiPaneFieldState field, final MiTotalRef totalRef) {
		final MiLayoutTotal total = getLayoutTotal(totalRef.getRef());
		final McDataValue totalValue = evaluateTotal(field, totalRef.getRestriction(), total.getRestriction(), total.getType());
		final MiGuiValue<?> totalGuiValue = McValueConversionUtil.toGuiValue(totalValue, field.getFieldState().getFieldGuiType());
		return new EvaluatedTotal(totalValue, totalGuiValue);
	}

	private MiKey getTotalName(final int row) {
		return resolvedLayoutTotals.size() > row ? resolvedLayoutTotals.get(row).getName() : McKey.undefined();
	}

	/**
	 * A linear search by name; a name that was never passed to addLayoutTotal raises McError.
	 */
	private MiLayoutTotal getLayoutTotal(final MiKey totalName) {
		for(final MiLayoutTotal total : resolvedLayoutTotals) {
			if(total.getName().equalsTS(totalName)) {
				return total;
			}
		}
		throw McError.create("Total with ref='" + totalName + "' is not defined, check the layout specification");
	}

	private McDataValue evaluateTotal(final MiPaneFieldState field, final MiOpt<MiExpression<McBooleanDataValue>> refRestriction,
			final MiOpt<MiExpression<McBooleanDataValue>> totalRestriction, final MeTotalTypes type) {
		// With no rows the evaluator is skipped and a null string value is stored instead of a
		// zero or the empty marker.
		return paneState.getRowCount() > 0 ? getEvaluator(type).evaluateTotal(field, refRestriction, totalRestriction) : McStringDataValue.getNull();
	}

	private TotalEvaluator getEvaluator(final MeTotalTypes type) {
		// Any type other than the four listed falls back to the sum evaluator.
		switch (type) {
		case SUM:
			return SumTotalEvaluator.getInstance(paneState);
		case AVG:
			return AverageTotalEvaluator.getInstance(paneState);
		case MIN:
			return MinimumTotalEvaluator.getInstance(paneState);
		case MAX:
			return MaximumTotalEvaluator.getInstance(paneState);
		default:
			return SumTotalEvaluator.getInstance(paneState);
		}
	}

	private MiList<MiKey> getTotalsNames() {
		final MiList<MiKey> totalsNames = McTypeSafe.createArrayList();
		for(final MiLayoutTotal layoutTotal : resolvedLayoutTotals) {
			totalsNames.add(layoutTotal.getName());
		}
		return totalsNames;
	}

	/**
	 * Holds titles keyed by total name, and values keyed first by total name and then by field
	 * name.
	 */
	private static final class EvaluatedTotals {
		private final MiMap<MiKey, EvaluatedTotal>	evaluatedTotalTitles	= McTypeSafe.createHashMap();
		private final MiMap<MiKey, MiMap<MiKey, EvaluatedTotal>>	evaluatedTotalValues	= McTypeSafe.createHashMap();

		EvaluatedTotals() {}

		void addEvaluatedTotalTitle(final MiKey totalName, final EvaluatedTotal evaluatedTotalTitle) {
			evaluatedTotalTitles.putTS(totalName, evaluatedTotalTitle);
		}

		void removeEvaluatedTotalTitle(final MiKey totalName) {
			evaluatedTotalTitles.remove(totalName);
		}

		void addEvaluatedTotalValue(final MiKey totalName, final MiKey fieldStateName, final EvaluatedTotal evaluatedTotalValue) {
			// The inner map is created on the first value for a total, so a total without values
			// has no entry at all.
			if(!evaluatedTotalValues.containsKeyTS(totalName)) {
				evaluatedTotalValues.putTS(totalName, McTypeSafe.<MiKey, EvaluatedTotal>createHashMap());
			}
			evaluatedTotalValues.getTS(totalName).put(fieldStateName, evaluatedTotalValue);
		}

		MiOpt<EvaluatedTotal> getTotalTitle(final MiKey totalName) {
			return evaluatedTotalTitles.getOptTS(totalName);
		}

		MiOpt<EvaluatedTotal> getTotalValue(final MiKey totalName, final MiKey fieldStateName) {
			// A total name with no inner map yields none instead of a lookup on a missing map.
			if(evaluatedTotalValues.containsKeyTS(totalName)) {
				return evaluatedTotalValues.getTS(totalName).getOptTS(fieldStateName);
			}
			return McOpt.none();
		}

		/**
		 * The number of total names that have at least one field value.
		 */
		int size() {
			return evaluatedTotalValues.size();
		}
	}

	/**
	 * Pairs the raw data value with its GUI form, so cells are built without converting again.
	 */
	private static final class EvaluatedTotal {
		private final McDataValue 		value;
		private final MiGuiValue<?> 	guiValue;

		EvaluatedTotal(final McDataValue value, final MiGuiValue<?> guiValue) {
			this.value = value;
			this.guiValue = guiValue;
		}

		McDataValue getValue() {
			return value;
		}

		MiGuiValue<?> getGuiValue() {
			return guiValue;
		}
	}

	/**
	 * A fold over the pane's rows: evaluateTotal drives the loop, subclasses supply operation and
	 * finalize, and may override firstOperation.
	 */
	abstract static class TotalEvaluator {
		final MiPaneStateZalralix	paneState;

		TotalEvaluator(final MiPaneStateZalralix paneState) {
			this.paneState = paneState;
		}

		/**
		 * A string marker returned when a total cannot be shown, for example when an edited value
		 * is invalid or when average, minimum or maximum matched no rows.
		 */
		static final McDataValue EMPTY_TOTAL_VALUE = McStringDataValue.createServerLimited(McClientText.emptyValueMarker().asString());

		/**
		 * Starts from a zero of the kind of row 0's stored value, then folds in every row that
		 * passes both restrictions and has a value of that same kind, counting the rows used.
		 * Example, sum over integers 2, 5, 3 with the second row filtered out: 0 + 2 gives 2, then
		 * 2 + 3 gives 5, with a count of 2.
		 */
		McDataValue evaluateTotal(final MiPaneFieldState field, final MiOpt<MiExpression<McBooleanDataValue>> refRestriction,
				final MiOpt<MiExpression<McBooleanDataValue>> totalRestriction) {
			McDataValue result = initialValue(field);
			int numberOfRowsInTotal = 0;
			for(int row = 0; row < paneState.getRowCount(); ++row) {
				if(isRowInRestrictions(row, refRestriction, totalRestriction)) {
					MiOpt<McDataValue> fieldValue = McOpt.none();
					// While the pane is dirty, the current row contributes its edited value
					// instead of its stored one, so totals follow the values being typed.
					if(isCurrentRow(row) && paneState.isDirty()) {
						final MiGuiValue<?> guiValue = field.getValue(row);
						if(!guiValue.isValid()) {
							// One invalid edited value replaces the whole total with the empty
							// marker.
							return EMPTY_TOTAL_VALUE;
						}
						fieldValue = McOpt.opt(McValueConversionUtil.toDataValueFromValid(guiValue, McOpt.<McDataValue>none()));
					} else {
						fieldValue = McOpt.opt(field.getOldValueAsDataValue(row));
					}
					if(fieldValue.isDefined()) {
						// Rows whose value kind differs from the running result are left out and
						// not counted, which also changes the average's divisor.
						final boolean isRowTypeAsExpected = result.getType().isSameKind(fieldValue.get().getType());
						if(isRowTypeAsExpected) {
							// The first counted row goes through firstOperation: sum and average
							// add it to the zero, while minimum and maximum take the row value
							// itself.
							result = numberOfRowsInTotal == 0 ? firstOperation(result, fieldValue.get(), field.getTitle())
									: operation(result, fieldValue.get(), field.getTitle());
							++numberOfRowsInTotal;
						}
					}
				}
			}
			return finalize(result, numberOfRowsInTotal, field.getTitle());
		}

		abstract McDataValue operation(final McDataValue currentValue, final McDataValue currentRowValue, final MiText fieldTitle);

		McDataValue firstOperation(final McDataValue zeroValue, final McDataValue firstRowValue, final MiText fieldTitle) {
			return operation(zeroValue, firstRowValue, fieldTitle);
		}

		abstract McDataValue finalize(final McDataValue result, final int numberOfRowsInTotal, final MiText fieldTitle);

		/**
		 * Double dispatch: both values must be the same kind, one of real, integer, amount or
		 * time. Mixed or other kinds reach visitDefault and throw McError naming the column title.
		 * Integer and amount sums use Java int and long addition, which wrap on overflow.
		 */
		McDataValue plus(final McDataValue currentValue, final McDataValue currentRowValue, final MiText fieldTitle) {
			return currentValue.accept(new TotalVisitor<McDataValue>(fieldTitle) {
				@Override
				public McDataValue visitReal(final McRealDataValue valueA) {
					return currentRowValue.accept(new TotalVisitor<McDataValue>(fieldTitle) {
						@Override
						public McDataValue visitReal(final McRealDataValue valueB) {
							final BigDecimal sum = valueA.decimalValue().add(valueB.decimalValue());
							return McRealDataValue.create(sum);
						}
					});
				}

				@Override
				public McDataValue visitInteger(final McIntegerDataValue valueA) {
					return currentRowValue.accept(new TotalVisitor<McDataValue>(fieldTitle) {
						@Override
						public McDataValue visitInteger(final McIntegerDataValue valueB) {
							final int sum = valueA.intValue() + valueB.intValue();
							return McIntegerDataValue.create(sum);
						}
					});
				}

				@Override
				public McDataValue visitAmount(final McAmountDataValue valueA) {
					return currentRowValue.accept(new TotalVisitor<McDataValue>(fieldTitle) {
						@Override
						public McDataValue visitAmount(final McAmountDataValue valueB) {
							final long sum = valueA.longValue() + valueB.longValue();
							return McAmountDataValue.create(sum);
						}
					});
				}

				@Override
				public McDataValue visitTime(final McTimeDataValue valueA) {
					return currentRowValue.accept(new TotalVisitor<McDataValue>(fieldTitle) {
						@Override
						public McDataValue visitTime(final McTimeDataValue valueB) {
							// Hours, minutes and seconds are added separately and passed as they
							// are, e.g. 1:40:50 plus 0:30:20 passes 1, 70, 70 to create.
							final int hoursSum = valueA.getHours() + valueB.getHours();
							final int minutesSum = valueA.getMinutes() + valueB.getMinutes();
							final int secondsSum = valueA.getSeconds() + valueB.getSeconds();
							return McTimeDataValue.create(hoursSum, minutesSum, secondsSum);
						}
					});
				}
			});
		}

		/**
		 * The zero's kind comes from row 0's stored value, even when row 0 is filtered out or is
		 * being edited.
		 */
		private McDataValue initialValue(final MiPaneFieldState field) {
			if(paneState.getRowCount() > 0) {
				final McDataValue value = field.getOldValueAsDataValue(0);
				return initialZeroValue(value, field.getTitle());
			}
			return EMPTY_TOTAL_VALUE;
		}

		/**
		 * Kinds other than real, integer, amount and time throw through visitDefault, so such
		 * columns cannot carry totals.
		 */
		private McDataValue initialZeroValue(final McDataValue value, final MiText fieldTitle) {
			return value.accept(new TotalVisitor<McDataValue>(fieldTitle) {
				@Override
				public McDataValue visitReal(final McRealDataValue value) {
					return McRealDataValue.create(0.0);
				}

				@Override
				public McDataValue visitInteger(final McIntegerDataValue value) {
					return McIntegerDataValue.create(0);
				}

				@Override
				public McDataValue visitAmount(final McAmountDataValue value) {
					return McAmountDataValue.create(0l);
				}

				@Override
				public McDataValue visitTime(final McTimeDataValue value) {
					return McTimeDataValue.create(0, 0, 0);
				}
			});
		}

		private boolean isRowInRestrictions(final int row, final MiOpt<MiExpression<McBooleanDataValue>> refRestriction,
				final MiOpt<MiExpression<McBooleanDataValue>> totalRestriction) {
			// A missing restriction counts as true, and the total's restriction is evaluated only
			// if the ref's restriction passed.
			if(isRowInRestriction(row, refRestriction) && isRowInRestriction(row, totalRestriction)) {
				return true;
			}
			return false;
		}

		private boolean isRowInRestriction(final int row, final MiOpt<MiExpression<McBooleanDataValue>> restrictionPtr) {
			if(restrictionPtr.isNone()) {
				return true;
			}
			final MiEvaluable<McBooleanDataValue> restriction = restrictionPtr.get();
			// Restriction variables come from the edited values for the dirty current row and from
			// the stored values for every other row.
			final MiVariableResolver rowValues = isCurrentRow(row) && paneState.isDirty() ? paneState.buildEnvironmentFromNewValues()
					: paneState.buildEnvironmentFromOldValues(row);
			final MiEvaluationContext rowEvaluationContext = paneState.getEvaluationContext().bindVariables(rowValues);
			try {
				return restriction.eval(rowEvaluationContext).booleanValue();
			} catch (final McEvaluatorException e) {
				// Unlike a title error, a restriction error is rethrown and aborts the whole
				// evaluation.
				throw McError.create("Error when evaluating total restriction for the row ( " + restriction + " ), "
						+ "check if the restriction does not have a syntax error", e);
			}
		}

		private boolean isCurrentRow(final int row) {
			// When the pane has no current row, no row is treated as current.
			if(paneState.getCurrentRow().isDefined() && paneState.getCurrentRow().get().intValue() == row) {
				return true;
			}
			return false;
		}

		/**
		 * Anonymous subclasses override only the kinds they support; every other kind falls
		 * through to visitDefault.
		 */
		class TotalVisitor<T> extends McDefaultDataValueVisitor<T> {
			private final MiText fieldTitle;

			public TotalVisitor(final MiText fieldTitle) {
				super();
				this.fieldTitle = fieldTitle;
			}

			@Override
			public T visitDefault(final McDataValue value) {
				throw McError.create("Unsupported data value type in total calculation for column with '" + fieldTitle.asString() + "' title.");
			}
		}
	}

	private static final class SumTotalEvaluator extends TotalEvaluator {
		/**
		 * Created on first use with the pane state given at that time; later calls for that pane
		 * state return the same instance, a call for another pane state makes a new one.
		 */
		static TotalEvaluator INSTANCE;

		static TotalEvaluator getInstance(final MiPaneStateZalralix paneState) {
			if(INSTANCE == null || INSTANCE.paneState != paneState) {
				INSTANCE = new SumTotalEvaluator(paneState);
			}
			return INSTANCE;
		}

		private SumTotalEvaluator(final MiPaneStateZalralix paneState) {
			super(paneState);
		}

		@Override
		McDataValue operation(final McDataValue currentValue, final McDataValue currentRowValue, final MiText fieldTitle) {
			return plus(currentValue, currentRowValue, fieldTitle);
		}

		@Override
		McDataValue finalize(final McDataValue result, final int numberOfRowsInTotal, final MiText fieldTitle) {
			return result;
		}
	}

	static final class AverageTotalEvaluator extends TotalEvaluator {
		/**
		 * The same caching rule as SumTotalEvaluator.INSTANCE: the instance is replaced whenever
		 * another pane state asks for it.
		 */
		static TotalEvaluator INSTANCE;

		static TotalEvaluator getInstance(final MiPaneStateZalralix paneState) {
			if(INSTANCE == null || INSTANCE.paneState != paneState) {
				INSTANCE = new AverageTotalEvaluator(paneState);
			}
			return INSTANCE;
		}

		private AverageTotalEvaluator(final MiPaneStateZalralix paneState) {
			super(paneState);
		}

		@Override
		McDataValue operation(final McDataValue currentValue, final McDataValue currentRowValue, final MiText fieldTitle) {
			return plus(currentValue, currentRowValue, fieldTitle);
		}

		@Override
		McDataValue finalize(final McDataValue result, final int numberOfRowsInTotal, final MiText fieldTitle) {
			// With no rows counted, the empty marker is returned instead of dividing by zero.
			return numberOfRowsInTotal > 0 ? divide(result, numberOfRowsInTotal, fieldTitle) : EMPTY_TOTAL_VALUE;
		}

		/**
		 * The result is always real, rounded to 16 significant digits, e.g. an integer sum of 7
		 * over 2 rows gives 3.5, and 10 over 3 gives 3.333333333333333. Time has no case here, so
		 * averaging a time column with counted rows throws.
		 */
		private McDataValue divide(final McDataValue currentValue, final int numberOfRowsInTotal, final MiText fieldTitle) {
			return currentValue.accept(new TotalVisitor<McDataValue>(fieldTitle) {
				@Override
				public McDataValue visitReal(final McRealDataValue valueA) {
					return McRealDataValue.create(valueA.decimalValue().divide(new BigDecimal(numberOfRowsInTotal), MathContext.DECIMAL64));
				}

				@Override
				public McDataValue visitInteger(final McIntegerDataValue valueA) {
					return McRealDataValue.create(new BigDecimal(valueA.intValue()).divide(new BigDecimal(numberOfRowsInTotal), MathContext.DECIMAL64));
				}

				@Override
				public McDataValue visitAmount(final McAmountDataValue valueA) {
					return McRealDataValue.create(new BigDecimal(valueA.longValue()).divide(new BigDecimal(numberOfRowsInTotal), MathContext.DECIMAL64));
				}
			});
		}
	}

	private static final class MinimumTotalEvaluator extends TotalEvaluator {
		static TotalEvaluator INSTANCE;

		static TotalEvaluator getInstance(final MiPaneStateZalralix paneState) {
			if(INSTANCE == null || INSTANCE.paneState != paneState) {
				INSTANCE = new MinimumTotalEvaluator(paneState);
			}
			return INSTANCE;
		}

		private MinimumTotalEvaluator(final MiPaneStateZalralix paneState) {
			super(paneState);
		}

		@Override
		McDataValue operation(final McDataValue currentValue, final McDataValue currentRowValue, final MiText fieldTitle) {
			// The current value is kept only when strictly smaller; on ties the row value is
			// taken. Example: 4, 2, 2 gives 2.
			return currentValue.compareTo(currentRowValue) < 0 ? currentValue : currentRowValue;
		}

		@Override
		McDataValue firstOperation(final McDataValue zeroValue, final McDataValue firstRowValue, final MiText fieldTitle) {
			// Starting from the first row value stops the zero from winning, e.g. values 5 and 8
			// give 5, not 0.
			return firstRowValue;
		}

		@Override
		McDataValue finalize(final McDataValue result, final int numberOfRowsInTotal, final MiText fieldTitle) {
			return numberOfRowsInTotal > 0 ? result : EMPTY_TOTAL_VALUE;
		}
	}

	private static final class MaximumTotalEvaluator extends TotalEvaluator {
		static TotalEvaluator INSTANCE;

		static TotalEvaluator getInstance(final MiPaneStateZalralix paneState) {
			if(INSTANCE == null || INSTANCE.paneState != paneState) {
				INSTANCE = new MaximumTotalEvaluator(paneState);
			}
			return INSTANCE;
		}

		private MaximumTotalEvaluator(final MiPaneStateZalralix paneState) {
			super(paneState);
		}

		@Override
		McDataValue operation(final McDataValue currentValue, final McDataValue currentRowValue, final MiText fieldTitle) {
			// Mirrors the minimum; with the firstOperation override below, an all-negative column
			// such as -3, -1 gives -1 rather than the zero.
			return currentValue.compareTo(currentRowValue) > 0 ? currentValue : currentRowValue;
		}

		@Override
		McDataValue firstOperation(final McDataValue zeroValue, final McDataValue firstRowValue, final MiText fieldTitle) {
			return firstRowValue;
		}

		@Override
		McDataValue finalize(final McDataValue result, final int numberOfRowsInTotal, final MiText fieldTitle) {
			return numberOfRowsInTotal > 0 ? result : EMPTY_TOTAL_VALUE;
		}
	}
}
