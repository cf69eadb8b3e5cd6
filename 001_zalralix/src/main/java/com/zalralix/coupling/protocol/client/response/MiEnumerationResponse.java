/*
 * Carries popup values as one type-safe list; McClientCouplingResponse adds one per enumeration
 * batch.
 */
package com.zalralix.coupling.protocol.client.response;

import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.util.typesafe.MiList;

import java.io.Serializable;

/**
 * The values of enumerations (popups).
 */
public interface MiEnumerationResponse extends Serializable {

	MiList<McPopupDataValue> getEnumerations();
}
