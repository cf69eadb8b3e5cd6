package com.zalralix.api.dialog;

import java.io.Serializable;

import com.zalralix.util.McFileResource;

import jaxb.mdml.structure.XMDML;

/**
 * An MDML layout: its name, its file and the file read.
 */
public interface MiDialogLayout extends Serializable {

	MiLayoutName getLayoutName();

	/**
	 * The layout file.
	 */
	McFileResource get();

	XMDML getXmdml();
}
