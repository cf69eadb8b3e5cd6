package com.zalralix.api.dialog;

import java.io.Serializable;

import com.zalralix.util.typesafe.MiMap;

/**
 * Layouts by name.
 */
public interface MiLayoutMap extends MiMap<MiLayoutName, MiDialogLayout>, Serializable {
}
