/*
 * Builds one notification record and runs McUserNotification.createUserNotificationMap inside a
 * proxied client context whose environment holds the role Sales. It then checks the result:
 * notifications grouped by role and then by type, the waypoint list, the text with its
 * placeholders filled in, and the target's focus key.
 */
package com.zalralix.client.common.notification;

import static com.zalralix.util.McKey.key;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.data.collection.McDataValueMap;
import com.zalralix.api.data.collection.McRecordValue;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.data.panevalue.McPaneValue;
import com.zalralix.api.data.panevalue.MePaneState;
import com.zalralix.api.dialog.constants.McUserNotificationConstants;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.restrictions.McRestriction;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.MiMap;

import java.lang.reflect.Proxy;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

class McUserNotificationTest {

	/** The fields a notification record has (McUserNotificationConstants), empty unless given: name, value, ... */
	private static McRecordValue record(final String... fieldsAndValues) {
		// Starts from every field McUserNotificationConstants names, each set to an empty string,
		// then overwrites the given pairs. This way each record has all columns without the test
		// listing them.
		final List<MiKey> fields = new ArrayList<>(Arrays.asList(McUserNotificationConstants.INSTANCE_KEY, McUserNotificationConstants.NOTIFICATION_TYPE,
				McUserNotificationConstants.NOTIFICATION_TYPE_NAME, McUserNotificationConstants.NOTIFICATION_SPEC_TITLE, McUserNotificationConstants.ICONNAME,
				McUserNotificationConstants.DESCRIPTIONPLACEHOLDER, McUserNotificationConstants.WORKSPACENAME, McUserNotificationConstants.TARGET,
				McUserNotificationConstants.TARGETPANEFIELD, McUserNotificationConstants.TARGETRESTRICTIONTITLE));
		fields.addAll(McUserNotificationConstants.getWaypoints());
		fields.addAll(McUserNotificationConstants.getWaypointRestrictionTitleFieldList());
		// getWaypointRestrictionFieldList yields one list per waypoint, so each of those lists is
		// added in turn.
		McUserNotificationConstants.getWaypointRestrictionFieldList().forEach(fields::addAll);
		fields.addAll(McUserNotificationConstants.getTargetRestrictionFieldList());
		fields.addAll(McUserNotificationConstants.getArgumentList());
		final McDataValueMap row = new McDataValueMap();
		fields.forEach(field -> row.put(field, McStringDataValue.createUnlimited("")));
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			row.put(key(fieldsAndValues[i]), McStringDataValue.createUnlimited(fieldsAndValues[i + 1]));
		}
		return new McRecordValue(row);
	}

	/** As the notification pane reads a record of the stand-in's notifications: it leads to the record it names, through its waypoints only (an empty one is none). */
	@Test
	void notificationsLeadThroughTheirWaypointsToTheirTarget() {
		// Only Waypoint1 is filled, so getWaypoints must return just orderFilter. The quotes
		// around Argument2 do not appear in the expected text.
		final McPaneValue records = new McPaneValue(MePaneState.EXIST)
				.addRow(record("InstanceKey", "2", "NotificationType", "openOrders", "NotificationTypeName", "Open orders", "NameOfRole", "Sales",
						"DescriptionPlaceholder", "Order {0} of {1} is open", "Argument1", "103", "Argument2", "'Baltic Trading'", "WorkspaceName", "orders",
						"Target", "orderTable", "TargetFocusKey1", "103", "TargetFocusKey1Name", "orderNo", "Waypoint1", "orderFilter", "Waypoint1FocusKey1", "103",
						"Waypoint1FocusKey1Name", "orderNo"), McRestriction.create(new McDataValueMap()));
		// The record's NameOfRole and the environment's role names both say Sales, and the result
		// is read under that key.
		final McEnvironment environment = new McEnvironment().addValue(MiConstants.USER_ROLE_NAMES, McStringDataValue.createUnlimited("Sales"));
		final Subject subject = new Subject();
		// The proxy returns the Subject for getSubject and the environment for every other method,
		// whatever that method's return type.
		final MiClientContext context = (MiClientContext)Proxy.newProxyInstance(MiClientContext.class.getClassLoader(), new Class<?>[] { MiClientContext.class },
				(proxy, method, args) -> method.getName().equals("getSubject") ? subject : environment);
		// Runs the map building through runInContext with the proxy as context, the way this test
		// supplies the environment to it.
		final MiMap<MiKey, MiUserNotification> map = McClientContextManager.runInContext(context,
				(PrivilegedAction<MiMap<MiKey, MiUserNotification>>)() -> McUserNotification.createUserNotificationMap(records));

		final MiMap<MiKey, MiUserNotification.MiNotification> notifications = map.getTS(key("Sales")).getUserNotifications();
		final MiUserNotification.MiNotification order = notifications.getTS(key("openOrders"));
		assertEquals(Arrays.asList(key("orderFilter")), order.getWaypoints());
		final MiUserNotification.MiNotificationItem orderItem = order.getNotificationItems().get(0);
		// Argument1 and Argument2 fill {0} and {1} of DescriptionPlaceholder.
		assertEquals("Order 103 of Baltic Trading is open", orderItem.getNotificationText().stringValue());
		// The focus map for the target orderTable maps the TargetFocusKey1Name field, orderNo, to
		// the TargetFocusKey1 value.
		assertEquals("103", orderItem.getFocusKeyMap(key("orderTable")).getTS(key("orderNo")).stringValue());
	}
}
