package com.zalralix.api.messages;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import java.io.Serializable;

/**
 * A message from the server: its text, its message id and the field it is about (both may be undefined).
 */
public interface MiMsg extends Serializable {

	MiText asText();

	MiKey getId();

	MiKey getFieldName();
}
