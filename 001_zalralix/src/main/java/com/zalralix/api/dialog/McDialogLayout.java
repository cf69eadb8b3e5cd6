/*
 * Pairs a layout name with its file and reads the file into an MDML tree on the first getXmdml
 * call. The tree is cached after that first read. A shared EMPTY instance stands for no layout: it
 * has an undefined name and an empty file.
 */
package com.zalralix.api.dialog;

import com.zalralix.util.McFileResource;

import jaxb.mdml.structure.XMDML;

public final class McDialogLayout implements MiDialogLayout {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every caller of empty(); its getXmdml yields a new XMDML without invoking the
	 * parser.
	 */
	private static final McDialogLayout EMPTY = new McDialogLayout(McLayoutName.undefined(), McFileResource.empty());

	private final MiLayoutName layoutName;
	private final McFileResource resource;
	/**
	 * Transient, so a deserialized layout starts with null here and reads its file again on the
	 * next getXmdml call.
	 */
	private transient XMDML xmdml;

	private McDialogLayout(final MiLayoutName layoutName, final McFileResource resource) {
		this.layoutName = layoutName;
		this.resource = resource;
	}

	public static MiDialogLayout create(final MiLayoutName layoutName, final McFileResource resource) {
		return new McDialogLayout(layoutName, resource);
	}

	/**
	 * No layout: an empty file that reads as an empty MDML document.
	 */
	public static MiDialogLayout empty() {
		return EMPTY;
	}

	@Override
	public MiLayoutName getLayoutName() {
		return layoutName;
	}

	@Override
	public McFileResource get() {
		return resource;
	}

	/**
	 * Read on first use.
	 */
	@Override
	public synchronized XMDML getXmdml() {
		if(xmdml == null) {
			// An empty file skips parsing; any other file goes through McMdmlXmlParser, which
			// throws McError on an invalid document, leaving the cache null so a later call tries
			// again.
			xmdml = resource.isEmpty() ? new XMDML() : McMdmlXmlParser.INSTANCE.parse(resource);
		}
		return xmdml;
	}

	@Override
	public String toString() {
		return layoutName.toString();
	}
}
