/*
 * Turns one parsed XFunction element into a typed function object. It reads the name, collects the
 * parameter names in order, picks the source text and then chooses the function class from the
 * declared type. Missing text or an unsupported type throws an error instead of returning a
 * function.
 */
package com.zalralix.client.pane.state.local.mdml.function;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import jaxb.mdml.structure.XFunction;
import jaxb.mdml.structure.XValue;

public final class McFunctionParseUtil {

	public static MiMdmlFunction readFunction(XFunction xFunction) {
		McAssert.assertNotNull(xFunction, "Cannot be null");
		MiKey name = McKey.key(xFunction.getName());

		MiList<MiKey> parameters = McTypeSafe.createArrayList();
		// A missing parameter list is treated as no parameters.
		if(xFunction.getParameters() != null) {
			for(final String param:xFunction.getParameters()) {
				parameters.add(McKey.key(param));
			}
		}

		String value;
		// The value attribute wins over a nested value element. The element is read only when the
		// attribute is absent, and an element without text counts as missing.
		if(xFunction.getValue() != null) {
			value = xFunction.getValue();
		} else if(xFunction.getValueElement() != null) {
			XValue valueElement = xFunction.getValueElement();
			if(valueElement.getValue() != null) {
				value = valueElement.getValue();
			} else {
				throw McError.create("No value defined for expression " + name);
			}
		} else {
			throw McError.create("No value defined for expression " + name);
		}

		switch(xFunction.getType()) {
		case BOOLEAN:
			return new McBooleanFunction(name, parameters, value);
		case INTEGER:
			return new McIntegerFunction(name, parameters, value);
		case REAL:
			return new McRealFunction(name, parameters, value);
		case AMOUNT:
			return new McAmountFunction(name, parameters, value);
		case STRING:
			return new McStringFunction(name, parameters, value);
		case DATE:
			return new McDateFunction(name, parameters, value);
		case TIME:
			return new McTimeFunction(name, parameters, value);
		// ENUM types are built as popup functions.
		case ENUM:
			return new McPopupFunction(name, parameters, value);
		default:
			throw McError.create("MDML Functions of type " + xFunction.getType() + " are currently not supported");
		}
	}

}
