package com.zalralix.api.dialog;

import java.io.Serializable;

import com.zalralix.util.MiEqualsTS;
import com.zalralix.util.MiKey;

/**
 * The name of an MDML layout file.
 */
public interface MiLayoutName extends MiEqualsTS<MiLayoutName>, Serializable {

	MiKey asKey();

	boolean isDefined();
}
