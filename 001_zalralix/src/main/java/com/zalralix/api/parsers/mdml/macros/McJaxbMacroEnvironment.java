package com.zalralix.api.parsers.mdml.macros;

import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XActions;
import jaxb.mdml.structure.XColumns;
import jaxb.mdml.structure.XDataSource;
import jaxb.mdml.structure.XDefine;
import jaxb.mdml.structure.XDescription;
import jaxb.mdml.structure.XFragment;
import jaxb.mdml.structure.XGroup;
import jaxb.mdml.structure.XNode;
import jaxb.mdml.structure.XPaletteDefinition;
import jaxb.mdml.structure.XReportQueryDefine;
import jaxb.mdml.structure.XUrlDefine;
import jaxb.mdml.structure.XWidgetDefinition;

public final class McJaxbMacroEnvironment implements MiJaxbMacroEnvironment {

	public static MiJaxbMacroEnvironment create(final XDefine xDefine) {
		return new McJaxbMacroEnvironment(McOpt.<McJaxbMacroEnvironment> none(), xDefine, McTypeSafe.<MiKey, XFragment> createHashMap(),
				McOpt.opt(xDefine));
	}

	public static MiJaxbMacroEnvironment createEmpty() {
		return new McJaxbMacroEnvironment(McOpt.<McJaxbMacroEnvironment> none(), null, McTypeSafe.<MiKey, XFragment> createHashMap(),
				McOpt.<XDefine> none());
	}

	private final MiOpt<McJaxbMacroEnvironment> outer;
	/**
	 * The definitions of this scope by kind and name.
	 */
	private final MiMap<Class<?>, MiMap<MiKey, XNode>> definitions = McTypeSafe.createHashMap();
	private final MiMap<MiKey, XFragment> fragments;
	private final MiOpt<XDefine> globalDefinitions;

	private McJaxbMacroEnvironment(final MiOpt<McJaxbMacroEnvironment> outer, final XDefine xDefine, final MiMap<MiKey, XFragment> fragments,
			final MiOpt<XDefine> globalDefinitions) {
		this.outer = outer;
		this.fragments = fragments;
		this.globalDefinitions = globalDefinitions;
		if (xDefine != null) {
			for (final XNode definition : xDefine.getDefinitions()) {
				final MiKey name = nameOf(definition);
				if (name.isDefined()) {
					MiMap<MiKey, XNode> byName = this.definitions.getElseTS(definition.getClass(), null);
					if (byName == null) {
						byName = McTypeSafe.createHashMap();
						this.definitions.put(definition.getClass(), byName);
					}
					byName.put(name, definition);
				}
			}
		}
	}

	private static MiKey nameOf(final XNode definition) {
		final String name;
		if (definition instanceof XActions) {
			name = ((XActions) definition).getName();
		} else if (definition instanceof XGroup) {
			name = ((XGroup) definition).getName();
		} else if (definition instanceof XColumns) {
			name = ((XColumns) definition).getName();
		} else if (definition instanceof XWidgetDefinition) {
			name = ((XWidgetDefinition) definition).getName();
		} else if (definition instanceof XPaletteDefinition) {
			name = ((XPaletteDefinition) definition).getName();
		} else if (definition instanceof XDataSource) {
			name = ((XDataSource) definition).getName();
		} else if (definition instanceof XDescription) {
			name = ((XDescription) definition).getName();
		} else if (definition instanceof XReportQueryDefine) {
			name = ((XReportQueryDefine) definition).getName();
		} else if (definition instanceof XUrlDefine) {
			name = ((XUrlDefine) definition).getName();
		} else {
			name = null;
		}
		return McKey.key(name);
	}

	private <T extends XNode> MiOpt<T> find(final Class<T> kind, final MiKey name) {
		final MiMap<MiKey, XNode> byName = this.definitions.getElseTS(kind, null);
		if (byName != null) {
			final XNode definition = byName.getElseTS(name, null);
			if (definition != null) {
				return McOpt.opt(kind.cast(definition));
			}
		}
		return this.outer.isDefined() ? this.outer.get().find(kind, name) : McOpt.<T> none();
	}

	@Override
	public MiJaxbMacroEnvironment bind(final XDefine xDefine) {
		return new McJaxbMacroEnvironment(McOpt.opt(this), xDefine, this.fragments, this.globalDefinitions);
	}

	@Override
	public MiOpt<XActions> findActions(final MiKey name) {
		return find(XActions.class, name);
	}

	@Override
	public MiOpt<XGroup> findFormGroup(final MiKey name) {
		return find(XGroup.class, name);
	}

	@Override
	public MiOpt<XColumns> findTableColumns(final MiKey name) {
		return find(XColumns.class, name);
	}

	@Override
	public MiOpt<XWidgetDefinition> findWidget(final MiKey name) {
		return find(XWidgetDefinition.class, name);
	}

	@Override
	public MiOpt<XPaletteDefinition> findStylePalette(final MiKey name) {
		return find(XPaletteDefinition.class, name);
	}

	@Override
	public MiOpt<XDataSource> findDataSource(final MiKey name) {
		return find(XDataSource.class, name);
	}

	@Override
	public MiOpt<XDescription> findDescription(final MiKey name) {
		return find(XDescription.class, name);
	}

	@Override
	public MiOpt<XReportQueryDefine> findReportQuery(final MiKey name) {
		return find(XReportQueryDefine.class, name);
	}

	@Override
	public MiOpt<XUrlDefine> findUrl(final MiKey name) {
		return find(XUrlDefine.class, name);
	}

	@Override
	public MiOpt<XDefine> getGlobalDefinitions() {
		return this.globalDefinitions;
	}

	/**
	 * The MDML schema has no include declaration, so no layout is included by name.
	 */
	@Override
	public MiSet<MiLayoutName> getIncludeLayoutNames() {
		return McTypeSafe.emptySet();
	}

	@Override
	public void addFragment(final MiKey fragmentName, final XFragment xFragment) {
		this.fragments.put(fragmentName, xFragment);
	}

	@Override
	public MiOpt<XFragment> getFragment(final MiKey fragmentName) {
		return McOpt.opt(this.fragments.getElseTS(fragmentName, null));
	}
}
