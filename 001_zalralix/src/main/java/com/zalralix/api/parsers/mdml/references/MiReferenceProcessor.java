/*
 * Declares the reference collector: one call gives an empty reference set, the other walks a pane
 * and its view with macros.
 */
package com.zalralix.api.parsers.mdml.references;

import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;

import jaxb.mdml.structure.XLayoutMember;
import jaxb.mdml.structure.XView;

/**
 * Collects the field references of a layout.
 */
public interface MiReferenceProcessor {

	MiPaneReferences emptyReferences();

	MiPaneReferences harvestReferences(MiJaxbMacroEnvironment macros, XLayoutMember pane, XView view);
}
