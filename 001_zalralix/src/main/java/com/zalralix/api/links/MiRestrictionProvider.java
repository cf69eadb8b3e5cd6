package com.zalralix.api.links;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiText;

import java.io.Serializable;

/**
 * A search restriction a link puts on a pane, shown as an extra filter option.
 */
public interface MiRestrictionProvider extends Serializable {

	MiKey getName();

	MiText getTitle();

	MiExpression<McBooleanDataValue> getSearchRestriction();
}
