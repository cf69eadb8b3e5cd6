package com.zalralix.api.workspace.request.connection;

import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

/**
 * What a reference field shows: the key field, the supplement field (e.g. a name next to a number) and the title.
 */
public interface MiReferenceSpec {

	MiKey getKeyField();

	MiKey getSupplementField();

	MiText getTitle();
}
