/*
 * Builds, from a pane's notification records, one user notification per user role, each holding
 * one notification per notification type. createUserNotificationMap groups records by role and
 * then by type, keeps only roles listed among the environment's user role names, and hands each
 * group's first record and the whole group to McNotification. McNotification reads the icon,
 * title, workspace, target pane and waypoints from that first record, then creates a
 * McNotificationsItem for each matching record. Each item's text is a filled-in template, and its
 * focus key maps hold, per pane, values that were parsed and evaluated as expressions. Both inner
 * classes are non-static, so they read the enclosing role and the enclosing notification's
 * waypoints and target pane, and these must be set before any item is built.
 */
package com.zalralix.client.common.notification;

import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.MiDataValueMap;
import com.zalralix.api.data.collection.MiRecordInspector;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.MiPaneValue;
import com.zalralix.api.data.toolkit.McStr;
import com.zalralix.api.dialog.constants.McGenericDialogConstants;
import com.zalralix.api.dialog.constants.McUserNotificationConstants;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.client.common.strings.McPlaceholderString;
import com.zalralix.expression.McEvaluatorException;
import com.zalralix.expression.McExpressionParser;
import com.zalralix.expression.McParserException;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.McEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.McText;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.icons.MeGeneralIconsProvider;
import com.zalralix.util.text.internal.MiTemplate;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class McUserNotification implements MiUserNotification {

	private static final Logger logger = LoggerFactory.getLogger(McUserNotification.class);
	private static final MiKey UNDEFINED_ROLE = McKey.undefined(); // Default is undefined

	/**
	 * Role key this object was grouped under, or UNDEFINED_ROLE for records without a role name;
	 * every notification and item built under it reports this role.
	 */
	private final MiKey userRole;
	/**
	 * Notifications keyed by notification type; the factory adds further types to this live map
	 * through getUserNotifications().
	 */
	private final MiMap<MiKey,MiNotification> notificationsMap = McTypeSafe.createHashMap();

	//** Factory method ***

	public static MiMap<MiKey,MiUserNotification> createUserNotificationMap(final MiPaneValue paneValue) {
		// Result keyed by role; a role with several notification types gets one entry whose map
		// gains one notification per type.
		final MiMap<MiKey,MiUserNotification> map = McTypeSafe.createHashMap();
		// Records grouped by role, then by type, in the order allRecords yields them; e.g. records
		// (A,T1), (A,T2), (A,T1) give A -> {T1: [r1, r3], T2: [r2]}.
		final MiMap<MiKey,MiMap<MiKey,MiList<MiRecordInspector>>> userNotificationTypesMap = McTypeSafe.createHashMap();
		for (final MiRecordInspector entry : paneValue.allRecords()) {
			final MiKey notificationType = McKey.key(McStr.of(entry.getVal(McUserNotificationConstants.NOTIFICATION_TYPE)));
			final MiOpt<McDataValue> optRoleName = entry.getValOpt(McUserNotificationConstants.NAME_OF_ROLE);
			// Records without a role name fall into the UNDEFINED_ROLE group rather than being
			// dropped here.
			final MiKey userRoleName = optRoleName.isDefined() ? McKey.key(McStr.of(optRoleName.get())) : UNDEFINED_ROLE;
			if (userNotificationTypesMap.containsKeyTS(userRoleName) == false) {
				userNotificationTypesMap.put(userRoleName, McTypeSafe.<MiKey,MiList<MiRecordInspector>> createHashMap());
			}
			final MiMap<MiKey,MiList<MiRecordInspector>> notificationTypeMap = userNotificationTypesMap.getTS(userRoleName);
			if (!notificationTypeMap.containsKeyTS(notificationType)) {
				notificationTypeMap.put(notificationType, McTypeSafe.<MiRecordInspector> arrayList());
			}
			notificationTypeMap.getTS(notificationType).add(entry);
		}
		// Role names configured in the environment, turned into keys so groups can be compared by
		// key equality.
		final MiSet<MiKey> userRoleNames = McTypeSafe.convertSet(
				McEnvironmentManager
						.getEnvironment()
						.getEnvironment(MiConstants.USER_ROLE_NAMES)
						.listValues(McStringDataValue.class).stream()
						.map(urn -> McKey.key(urn.stringValue()))
						.collect(Collectors.toSet()));
		for (final MiKey userRoleName : userNotificationTypesMap.keySetTS()) {
			// Groups whose role key is not among the configured names are skipped together with
			// all their records.
			if (userRoleNames.containsTS(userRoleName)) { // Could be undefined or the actual user role
				for (final MiKey notificationType : userNotificationTypesMap.getTS(userRoleName).keySetTS()) {
					final MiList<MiRecordInspector> allRecordsByType = userNotificationTypesMap.getTS(userRoleName).getTS(notificationType);
					// Lists are only created when a record is added, so each holds at least one
					// record; the first one supplies the notification's shared settings such as
					// icon, title and target pane.
					final MiRecordInspector firstRecordByType = allRecordsByType.get(0);
					if (!map.containsKeyTS(userRoleName)) {
						// The constructor adds this first type only if its first record has a
						// defined workspace name, but the role entry is put either way.
						map.put(userRoleName, new McUserNotification(userRoleName, notificationType, firstRecordByType, allRecordsByType));
					} else {
						final McUserNotification notification = (McUserNotification)map.getTS(userRoleName);
						// McNotification is an inner class, so it is created through the existing
						// object to bind it to that object's role; each type appears once per
						// role, so this put adds a new key rather than replacing one.
						notification.getUserNotifications().put(notificationType, notification.new McNotification(firstRecordByType, allRecordsByType));
					}
				}
			}
		}
		return map;
	}

	//*** Construction ***/

	private McUserNotification(final MiKey currentRole, final MiKey currentNotificationType, final MiRecordInspector currentRecord, final MiList<MiRecordInspector> allRecordsByType) {
		// Assigned before any McNotification is built, since that constructor reads the role
		// through getUserRole() for item filtering and for the instance key.
		this.userRole = currentRole;
		final MiKey workspaceName = McKey.key(McStr.of(currentRecord.getVal(McUserNotificationConstants.WORKSPACENAME)));
		// A notification whose first record has no defined workspace name is left out, leaving the
		// map empty unless the factory adds other types.
		if (workspaceName.isDefined() && !notificationsMap.containsKeyTS(currentNotificationType)) {
			notificationsMap.put(currentNotificationType, new McNotification(currentRecord, allRecordsByType));
		}
	}

	//*** Getters ***

	@Override
	public MiKey getUserRole() {
		return userRole;
	}

	@Override
	public MiMap<MiKey,MiNotification> getUserNotifications() {
		return notificationsMap;
	}

	//*** Inner class ***

	private final class McNotification implements MiNotification {

		private final MiKey notificationType;
		private final MiKey icon;
		private final MiKey workspaceName;
		private final MiText title;
		private final MiKey targetPaneName;
		private final MiKey targetPaneField;
		private final MiList<MiNotificationItem> notificationItems = McTypeSafe.createArrayList();
		/**
		 * Pane names of the defined waypoint fields, compacted in field order; positions in this
		 * list, not field positions, index the restriction title, focus key and restriction field
		 * lists.
		 */
		private final MiList<MiKey> waypoints = McTypeSafe.createArrayList(McUserNotificationConstants.getWaypoints().size());
		/**
		 * Restriction title per pane name, covering the waypoints and the target pane.
		 */
		private final MiMap<MiKey,MiText> restrictionTitleMap = McTypeSafe.createHashMap();
		/**
		 * Per pane name, one focus key map per notification item, in item order.
		 */
		private final MiMap<MiKey,MiList<MiDataValueMap>> restrictionMap = McTypeSafe.createHashMap();
		private final MiKey instanceKey;

		private McNotification(final MiRecordInspector currentRecord, final MiList<MiRecordInspector> allRecordsByType) {
			final MiKey extractedIcon = McKey.key(McStr.of(currentRecord.getVal(McUserNotificationConstants.ICONNAME)));
			// Falls back to the default notification icon when the record names none.
			this.icon = extractedIcon.isDefined() ? extractedIcon : MeGeneralIconsProvider.DEFAULT_NOTIFICATION.get();
			this.notificationType = McKey.key(McStr.of(currentRecord.getVal(McUserNotificationConstants.NOTIFICATION_TYPE)));
			final MiText titleFromSpec = McText.text(McStr.of((currentRecord.getVal(McUserNotificationConstants.NOTIFICATION_SPEC_TITLE))));
			final MiText titleFromDataBase = McText.text(McStr.of((currentRecord.getVal(McUserNotificationConstants.NOTIFICATION_TYPE_NAME))));
			// The spec title wins when non-empty; otherwise the type name from the record is used.
			this.title = titleFromSpec.isEmpty() ? titleFromDataBase : titleFromSpec;
			this.workspaceName = McKey.key(McStr.of(currentRecord.getVal(McUserNotificationConstants.WORKSPACENAME)));
			this.targetPaneName = McKey.key(McStr.of(currentRecord.getVal(McUserNotificationConstants.TARGET)));
			this.targetPaneField = McKey.key(McStr.of(currentRecord.getVal(McUserNotificationConstants.TARGETPANEFIELD)));
			int paneNameIndex = 0;
			for (final MiKey waypointField : McUserNotificationConstants.getWaypoints()) {
				final MiKey waypointPaneName = McKey.key(McStr.of(currentRecord.getVal(waypointField)));
				if (waypointPaneName.isDefined()) {
					this.waypoints.add(waypointPaneName);
					// paneNameIndex counts only defined waypoints, so if the first waypoint field
					// is empty and the second holds a pane, that pane takes its title from the
					// first restriction title field.
					final MiKey paneRestrictionField = McUserNotificationConstants.getWaypointRestrictionTitleFieldList().get(paneNameIndex);
					final MiText paneRestrictionTitle = McText.text(McStr.of(currentRecord.getVal(paneRestrictionField)));
					this.restrictionTitleMap.put(waypointPaneName, paneRestrictionTitle);
					paneNameIndex++;
				}
			}
			final MiText paneRestrictionTitle = McText.text(McStr.of(currentRecord.getVal(McUserNotificationConstants.TARGETRESTRICTIONTITLE)));
			// targetPaneName is already set above; if the target pane is also a waypoint, this
			// entry overwrites that waypoint's title.
			restrictionTitleMap.put(getTargetPaneName(), paneRestrictionTitle);
			// Items are built only after waypoints and the target pane are set, because each
			// item's constructor reads both from this enclosing notification.
			for (final MiRecordInspector record : allRecordsByType) {
				//The usertype and userrole can change between each notification record, it needs to be collected!
				final MiKey currentNotificationType = McKey.key(McStr.of(record.getVal(McUserNotificationConstants.NOTIFICATION_TYPE)));
				final MiOpt<McDataValue> optRoleName = record.getValOpt(McUserNotificationConstants.NAME_OF_ROLE);
				final MiKey currentUserRole = optRoleName.isDefined() ? McKey.key(McStr.of(optRoleName.get())) : UNDEFINED_ROLE;
				// Keeps only records whose type and role, derived the same way as in the factory,
				// match this notification's.
				if (notificationType.equalsTS(currentNotificationType) && getUserRole().equalsTS(currentUserRole)) {
					this.notificationItems.add(new McNotificationsItem(this, record));
				}
			}

			// Gathers each item's map for this waypoint, so index i of the list belongs to item i
			// in notificationItems.
			for (final MiKey waypoint : waypoints) {
				final MiList<MiDataValueMap> restrictionList = McTypeSafe.createArrayList(notificationItems.size());
				for (final MiNotificationItem item : notificationItems) {
					restrictionList.add(item.getFocusKeyMap(waypoint));
				}
				restrictionMap.put(waypoint, restrictionList);
			}
			// Target pane is not among waypoints and requires special handling
			final MiList<MiDataValueMap> restrictionList = McTypeSafe.createArrayList(notificationItems.size());
			for (final MiNotificationItem item : notificationItems) {
				restrictionList.add(item.getFocusKeyMap(targetPaneName));
			}
			// As with titles, this replaces a waypoint's entry when the target pane is also a
			// waypoint.
			restrictionMap.put(targetPaneName, restrictionList);

			// Composite key of title, type and role; e.g. title "Orders", type T1 and role Clerk
			// give Orders.T1.Clerk.
			this.instanceKey = McKey.key(title.asString()).concat(".").concat(notificationType).concat(".").concat(getUserRole());
			if (logger.isTraceEnabled()) {
				logger.trace("Notification has been created: {}", toString());
			}
		}

		//*** Inner inner class ***

		private final class McNotificationsItem implements MiNotificationItem {
			/**
			 * Description with its placeholders replaced by the evaluated argument values.
			 */
			private final McStringDataValue itemText;
			private final MiNotification userNotification; // Notification type
			/**
			 * Focus key map per pane name, one for each waypoint of the enclosing notification
			 * plus one for the target pane.
			 */
			private final MiMap<MiKey,McDataValueMap> paneNameFocusKeyMap = McTypeSafe.createHashMap();
			private final MiKey instanceKey;

			protected McNotificationsItem(final MiNotification userNotification, final MiRecordInspector record) {
				this.userNotification = userNotification;
				// The description placeholder field must hold a string value, as the cast
				// requires.
				final McStringDataValue templateStringValue = (McStringDataValue)record.getVal(McUserNotificationConstants.DESCRIPTIONPLACEHOLDER);
				final MiTemplate template = McText.template(templateStringValue.stringValue());
				// Arguments are positional, so buildArgumentList keeps exactly one entry per
				// argument field, in order.
				this.itemText = McPlaceholderString.performSubstitution(template, buildArgumentList(record));

				int waypointIndex = 0;
				for (final MiKey waypoint : waypoints) {
					final McDataValueMap focusKeyMap = new McDataValueMap();
					// The waypoint's position in the enclosing list selects its focus key list and
					// its restriction field list.
					createFocusKeys(record, focusKeyMap, McUserNotificationConstants.getWaypointFocusKeyList().get(waypointIndex),
							McUserNotificationConstants.getWaypointRestrictionFieldList().get(waypointIndex));
					paneNameFocusKeyMap.put(waypoint, focusKeyMap);
					waypointIndex++;
				}
				// Target pane not among waypoints requires special handling
				final McDataValueMap targetFocusKeyMap = new McDataValueMap();
				createFocusKeys(record, targetFocusKeyMap, McUserNotificationConstants.getTargetFocusKeyList(), McUserNotificationConstants.getTargetRestrictionFieldList());
				//adding objectInstanceKey as default focuskey if focuskeyfields are not initiated
				if (targetFocusKeyMap.isEmpty()) {
					final MiOpt<McDataValue> objectInstanceKey = record.getValOpt(McUserNotificationConstants.OBJECT_INSTANCE_KEY);
					if (objectInstanceKey.isDefined()) {
						// Wrapped in single quotes because addFocusKeyDataValueMap parses the text
						// as an expression before storing it.
						final StringBuilder objectInstanceKeyQuoted = new StringBuilder("'").append(McStr.of(objectInstanceKey.get())).append("'");
						final MiOpt<McDataValue> dataValue = McOpt.opt(McStringDataValue.createServerLimited(objectInstanceKeyQuoted.toString()));
						addFocusKeyDataValueMap(targetFocusKeyMap, dataValue, McGenericDialogConstants.INSTANCEKEY);
					}
				}
				paneNameFocusKeyMap.put(getTargetPaneName(), targetFocusKeyMap);
				// The record's instance key followed by "." and the role; e.g. K1 and Clerk give
				// K1.Clerk.
				this.instanceKey = McKey.key(McStr.of(record.getVal(McUserNotificationConstants.INSTANCE_KEY))).concat(".").concat(getUserRole());
				if (logger.isTraceEnabled()) {
					logger.trace("Notification item has been created: {}", toString());
				}
			}

			/**
			 * Pairs focus key field i with restriction field i: the restriction field's value
			 * names the key and the focus key field's value supplies the expression. A pair whose
			 * name is undefined is skipped but still advances the index, so later pairs stay
			 * aligned; restrictionFieldList must be at least as long as focusKeyList.
			 */
			private void createFocusKeys(final MiRecordInspector record, final McDataValueMap focusKeyMap, final MiList<MiKey> focusKeyList, final MiList<MiKey> restrictionFieldList) {
				int focusKeyIndex = 0;
				for (final MiKey focusKey : focusKeyList) {
					final MiKey restrictionFieldName = restrictionFieldList.get(focusKeyIndex);
					final MiKey keyName = McKey.key(McStr.of(record.getVal(restrictionFieldName)));
					if (keyName.isDefined()) {
						addFocusKeyDataValueMap(focusKeyMap, record.getValOpt(focusKey), keyName);
					}
					focusKeyIndex++;
				}
			}

			/**
			 * Empty argument fields yield an empty string value so that positions are kept; others
			 * are parsed and evaluated in the outermost context, and a parse or evaluation failure
			 * is rethrown as McError, which ends the whole factory call.
			 */
			private MiList<McDataValue> buildArgumentList(final MiRecordInspector record) {
				final MiList<McDataValue> arguments = McTypeSafe.createArrayList(McUserNotificationConstants.getArgumentList().size());
				final MiList<MiKey> argumentList = McUserNotificationConstants.getArgumentList();
				for (final MiKey argument : argumentList) {
					final String string = McStr.of(record.getVal(argument));
					if (string.isEmpty()) {
						arguments.add(McStringDataValue.emptyServerLimited());
						continue;
					}
					try {
						final MiExpression<McDataValue> parsedString = McExpressionParser.parser(string, McDataValue.class).parse();
						final McDataValue dataValue = parsedString.eval(McEvaluationContext.outermostContext());
						arguments.add(dataValue);
					} catch (final McParserException e) {
						throw McError.create(e);
					} catch (final McEvaluatorException e) {
						throw McError.create(e);
					}
				}
				return arguments;
			}

			@Override
			public MiKey getUserRole() {
				return userNotification.getUserRole();
			}

			@Override
			public McStringDataValue getNotificationText() {
				return itemText;
			}

			@Override
			public MiNotification getNotificationType() {
				return userNotification;
			}

			@Override
			public McDataValueMap getFocusKeyMap(final MiKey paneName) {
				return paneNameFocusKeyMap.getTS(paneName);
			}

			@Override
			public String toString() {
				return "McNotificationsItem [itemText=" + itemText + ", paneNameFocusKeyMap=" + paneNameFocusKeyMap + ", instanceKey=" + instanceKey + "]";
			}

			@Override
			public MiKey getInstanceKey() {
				return instanceKey;
			}
		}

		//*** Getters ***

		@Override
		public MiKey getUserRole() {
			// Reads the enclosing user notification's role, which is why that role is assigned
			// before this class is constructed.
			return McUserNotification.this.userRole;
		}

		@Override
		public MiKey getNotificationType() {
			return notificationType;
		}

		@Override
		public MiText getTitle() {
			return title;
		}

		@Override
		public MiKey getIcon() {
			return icon;
		}

		@Override
		public MiKey getWorkspaceName() {
			return workspaceName;
		}

		@Override
		public MiKey getTargetPaneName() {
			return targetPaneName;
		}

		@Override
		public MiKey getTargetPaneField() {
			return targetPaneField;
		}

		@Override
		public MiList<MiKey> getWaypoints() {
			return waypoints;
		}

		@Override
		public MiOpt<MiText> getPaneRestrictionTitle(final MiKey paneName) {
			// Optional, since only waypoint panes and the target pane have titles.
			return restrictionTitleMap.getOptTS(paneName);
		}

		@Override
		public MiList<MiDataValueMap> getPaneRestriction(final MiKey paneName) {
			// The items' focus key maps for the pane, in item order.
			return restrictionMap.getTS(paneName);
		}

		@Override
		public MiList<MiNotificationItem> getNotificationItems() {
			return notificationItems;
		}

		@Override
		public MiKey getInstanceKey() {
			return instanceKey;
		}

		@Override
		public String toString() {
			return "McNotification [notificationType=" + notificationType + ", icon=" + icon + ", workspaceName=" + workspaceName + ", title=" + title + ", targetPaneName=" +
					targetPaneName + ", targetPaneField=" + targetPaneField + ", notificationItems=" + notificationItems + ", waypoints=" + waypoints + ", restrictionTitleMap=" +
					restrictionTitleMap + ", restrictionMap=" + restrictionMap + ", instanceKey=" + instanceKey + "]";
		}

	}

	//*** Helper methods ***

	private void addFocusKeyDataValueMap(final McDataValueMap focusKeyMap, final MiOpt<McDataValue> focusKey, final MiKey keyName) {
		// A blank value adds nothing; any other value is parsed as an expression, evaluated in the
		// outermost context and assigned under keyName, and failures are rethrown as McError.
		final String string = McStr.of(focusKey.get());
		if (!string.isEmpty()) {
			try {
				final MiExpression<McDataValue> parsedString = McExpressionParser.parser(string, McDataValue.class).parse();
				final McDataValue dataValue = parsedString.eval(McEvaluationContext.outermostContext());
				focusKeyMap.assign(keyName, dataValue);
			} catch (final McParserException e) {
				throw McError.create(e);
			} catch (final McEvaluatorException e) {
				throw McError.create(e);
			}
		}
	}

}
