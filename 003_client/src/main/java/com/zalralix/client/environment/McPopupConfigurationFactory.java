/*
 * Builds the popup configuration from the client context's environment under the popup filter
 * path. Settings under the all-popups branch are recorded under MiPopupConfiguration.ALL_POPUPS.
 * Each contribution under the specific branch is then recorded under the popup type named by the
 * first element of its path. Both steps fill the same two maps, which the builder turns into the
 * configuration.
 */
package com.zalralix.client.environment;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.configuration.coupling.McPopupConfiguration;
import com.zalralix.api.configuration.coupling.MiPopupConfiguration;
import com.zalralix.api.configuration.coupling.MiPopupConfigurationFactory;
import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.environment.MiConstants;
import com.zalralix.api.environment.MiEnvironment;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

public class McPopupConfigurationFactory implements MiPopupConfigurationFactory {

	@Override
	public MiPopupConfiguration create() {
		final MiMap<MiKey, MiPopupConfiguration.MePopupSortOrder> popupSortOrders = McTypeSafe.hashMap();
		final MiMap<MiKey, MiExpression<McBooleanDataValue>> restrains = McTypeSafe.hashMap();
		MiEnvironment popupEnv = McClientContextManager.getClientContext().get().getEnvironment().getEnvironment(MiConstants.POPUP_FILTER_PATH);
		MiEnvironment allPopupEnv = popupEnv.getEnvironment(MiConstants.POPUP_FILTER_ALL);
		extractRestrainsAndSortOrdersFromEnv(allPopupEnv, MiPopupConfiguration.ALL_POPUPS, popupSortOrders, restrains);
		MiEnvironment specificPopupEnv = popupEnv.getEnvironment(MiConstants.POPUP_FILTER_SPECIFIC);
		// Several contribution paths can share a first element; each one repeats the extraction
		// for that type and writes the same values again.
		specificPopupEnv.getContributionPaths().forEach(path -> {
			MiKey popupType = McKey.key(path.elements().get(0));
			extractRestrainsAndSortOrdersFromEnv(specificPopupEnv, popupType, popupSortOrders, restrains);
		});
		return new McPopupConfiguration.Builder().addPopupOrders(popupSortOrders).addPopupRestrains(restrains).build();
	}
	
	private void extractRestrainsAndSortOrdersFromEnv(final MiEnvironment env, final MiKey popupType,
			final MiMap<MiKey, MiPopupConfiguration.MePopupSortOrder> popupSortOrders, final MiMap<MiKey, MiExpression<McBooleanDataValue>> restrains) {
		// An undefined key means the given environment is itself the section to read; otherwise
		// the child named by the key is read.
		MiEnvironment subEnv = popupType.isUndefined() ? env : env.getEnvironment(popupType.asString());
		MiEnvironment orderEnv = subEnv.getEnvironment(MiConstants.POPUP_FILTER_ORDER);
		if(orderEnv.isDefined()) {
			// A sort order is stored only when one is configured, so types without one have no
			// entry in the order map.
			popupSortOrders.putTS(popupType, orderEnv.getValue(MiPopupConfiguration.MePopupSortOrder.class));
		}
		MiEnvironment restrainEnv = subEnv.getEnvironment(MiConstants.POPUP_FILTER_RESTRAIN);
		// Every processed type gets a restrain entry, and without a configured expression it falls
		// back to McExpressionUtil.FALSE.
		restrains.putTS(popupType, restrainEnv.getValueOpt(MiExpression.class).getElse(McExpressionUtil.FALSE));
	}
}
