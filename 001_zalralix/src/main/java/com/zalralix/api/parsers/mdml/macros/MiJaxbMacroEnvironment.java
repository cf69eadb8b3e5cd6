package com.zalralix.api.parsers.mdml.macros;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XActions;
import jaxb.mdml.structure.XColumns;
import jaxb.mdml.structure.XDataSource;
import jaxb.mdml.structure.XDefine;
import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XFragment;
import jaxb.mdml.structure.XGroup;
import jaxb.mdml.structure.XPaletteDefinition;
import jaxb.mdml.structure.XReportQueryDefine;
import jaxb.mdml.structure.XUrlDefine;
import jaxb.mdml.structure.XWidgetDefinition;

/**
 * The named definitions (macros) in scope of a layout part. An inner scope hides the definitions
 * of the same name outside it.
 */
public interface MiJaxbMacroEnvironment {

	/**
	 * A new scope with the given definitions inside this one.
	 */
	MiJaxbMacroEnvironment bind(XDefine xDefine);

	MiOpt<XActions> findActions(MiKey name);

	MiOpt<XGroup> findFormGroup(MiKey name);

	MiOpt<XColumns> findTableColumns(MiKey name);

	MiOpt<XWidgetDefinition> findWidget(MiKey name);

	MiOpt<XPaletteDefinition> findStylePalette(MiKey name);

	MiOpt<XDataSource> findDataSource(MiKey name);

	MiOpt<XDescription> findDescription(MiKey name);

	MiOpt<XReportQueryDefine> findReportQuery(MiKey name);

	MiOpt<XUrlDefine> findUrl(MiKey name);

	/**
	 * The definitions of the outermost scope.
	 */
	MiOpt<XDefine> getGlobalDefinitions();

	/**
	 * The layouts whose fragments this layout includes.
	 */
	MiSet<MiLayoutName> getIncludeLayoutNames();

	/**
	 * Registers an included fragment; all scopes of one environment share the fragments.
	 */
	void addFragment(MiKey fragmentName, XFragment xFragment);

	MiOpt<XFragment> getFragment(MiKey fragmentName);
}
