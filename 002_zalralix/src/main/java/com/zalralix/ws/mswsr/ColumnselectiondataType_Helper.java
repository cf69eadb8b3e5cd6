/*
 * Describes to Apache Axis how ColumnselectiondataType maps to its XML schema type, and builds
 * bean serializers and deserializers from that description. The static block fills the shared
 * TypeDesc when the class loads, before any getter can return it.
 */
package com.zalralix.ws.mswsr;

import javax.xml.namespace.QName;

import org.apache.axis.description.AttributeDesc;
import org.apache.axis.description.ElementDesc;
import org.apache.axis.description.TypeDesc;
import org.apache.axis.encoding.Deserializer;
import org.apache.axis.encoding.Serializer;
import org.apache.axis.encoding.ser.BeanDeserializer;
import org.apache.axis.encoding.ser.BeanSerializer;

public class ColumnselectiondataType_Helper {

	// Type metadata
	private static TypeDesc typeDesc =
			new TypeDesc(ColumnselectiondataType.class, true);

	static {
		typeDesc.setXmlType(new QName("http://zalralix.com/ws/mswsr", "columnselectiondataType"));
		// hasSortOrderSelection is carried as an XML attribute of the element, not as a child
		// element.
		AttributeDesc attrField = new AttributeDesc();
		attrField.setFieldName("hasSortOrderSelection");
		attrField.setXmlName(new QName("", "hasSortOrderSelection"));
		attrField.setXmlType(new QName("http://www.w3.org/2001/XMLSchema", "boolean"));
		typeDesc.addFieldDesc(attrField);
		ElementDesc elemField = new ElementDesc();
		elemField.setFieldName("field");
		elemField.setXmlName(new QName("", "field"));
		elemField.setXmlType(new QName("http://zalralix.com/ws/mswsr", "columnselectiondatafieldType"));
		// field may be absent or repeat without limit, and each occurrence becomes one array
		// entry; it may not be nil.
		elemField.setMinOccurs(0);
		elemField.setNillable(false);
		elemField.setMaxOccursUnbounded(true);
		typeDesc.addFieldDesc(elemField);
		elemField = new ElementDesc();
		elemField.setFieldName("reportlayout");
		elemField.setXmlName(new QName("", "reportlayout"));
		elemField.setXmlType(new QName("http://zalralix.com/ws/mswsr", "reportlayoutType"));
		// reportlayout is optional and, unlike field, is not marked unbounded.
		elemField.setMinOccurs(0);
		elemField.setNillable(false);
		typeDesc.addFieldDesc(elemField);
	}

	/**
	 * Return type metadata object
	 */
	public static TypeDesc getTypeDesc() {
		return typeDesc;
	}

	/**
	 * Get Custom Serializer
	 */
	public static Serializer getSerializer(
			String mechType,
			Class _javaType,
			QName _xmlType) {
		// Builds a new serializer on each call, all driven by the shared typeDesc; mechType is not
		// used.
		return
				new  BeanSerializer(
						_javaType, _xmlType, typeDesc);
	}

	/**
	 * Get Custom Deserializer
	 */
	public static Deserializer getDeserializer(
			String mechType,
			Class _javaType,
			QName _xmlType) {
		// Mirrors getSerializer, reading XML back into a bean with the same field map.
		return
				new  BeanDeserializer(
						_javaType, _xmlType, typeDesc);
	}

}
