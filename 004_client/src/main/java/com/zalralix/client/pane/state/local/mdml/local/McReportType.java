/*
 * Maps engine names to reporting engines and exposes each engine's login rule name as a parsed
 * expression set. A static block keys every MeEngine constant by its name, create looks an engine
 * up and throws McError for unknown names, and asExpression parses lazily on first use.
 */
package com.zalralix.client.pane.state.local.mdml.local;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.errorhandling.McError;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

public final class McReportType {

	public static enum MeEngine {

		BUSINESSOBJECTS {
			@Override
			public String getLoginRuleName() {
				return "BusinessObjects";
			}
		},
		ANALYZER {
			@Override
			public String getLoginRuleName() {
				return McAnalyzerUtil.getAnalyzerLoginRuleName();
			}
		};

		/**
		 * This cache belongs to each constant and is shared by every caller, because asExpression
		 * returns this field itself.
		 */
		private final MiSet<MiExpression<McDataValue>> expression = McTypeSafe.createHashSet();

		public abstract String getLoginRuleName();

		public MiSet<MiExpression<McDataValue>> asExpression() {
			if (this.expression.isEmpty()) {
				// Quoting turns the rule name into a string literal, so BUSINESSOBJECTS parses
				// from 'BusinessObjects'; if parsing yields nothing, the next call parses again.
				this.expression.addAll(McMdmlParser.INSTANCE.parseExpressionList("'" + this.getLoginRuleName() + "'"));
			}

			return this.expression;
		}
	}

	private final static MiMap<MiKey, MeEngine> reportEngines = McTypeSafe.createHashMap();

	static {
		for (final MeEngine reportEngine : MeEngine.values()) {
			McReportType.reportEngines.put(McKey.key(reportEngine.toString()), reportEngine);
		}
	}

	public static MeEngine create(final MiKey engineType) {
		if (McReportType.reportEngines.containsKeyTS(engineType)) {
			return McReportType.reportEngines.getTS(engineType);
		}
		throw McError.create("Unsupported reporting engine type: " + engineType.asString());
	}

}
