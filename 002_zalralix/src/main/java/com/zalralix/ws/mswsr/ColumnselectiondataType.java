/*
 * Holds the column selection data sent to and from the web service: the selected field entries, an
 * optional report layout and a sort-order flag, with bean accessors for serialization. equals and
 * hashCode compare and hash by value, and they guard against reentrant calls so that cyclic object
 * graphs terminate.
 */
package com.zalralix.ws.mswsr;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;

public class ColumnselectiondataType implements Serializable {
	private ColumnselectiondatafieldType[] field;
	private ReportlayoutType reportlayout;
	private boolean hasSortOrderSelection;

	public ColumnselectiondataType() {
	}

	public ColumnselectiondataType(
			ColumnselectiondatafieldType[] field,
			ReportlayoutType reportlayout,
			boolean hasSortOrderSelection) {
		this.field = field;
		this.reportlayout = reportlayout;
		this.hasSortOrderSelection = hasSortOrderSelection;
	}

	/**
	 * Gets the field value for this columnselectiondataType.
	 *
	 * @return field
	 */
	public ColumnselectiondatafieldType[] getField() {
		return field;
	}

	/**
	 * Sets the field value for this columnselectiondataType.
	 *
	 * @param field
	 */
	public void setField(ColumnselectiondatafieldType[] field) {
		this.field = field;
	}

	/**
	 * Reads straight from the array. It throws NullPointerException when no array is set and
	 * ArrayIndexOutOfBoundsException outside its bounds; setField(int, ...) likewise never grows
	 * the array.
	 */
	public ColumnselectiondatafieldType getField(int i) {
		return this.field[i];
	}

	public void setField(int i, ColumnselectiondatafieldType _value) {
		this.field[i] = _value;
	}

	/**
	 * Gets the reportlayout value for this columnselectiondataType.
	 *
	 * @return reportlayout
	 */
	public ReportlayoutType getReportlayout() {
		return reportlayout;
	}

	/**
	 * Sets the reportlayout value for this columnselectiondataType.
	 *
	 * @param reportlayout
	 */
	public void setReportlayout(ReportlayoutType reportlayout) {
		this.reportlayout = reportlayout;
	}

	/**
	 * Gets the hasSortOrderSelection value for this columnselectiondataType.
	 *
	 * @return hasSortOrderSelection
	 */
	public boolean isHasSortOrderSelection() {
		return hasSortOrderSelection;
	}

	/**
	 * Sets the hasSortOrderSelection value for this columnselectiondataType.
	 *
	 * @param hasSortOrderSelection
	 */
	public void setHasSortOrderSelection(boolean hasSortOrderSelection) {
		this.hasSortOrderSelection = hasSortOrderSelection;
	}

	/**
	 * Holds the object being compared while equals runs. A reentrant call for that same object
	 * answers true instead of recursing again, and a reentrant call for any other object answers
	 * false.
	 */
	private Object __equalsCalc = null;
	public synchronized boolean equals(Object obj) {
		if (!(obj instanceof ColumnselectiondataType)) return false;
		ColumnselectiondataType other = (ColumnselectiondataType) obj;
		if (obj == null) return false;
		if (this == obj) return true;
		if (__equalsCalc != null) {
			return (__equalsCalc == obj);
		}
		__equalsCalc = obj;
		boolean _equals;
		// Each reference field matches when both sides are null or when equals holds; the array is
		// compared element by element with Arrays.equals.
		_equals = true &&
				((this.field==null && other.getField()==null) ||
						(this.field!=null &&
								Arrays.equals(this.field, other.getField()))) &&
								((this.reportlayout==null && other.getReportlayout()==null) ||
										(this.reportlayout!=null &&
												this.reportlayout.equals(other.getReportlayout()))) &&
												this.hasSortOrderSelection == other.isHasSortOrderSelection();
		__equalsCalc = null;
		return _equals;
	}

	/**
	 * Set while hashCode runs, so a reentrant call returns 0 instead of recursing.
	 */
	private boolean __hashCodeCalc = false;
	public synchronized int hashCode() {
		if (__hashCodeCalc) {
			return 0;
		}
		__hashCodeCalc = true;
		// Sums the parts, so the order of entries in field does not change the hash. With no
		// fields, no layout and the flag false, the result is 1 + 1237 = 1238; with the flag true,
		// it is 1 + 1231 = 1232.
		int _hashCode = 1;
		if (getField() != null) {
			for (int i=0;
					i<Array.getLength(getField());
					i++) {
				Object obj = Array.get(getField(), i);
				// Null entries and nested arrays add nothing to the sum.
				if (obj != null &&
						!obj.getClass().isArray()) {
					_hashCode += obj.hashCode();
				}
			}
		}
		if (getReportlayout() != null) {
			_hashCode += getReportlayout().hashCode();
		}
		_hashCode += (isHasSortOrderSelection() ? Boolean.TRUE : Boolean.FALSE).hashCode();
		__hashCodeCalc = false;
		return _hashCode;
	}

}
