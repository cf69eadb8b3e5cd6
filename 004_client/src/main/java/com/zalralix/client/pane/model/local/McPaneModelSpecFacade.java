/*
 * Turns the parsed MDSL XML of one pane (card, table, filter or a blank placeholder) into typed
 * values the client pane model reads. The static factories pull the pane and its define block out
 * of a spec response and pass them to the single private constructor. The constructor computes
 * everything up front: the field list, the primary key list, the per-mode field openness sets, the
 * standard and application action facades, and a foreign key repository. Getters then expose these
 * values. The delete question, save question and action titles are built from the entity title,
 * gender and action facades.
 */
package com.zalralix.client.pane.model.local;

import com.zalralix.api.container.MiContainerSpec;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McPopupDataValue;
import com.zalralix.api.data.panevalue.MeStandardPaneAction;
import com.zalralix.api.data.type.MiDataType;
import com.zalralix.api.dialog.McDialogLayout;
import com.zalralix.api.dialog.MiDialogLayout;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.field.MiFieldOpeness;
import com.zalralix.api.pane.MiPaneSearchConfiguration;
import com.zalralix.api.utils.container.McContainerName;
import com.zalralix.api.utils.container.McContainerPaneName;
import com.zalralix.api.utils.container.McPaneName;
import com.zalralix.api.utils.container.MePaneType;
import com.zalralix.api.utils.container.MiContainerName;
import com.zalralix.api.utils.container.MiContainerPaneName;
import com.zalralix.api.utils.container.MiPaneName;
import com.zalralix.api.workspace.request.connection.McForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor;
import com.zalralix.api.workspace.request.connection.MiForeignKeyDescriptor.MiFieldMap;
import com.zalralix.client.common.messages.McClientText;
import com.zalralix.client.common.messages.MiEntitySpecificTextProvider;
import com.zalralix.client.pane.model.MiPaneModel4Workspace.MiSpecResponse;
import com.zalralix.client.pane.model.local.McPaneActionFacade.McApplicationActionFacade;
import com.zalralix.client.pane.model.local.McPaneActionFacade.McPrintActionFacade;
import com.zalralix.client.pane.model.local.McPaneActionFacade.McPrintThisActionFacade;
import com.zalralix.lib.parser.mdsl.McMdslUtils;
import com.zalralix.util.McFileResource;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McAssert;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.EnumMap;
import java.util.List;

import jaxb.mdsl.structure.XAction;
import jaxb.mdsl.structure.XActionsBase;
import jaxb.mdsl.structure.XAdd;
import jaxb.mdsl.structure.XBaseFilter;
import jaxb.mdsl.structure.XBasePane;
import jaxb.mdsl.structure.XCase;
import jaxb.mdsl.structure.XCommonForeignKeys;
import jaxb.mdsl.structure.XContainer;
import jaxb.mdsl.structure.XCreateBase;
import jaxb.mdsl.structure.XCrud;
import jaxb.mdsl.structure.XCrudBase;
import jaxb.mdsl.structure.XDefault;
import jaxb.mdsl.structure.XDefine;
import jaxb.mdsl.structure.XDown;
import jaxb.mdsl.structure.XField;
import jaxb.mdsl.structure.XForeignKeyField;
import jaxb.mdsl.structure.XForeignKeySwitch;
import jaxb.mdsl.structure.XIndent;
import jaxb.mdsl.structure.XInsert;
import jaxb.mdsl.structure.XMove;
import jaxb.mdsl.structure.XOutdent;
import jaxb.mdsl.structure.XPrint;
import jaxb.mdsl.structure.XPrintThis;
import jaxb.mdsl.structure.XRead;
import jaxb.mdsl.structure.XReferenceKey;
import jaxb.mdsl.structure.XReferenceKeyStatic;
import jaxb.mdsl.structure.XSearchKey;
import jaxb.mdsl.structure.XSupplementField;
import jaxb.mdsl.structure.XTable;
import jaxb.mdsl.structure.XUp;
import jaxb.mdsl.structure.XeFieldType;

/**
 * McPaneModelSpecFacade is a help wrapper of the specification-model XSD objects such as Pane, Field,
 * Action, ForeignKey etc. It tries to make it easier to handle these objects and exposes them through methods
 * with properly typed return values. Attribute resolving is done by delegating to {@link McMdslUtils}.
 */
final class McPaneModelSpecFacade implements MiEntitySpecificTextProvider, MiFieldOpeness, MiPaneSearchConfiguration {


	private final MiContainerPaneName containerPaneName;
	private final MiList<XField> fieldList;
	private final MiDialogLayout layout;
	private final MiList<MiKey> primaryKey;
	/**
	 * Application actions keyed by their XML name. The map is created empty here and filled by
	 * makeActions during construction.
	 */
	private final MiMap<MiKey, McApplicationActionFacade> applicationActionMap = McTypeSafe.createLinkedHashMap();
	/**
	 * Standard pane actions keyed by enum constant. It is package-visible and is returned directly
	 * by getICrudActions, so callers see and share this same map.
	 */
	final MiMap<MeStandardPaneAction, McPaneActionFacade> iCrudActions = McTypeSafe.convertMap(new EnumMap<MeStandardPaneAction, McPaneActionFacade>(MeStandardPaneAction.class));
	private final MiForeignKeyRepository foreignKeyRepository;
	private final MiText entityTitle;
	private final MiKey gender;
	private final MiKey entityName;
	/**
	 * Key built from the pane's autoPositionField attribute; it is read once in the constructor
	 * and not interpreted here.
	 */
	private final MiKey autoPositionField;
	private final boolean readImpliesSideeffects;
	private final XBasePane xPane;
	private final McXmlFileResourceProvider fileResourceProvider;
	/**
	 * The three openness sets are filled by updateFieldClosedSets; a field entry adds its name to
	 * at most one of them.
	 */
	private final MiSet<MiKey> fieldsOpenInInitModeOnly = McTypeSafe.createHashSet();
	private final MiSet<MiKey> fieldsOpenInExistModeOnly = McTypeSafe.createHashSet();
	private final MiSet<MiKey> fieldsOpenInBothModes = McTypeSafe.createHashSet();
	/**
	 * True for table and filter facades and false for card and empty facades, as set by the static
	 * factories.
	 */
	private final boolean isTable;
	/**
	 * True only when the pane's entityTitle attribute is non-null with at least one character; it
	 * decides which save question getSaveDataQuestion builds.
	 */
	private final boolean hasOwnEntityTitle;
	private final boolean isManualSearch;



	/**
	 * Order matters here: fieldList must be set before updateFieldClosedSets and
	 * makePrimaryKeyList read it, primaryKey before makeForeignKeyDescriptors uses it, and xPane
	 * before getTitle() is used for entityTitle. The field initializers for the action maps and
	 * openness sets run before this body, so the builder methods can fill them.
	 */
	private McPaneModelSpecFacade(final MiContainerPaneName paneName, final XBasePane xPane, final XDefine xDefine, final MiDialogLayout layout, final McXmlFileResourceProvider fileResource, final boolean isTable) {
		containerPaneName = paneName;
		this.xPane = xPane;
		this.isTable = isTable;
		fieldList = McMdslUtils.getFields(xPane, xDefine);
		updateFieldClosedSets();
		this.layout = layout;
		primaryKey = makePrimaryKeyList(fieldList);
		readImpliesSideeffects = xPane.isSideEffects();
		foreignKeyRepository = makeForeignKeyDescriptors(fieldList, xPane, xDefine, paneName, primaryKey);
		gender = McKey.key(xPane.getGender());
		// McText.getPrioritized is given the pane's entityTitle first and the pane title second.
		entityTitle = McText.getPrioritized(McText.text(xPane.getEntityTitle()), getTitle());
		hasOwnEntityTitle = xPane.getEntityTitle() != null && xPane.getEntityTitle().length() > 0;
		makeActions(xPane.getActions(), iCrudActions, isTable, entityTitle);
		entityName = McKey.key(xPane.getEntity());
		fileResourceProvider = fileResource;
		autoPositionField = McKey.key(xPane.getAutoPositionField());
		isManualSearch = xPane.isManualSearch();
	}


	/**
	 * Sorts each field by its create and update flags. Both true puts the name in the both-modes
	 * set, create only puts it in the init-only set, and update only puts it in the exist-only
	 * set. A field with neither flag is in no set. For example, create=true and update=false lands
	 * in fieldsOpenInInitModeOnly.
	 */
	private void updateFieldClosedSets() {
		for (final XField field : getFields()) {
			final MiKey fieldName = McKey.key(field.getName());
			final boolean isOpenInCreate = field.isCreate();
			final boolean isOpenInUpdate = field.isUpdate();
			if (isOpenInCreate && isOpenInUpdate) {
				fieldsOpenInBothModes.add(fieldName);
			} else {
				if (isOpenInCreate) {
					fieldsOpenInInitModeOnly.add(fieldName);
				}
				if (isOpenInUpdate) {
					fieldsOpenInExistModeOnly.add(fieldName);
				}
			}
		}
	}


	/**
	 * Delegates to the repository, which holds a hierarchy parent reference only if
	 * makeForeignKeyDescriptor marked a key whose XML sets parentReference.
	 */
	MiOpt<MiForeignKeyDescriptor> getParentReference() {
		return getForeignKeys().getHierarchyParentReferenceForeignKey();
	}


	@Override
	public MiText getDeleteEntityQuestion() {
		return McClientText.deleteEntityQuestion(entityTitle, gender);
	}

	/**
	 * With an entity title of its own, the question names the entity and uses its gender.
	 * Otherwise it falls back to text built from the caller's pane title.
	 */
	@Override
	public MiText getSaveDataQuestion(final MiText paneTitle) {
		if (hasOwnEntityTitle) {
			return McClientText.saveDialogText(entityTitle, gender);
		}
		return McClientText.saveDialogWithoutEntityText(paneTitle);
	}

	/**
	 * A name that MeStandardPaneAction recognises is looked up among the standard actions; any
	 * other name is looked up among the application actions. If the found facade has no defined
	 * title, a generic untitled-action text built from the name is returned.
	 */
	@Override
	public MiText getActionText(final MiKey actionModelName) {
		final MiOpt<MeStandardPaneAction> iCrudAction = MeStandardPaneAction.getPaneAction(actionModelName);
		MiText title;
		if (iCrudAction.isDefined()) {
			title = iCrudActions.getTS(iCrudAction.get()).getTitle();
		} else {
			title = applicationActionMap.getTS(actionModelName).getTitle();
		}
		if (title.isDefined()) {
			return title;
		}
		return McClientText.untitledAction(actionModelName);
	}

	/**
	 * A null pane or a null title attribute both give an undefined text rather than null.
	 */
	private static MiText getTitle(final XBasePane xPane) {
		if (xPane != null && xPane.getTitle() != null) {
			return McText.text(xPane.getTitle());
		} else {
			return McText.undefined();
		}
	}

	protected MiText getTitle() {
		return getTitle(xPane);
	}

	protected boolean isForeignKeyDynamic(final MiKey foreignKeyName)  {
		return foreignKeyRepository.isDynamicForeignKey(foreignKeyName);
	}

	protected McFileResource getSourceFileResource() {
		return fileResourceProvider.getFileResource();
	}

	final MiList<XField> getFields() {
		return fieldList;
	}

	final MiContainerPaneName getPaneName() {
		return containerPaneName;
	}

	MiLayoutName getLayoutName() {
		return layout.getLayoutName();
	}

	MiDialogLayout getLayout() {
		return layout;
	}

	final MiText getEntityTitle() {
		return entityTitle;
	}

	public MiKey getEntityName() {
		return entityName;
	}

	MiForeignKeyRepository getForeignKeys() {
		return foreignKeyRepository;
	}

	MiList<MiKey> getPrimaryKeys() {
		return primaryKey;
	}

	/**
	 * Builds a list from the application action map's values; it is not the map itself.
	 */
	final MiList<McApplicationActionFacade> getApplicationActions() {
		return McTypeSafe.createArrayList(applicationActionMap.valuesTS());
	}

	/**
	 * Returns the live standard action map, not a copy.
	 */
	final MiMap<MeStandardPaneAction, McPaneActionFacade> getICrudActions() {
		return iCrudActions;
	}

	public MiKey getAutoPositionField() {
		return autoPositionField;
	}



	/**
	 * Keeps the order of the field list and collects only fields flagged as key. For example,
	 * fields id(key), name, sub(key) give [id, sub]. With no key fields the list is empty.
	 */
	private static MiList<MiKey> makePrimaryKeyList(final List<XField> list) {
		final MiList<MiKey> primaryKeys = McTypeSafe.createArrayList();
		for (final XField field : list) {
			if (field.isKey()) {
				primaryKeys.add(McKey.key(field.getName()));
			}
		}
		return primaryKeys;
	}


	/**
	 * Used only for create, the one standard action whose title attribute is passed explicitly.
	 */
	private McPaneActionFacade getActionFacade(final XCrud xCrud, final MeStandardPaneAction action, final MiText title) {
		return new McPaneActionFacade(xCrud, action.getModelName(), title);
	}

	private McPaneActionFacade getActionFacade(final XCrudBase xCrud, final MeStandardPaneAction action) {
		return new McPaneActionFacade(xCrud, action.getModelName());
	}

	/**
	 * Used for the move sub-actions, which pass the enclosing move element as the parent action.
	 */
	private McPaneActionFacade getActionFacade(final XCrudBase xCrud, final XCrudBase xParentAction, final MeStandardPaneAction action) {
		return new McPaneActionFacade(xCrud, xParentAction, action.getModelName());
	}

	@SuppressWarnings({"ConstantConditions", "ConstantConditions", "CastToConcreteClass"})
	private void makeActions(final XActionsBase xActions, final MiMap<MeStandardPaneAction, McPaneActionFacade> crudActions, final boolean isTablePane, final MiText entityTitleText) {
		if (xActions != null) {
			final XCreateBase xCreate = xActions.getCreate();
			if (xCreate != null) {
				crudActions.put(MeStandardPaneAction.CREATE, getActionFacade(xCreate, MeStandardPaneAction.CREATE, McText.text(xCreate.getTitle())));
				final MiOpt<XAdd> xAdd = McMdslUtils.getAdd(xCreate);
				final MiOpt<XInsert> xInsert = McMdslUtils.getInsert(xCreate);
				if (xInsert.isDefined()) {
					final McPaneActionFacade actionFacade = getActionFacade(xInsert.get(), MeStandardPaneAction.INSERT);
					crudActions.put(MeStandardPaneAction.INSERT, actionFacade);
				}
				if (xAdd.isDefined()) {
					final McPaneActionFacade actionFacade = getActionFacade(xAdd.get(), MeStandardPaneAction.ADD);
					crudActions.put(MeStandardPaneAction.ADD, actionFacade);
				}
			}
			final XRead xRead = xActions.getRead();
			if (xRead != null) {
				final McPaneActionFacade actionFacade = getActionFacade(xRead, MeStandardPaneAction.REFRESH);
				crudActions.put(MeStandardPaneAction.REFRESH, actionFacade);
			}
			final XCrud xUpdate = xActions.getUpdate();
			if (xUpdate != null) {
				crudActions.put(MeStandardPaneAction.UPDATE, getActionFacade(xUpdate, MeStandardPaneAction.UPDATE));
			}
			final XCrud xDelete = xActions.getDelete();
			if (xDelete != null) {
				crudActions.put(MeStandardPaneAction.DELETE, getActionFacade(xDelete, MeStandardPaneAction.DELETE));
			}
			final XMove xMove = xActions.getMove();
			if (xMove != null) {
				final MiOpt<XUp> xUp = McMdslUtils.getUp(xMove);
				final MiOpt<XDown> xDown = McMdslUtils.getDown(xMove);
				final MiOpt<XIndent> xIndent = McMdslUtils.getIndent(xMove);
				final MiOpt<XOutdent> xOutdent = McMdslUtils.getOutdent(xMove);
				if (xUp.isDefined()) {
					final McPaneActionFacade actionFacade = getActionFacade(xUp.get(), xMove, MeStandardPaneAction.MOVE_UP);
					crudActions.put(MeStandardPaneAction.MOVE_UP, actionFacade);
				}
				if (xDown.isDefined()) {
					final McPaneActionFacade actionFacade = getActionFacade(xDown.get(), xMove, MeStandardPaneAction.MOVE_DOWN);
					crudActions.put(MeStandardPaneAction.MOVE_DOWN, actionFacade);
				}
				if (xIndent.isDefined()) {
					final McPaneActionFacade actionFacade = getActionFacade(xIndent.get(), xMove, MeStandardPaneAction.INDENT);
					crudActions.put(MeStandardPaneAction.INDENT, actionFacade);
				}
				if (xOutdent.isDefined()) {
					final McPaneActionFacade actionFacade = getActionFacade(xOutdent.get(), xMove, MeStandardPaneAction.OUTDENT);
					crudActions.put(MeStandardPaneAction.OUTDENT, actionFacade);
				}
			}
			final XPrintThis printThis = xActions.getPrintThis();
			if (printThis != null) {
				crudActions.put(MeStandardPaneAction.PRINTTHIS, new McPrintThisActionFacade(printThis));
			}
			final XPrint print = xActions.getPrint();
			if (print != null) {
				crudActions.put(MeStandardPaneAction.PRINT, new McPrintActionFacade(print));
			}

			for (final XAction xAction : xActions.getAction()) {
				final MiKey name = McKey.key(xAction.getName());
				applicationActionMap.put(name, new McApplicationActionFacade(xAction));
			}
		}
	}

	/*
		Helper methods for adding foreign key definitions.
	 */


	private boolean isSearchOnlyForeignKey(final XReferenceKeyStatic xForeignKey) {
		// A search key is the XReferenceKeyStatic subtype XSearchKey; every other static reference
		// key counts as a full reference key.
		return xForeignKey instanceof XSearchKey;
	}


	/**
	 * Resolves the search containerName of a foreign key (that is the container of the pane to use for searching of values to fill the reference fields).
	 * If not specified in XML, the specified default containerName will be used.
	 *
	 * @param defaultContainerName usually the source container for target which contains the the foreign key itself
	 * @return the container name of the container in which the foreign key can be searched
	 */
	private MiContainerName getSearchContainerName(final XReferenceKeyStatic xForeignKey, final MiContainerName defaultContainerName) {
		final String xSource = xForeignKey.getSource();
		if (xSource == null) {
			return defaultContainerName;
		}
		return McContainerName.create(xSource);
	}

	/**
	 * The search target is always a FILTER pane whose name comes from the key's pane attribute.
	 * For example, source "Orders" and pane "Lookup" give the FILTER pane Lookup in container
	 * Orders. Without a source, the container passed in is used.
	 */
	private MiContainerPaneName getSearchContainerPaneName(final XReferenceKeyStatic xForeignKey, final MiContainerName defaultContainerName) {
		final MiContainerName searchContainerName = getSearchContainerName(xForeignKey, defaultContainerName);
		final MiPaneName paneName = McPaneName.create(McKey.key(xForeignKey.getPane()), MePaneType.FILTER);
		return McContainerPaneName.create(searchContainerName, paneName);
	}

	/**
	 * Builds one dynamic descriptor. The link map sends each field ref to its foreignKeyField, and
	 * the supplement map sends each ref to its foreignField. The search pane defaults to this
	 * facade's own container. The descriptor is added before it is marked as parent reference, so
	 * the name being marked already exists in the repository.
	 */
	private void makeForeignKeyDescriptor(final McForeignKeyRepository repository, final MiContainerPaneName paneName, final XReferenceKeyStatic xForeignKey, final MiOpt<MiKey> switchFieldName, final MiOpt<McDataValue> caseValue, final MiList<McDataValue> nonDefaultValueList) {
		final MiKey key = McKey.key(xForeignKey.getName());
		final MiText title = xForeignKey.getTitle() != null ? McText.text(xForeignKey.getTitle()) : McText.undefined();

		final MiFieldMap linkFieldMap = McForeignKeyDescriptor.createFieldMap();
		for (final XForeignKeyField field : (xForeignKey.getField())) {
			final MiKey source = McKey.key(field.getRef());
			final MiKey target = McKey.key(field.getForeignKeyField());
			linkFieldMap.put(source, target);
		}

		final MiFieldMap supplementFieldMap = McForeignKeyDescriptor.createFieldMap();
		for (final XSupplementField field : xForeignKey.getSupplementField()) {
			final MiKey source = McKey.key(field.getRef());
			final MiKey target = McKey.key(field.getForeignField());
			supplementFieldMap.put(source, target);
		}

		final MiContainerPaneName searchContainerPaneName = getSearchContainerPaneName(xForeignKey, containerPaneName.getContainerName());
		final boolean searchOnlyForeignKey = isSearchOnlyForeignKey(xForeignKey);

		final MiForeignKeyDescriptor fkDescriptor = McForeignKeyDescriptor.createDynamicForeignKeyDescriptor(key, title, paneName, linkFieldMap, supplementFieldMap, searchContainerPaneName, searchOnlyForeignKey, switchFieldName, caseValue, nonDefaultValueList);
		repository.add(fkDescriptor);
		if (xForeignKey.isParentReference()) {
			repository.markAsHierarchyParentReference(fkDescriptor.getName());
		}
	}

	/**
	 * The primary key is registered as a descriptor of its own in the same repository.
	 */
	private void makePrimaryForeignKeyDescriptor(final McForeignKeyRepository repository, final MiContainerPaneName paneName, final MiList<MiKey> primaryKeys) {
		final MiForeignKeyDescriptor fkDescriptor = McForeignKeyDescriptor.createPrimaryForeignKeyDescriptor(paneName, primaryKeys);
		repository.add(fkDescriptor);
	}

	/**
	 * Variant for a key inside a switch case: it carries the case value and an empty non-default
	 * list.
	 */
	private void makeForeignKeyDescriptor(final McForeignKeyRepository repository, final MiContainerPaneName paneName, final XReferenceKeyStatic xForeignKey, final MiOpt<MiKey> switchFieldName, final MiOpt<McDataValue> caseValue) {
		makeForeignKeyDescriptor(repository, paneName, xForeignKey, switchFieldName, caseValue, McTypeSafe.<McDataValue>createArrayList());
	}


	/**
	 * Creates a foreign key description for the default case of a foreign key switch.
	 */
	private void makeForeignKeyDescriptor(final McForeignKeyRepository repository, final MiContainerPaneName paneName, final XReferenceKeyStatic xForeignKey, final MiOpt<MiKey> switchFieldName, final MiList<McDataValue> nonDefaultValueList) {
		makeForeignKeyDescriptor(repository, paneName, xForeignKey, switchFieldName, McOpt.<McDataValue>none(), nonDefaultValueList);
	}

	/**
	 * Creates a non-switched foreign key description.
	 */
	private void makeForeignKeyDescriptor(final McForeignKeyRepository repository, final MiContainerPaneName paneName, final XReferenceKeyStatic xForeignKey) {
		makeForeignKeyDescriptor(repository, paneName, xForeignKey, McOpt.<MiKey>none(), McOpt.<McDataValue>none(), McTypeSafe.<McDataValue>createArrayList());
	}

	/**
	 * The pane's foreign keys come from McMdslUtils.getForeignKeys with the define block. Static
	 * keys are registered directly. Any type that is neither static nor a switch raises McError.
	 * The primary key descriptor and the switch handling run only when a pane is given. The enum
	 * and search-field pass below runs even for a null pane.
	 */
	@SuppressWarnings({"CastToConcreteClass", "ObjectEquality"})
	private McForeignKeyRepository makeForeignKeyDescriptors(final MiList<XField> xFieldList, final XBasePane xFkPane, final XDefine xDefine, final MiContainerPaneName paneName, final MiList<MiKey> primaryKeys) {
		final McForeignKeyRepository repository = new McForeignKeyRepository();
		if (xFkPane != null) {
			final MiList<XReferenceKey> xForeignKeys = McMdslUtils.getForeignKeys(xFkPane, xDefine);

			for (final XCommonForeignKeys xFkType : xForeignKeys) {
				if (xFkType instanceof XReferenceKeyStatic) {
					// the foreign key is NOT switched; simply get it:
					final XReferenceKeyStatic xForeignKey = (XReferenceKeyStatic) xFkType;
					makeForeignKeyDescriptor(repository, paneName, xForeignKey);
				} else {
					if (xFkType instanceof XForeignKeySwitch) {
						// A new list per switch collects every case value, so the default keys can
						// be told which values belong to other cases.
						final MiList<McDataValue> nonDefaultValueList = McTypeSafe.createArrayList();
						final XForeignKeySwitch xForeignKeySwitch = (XForeignKeySwitch) xFkType;
						final MiOpt<MiKey> switchFieldName = McOpt.opt(McKey.key(xForeignKeySwitch.getField()));
						// Example: a switch on field Kind with cases A and B and a default. Keys
						// under A get case value A, keys under B get B, and default keys get no
						// case value plus the list [A, B]. The default is handled after the loop,
						// so that list is complete by then.
						for (final XCase xCase : xForeignKeySwitch.getCase()) {
							final McDataValue switchValue = makeSwitchValue(xForeignKeySwitch, xCase);
							final MiOpt<McDataValue> optSwitchValue = McOpt.opt(switchValue);
							nonDefaultValueList.add(switchValue);
							for (final XReferenceKeyStatic xForeignKey : xCase.getForeignKeyOrSearchKey()) {
								makeForeignKeyDescriptor(repository, paneName, xForeignKey, switchFieldName, optSwitchValue);
							}
						}
						final XDefault xDefault = xForeignKeySwitch.getDefault();
						if (xDefault != null) {
							for (final XReferenceKeyStatic xForeignKey : xDefault.getForeignKeyOrSearchKey()) {
								makeForeignKeyDescriptor(repository, paneName, xForeignKey, switchFieldName, nonDefaultValueList);
							}
						}
					} else {
						throw McError.create("Illegal foreign key type: " + xFkType.getClass().getName());
					}
				}
			}

			// register the primary key (as a fake foreign key):
			makePrimaryForeignKeyDescriptor(repository, paneName, primaryKeys);
		}

		// Add enumerated foreign keys
		for (final XField xField : xFieldList) {
			// Each ENUM field gets a popup foreign key named by its sub-type, with the field
			// itself as the single key field and a popup container pane for that sub-type as the
			// search target.
			if (XeFieldType.ENUM.equals(xField.getType())) {
				final MiKey typeName = McKey.key(xField.getSubType());
				final MiKey fieldName = McKey.key(xField.getName());
				final MiList<MiKey> primayKeys = McTypeSafe.<MiKey> createArrayList().append(fieldName);
				final MiContainerPaneName searchContainerPaneName = McContainerPaneName.createPopupContainerPaneName(typeName);
				final MiForeignKeyDescriptor fkDescriptor = McForeignKeyDescriptor.createPopupForeignKeyDescriptor(typeName, paneName, searchContainerPaneName, primayKeys);
				repository.addPopupForeignKey(fkDescriptor, typeName);
			} else {
				// handle as a regular search field
				for (final MiKey xSearchForeignKeyName : McMdslUtils.getReferences(xField)) {
					// The search marking runs after all descriptors are added, so references to
					// keys declared anywhere in the pane can be found.
					try {
						repository.markAsSearchForeignKey(xSearchForeignKeyName);
					} catch (final McError e) {
						// references that cannot be marked as search foreign keys are ignored
					}
				}
			}
		}

		return repository;
	}

	/**
	 * The case value is parsed as a raw popup. A null popup or a non-POPUP type raises McError,
	 * and the message names the first key in the case.
	 */
	private McDataValue makeSwitchValue(final XForeignKeySwitch xForeignKeySwitch, final XCase xCase) {
		// only the popup type supports switching; make sure we only accept a non-null popup value:
		final String value = xCase.getValue();
		final McPopupDataValue rawPopup = McPopupDataValue.createRawPopup(value);
		if (rawPopup.isNull() || !rawPopup.getType().isType(MiDataType.MeType.POPUP)) {
			throw McError.create("Literal: (" + value + ") is currently not supported for fields in foreign-key switches (in foreign-key: " + xCase.getForeignKeyOrSearchKey().get(0).getName() + ")");
		}
		return rawPopup;
	}


	boolean readImpliesSideEffects() {
		return readImpliesSideeffects;
	}


	//---  Handling of empty facade, that is a facade not set with a container yet.

	protected static McPaneModelSpecFacade createEmptySpecFacade(final MiOpt<MiSpecResponse> paneResponse) {
		final MiContainerPaneName name = McContainerPaneName.undefined();
		final XBasePane xPane = new XBasePane();
		final XDefine xDefine = new XDefine();
		MiDialogLayout dialogLayout;
		if (paneResponse.isDefined()) {
			dialogLayout = paneResponse.get().getDialogLayout();
		} else {
			dialogLayout = McDialogLayout.empty();
		}
		return new McPaneModelSpecFacade(name, xPane, xDefine, dialogLayout, new McXmlFileResourceProvider(), false);
	}


	/**
	 * Requires a defined response with a defined dialog spec, since get() is called on both. The
	 * assertion fails when the container has no card.
	 */
	protected static McPaneModelSpecFacade createCardSpecFacade(final MiContainerPaneName paneName, final MiOpt<MiSpecResponse> paneResponse) {
		final XContainer xContainer = paneResponse.get().getDialogSpec().get().getXContainer();
		final XBasePane xPane = xContainer.getCard();
		final XDefine xDefine = xContainer.getDefine();
		McAssert.assertNotNull(xPane, "Card for source: '" + xContainer.getName() + "' do not exists");
		return new McPaneModelSpecFacade(paneName, xPane, xDefine, paneResponse.get().getDialogLayout(), new McXmlFileResourceProvider(paneResponse.get().getDialogSpec().get()), false);
	}

	/**
	 * Same preconditions as the card factory, but reads the container's table and marks the facade
	 * as a table.
	 */
	protected static McPaneModelSpecFacade createTableSpecFacade(final MiContainerPaneName paneName, final MiOpt<MiSpecResponse> paneResponse) {
		final XContainer xContainer = paneResponse.get().getDialogSpec().get().getXContainer();
		final XTable xTable = xContainer.getTable();
		final XDefine xDefine = xContainer.getDefine();
		McAssert.assertNotNull(xTable, "Table for source: '" + xContainer.getName() + "' do not exists");
		return new McPaneModelSpecFacade(paneName, xTable, xDefine, paneResponse.get().getDialogLayout(), new McXmlFileResourceProvider(paneResponse.get().getDialogSpec().get()), true);
	}

	/**
	 * The filter comes from McMdslUtils.getFilter as an optional and must be defined. The facade
	 * is built with the table flag set to true.
	 */
	protected static McPaneModelSpecFacade createFilterSpecFacade(final MiContainerPaneName paneName, final MiOpt<MiSpecResponse> paneResponse) {
		final XContainer xContainer = paneResponse.get().getDialogSpec().get().getXContainer();
		final MiOpt<XBaseFilter> xFilter = McMdslUtils.getFilter(xContainer);
		final XDefine xDefine = xContainer.getDefine();
		McAssert.assertDefined(xFilter, "Filter for source: '" + xContainer.getName() + "' does not exist");
		return new McPaneModelSpecFacade(paneName, xFilter.get(), xDefine, paneResponse.get().getDialogLayout(), new McXmlFileResourceProvider(paneResponse.get().getDialogSpec().get()), true);
	}

	/**
	 * Holds the container spec a facade came from. A null spec, as used by the empty facade,
	 * yields McFileResource.empty() instead of a resource.
	 */
	private static final class McXmlFileResourceProvider {

		private final MiContainerSpec containerSpec;

		private McXmlFileResourceProvider(final MiContainerSpec containerSpec) {
			this.containerSpec = containerSpec;
		}

		private McXmlFileResourceProvider() {
			this.containerSpec = null;
		}

		private McFileResource getFileResource() {
			if (containerSpec != null) {
				return containerSpec.getResource();
			} else {
				return McFileResource.empty();
			}
		}
	}

	/**
	 * The three openness getters return the live sets built during construction.
	 */
	public MiSet<MiKey> getFieldsOpenInInitModeOnly() {
		return fieldsOpenInInitModeOnly;
	}

	public MiSet<MiKey> getFieldsOpenInExistModeOnly() {
		return fieldsOpenInExistModeOnly;
	}

	public MiSet<MiKey> getFieldsOpenInBothModes() {
		return fieldsOpenInBothModes;
	}

	static final MiKey ACTION_NAME_OF_EXECUTE_PRINT = McKey.key("Execute");


	/**
	 * Read once from the pane's manualSearch attribute in the constructor.
	 */
	@Override
	public boolean isManualSearch() {
		return isManualSearch;
	}

	public boolean isTable() {
		return isTable;
	}
}
