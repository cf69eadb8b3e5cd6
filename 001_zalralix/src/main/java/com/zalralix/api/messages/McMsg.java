/*
 * Holds a server message's text, id and field name in final fields that are set only through the
 * static msg factories, which pass McKey.undefined() for each key argument left out; toString puts
 * the id before the text only when the id is defined.
 */
package com.zalralix.api.messages;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

public final class McMsg implements MiMsg {

	private static final long serialVersionUID = 1L;

	private final MiText text;
	private final MiKey id;
	private final MiKey fieldName;

	private McMsg(final MiText text, final MiKey id, final MiKey fieldName) {
		this.text = text;
		this.id = id;
		this.fieldName = fieldName;
	}

	public static MiMsg msg(final MiText text) {
		return new McMsg(text, McKey.undefined(), McKey.undefined());
	}

	public static MiMsg msg(final MiText text, final MiKey id) {
		return new McMsg(text, id, McKey.undefined());
	}

	public static MiMsg msg(final MiText text, final MiKey id, final MiKey fieldName) {
		return new McMsg(text, id, fieldName);
	}

	@Override
	public MiText asText() {
		return this.text;
	}

	@Override
	public MiKey getId() {
		return this.id;
	}

	@Override
	public MiKey getFieldName() {
		return this.fieldName;
	}

	@Override
	public String toString() {
		// With id E1 and text "Bad value" this prints "E1: Bad value"; with an undefined id it
		// prints only "Bad value".
		return this.id.isDefined() ? this.id.asString() + ": " + this.text.asString() : this.text.asString();
	}
}
