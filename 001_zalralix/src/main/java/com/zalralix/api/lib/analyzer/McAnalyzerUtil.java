package com.zalralix.api.lib.analyzer;

import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironmentManager;
import com.zalralix.api.lib.analyzer.protocol.McAnalyzerInfo;
import com.zalralix.api.lib.analyzer.protocol.McUrlInfo;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared analyzer settings and the hooks the analyzer plug-in registers (alerts, preference updates).
 */
public final class McAnalyzerUtil {

	private static final Logger logger = LoggerFactory.getLogger(McAnalyzerUtil.class);

	/** The login rule that gives the web user principal of the analyzer. */
	private static final String ANALYZER_LOGIN_RULE = "zalralixwebuser";
	/** Environment value naming where analyzer links open ("java" or "web"). */
	static final String OPEN_LINKS_IN_PATH = "analyzer.openlinksin";
	/** System property naming a client-side analyzer information file, used when the server cannot be asked. */
	static final String CONFIGURATION_FILE_PROPERTY = "zalralix.analyzer.configuration";

	public interface MiAnalyzerAlerts {
		void showWarning(MiText text);

		void showError(MiText text);
	}

	public interface MiAnalyzerPreferences {
		void updatePreferences();
	}

	private static volatile MiOpt<MiAnalyzerAlerts> alerts = McOpt.none();
	private static volatile MiOpt<MiAnalyzerPreferences> preferences = McOpt.none();

	private McAnalyzerUtil() {
	}

	public static void setAnalyzerAlerts(final MiOpt<MiAnalyzerAlerts> analyzerAlerts) {
		alerts = analyzerAlerts;
	}

	public static void setAnalyzerPreferences(final MiOpt<MiAnalyzerPreferences> analyzerPreferences) {
		preferences = analyzerPreferences;
	}

	/** Without registered alerts the text is logged. */
	public static void showWarning(final MiText text) {
		if(alerts.isDefined()) {
			alerts.get().showWarning(text);
		} else {
			logger.warn(text.asString());
		}
	}

	public static void showError(final MiText text) {
		if(alerts.isDefined()) {
			alerts.get().showError(text);
		} else {
			logger.error(text.asString());
		}
	}

	/** Passes changed formats to a running analyzer. */
	public static void updateAnalyzerPreferences() {
		if(preferences.isDefined()) {
			preferences.get().updatePreferences();
		}
	}

	public static String getAnalyzerLoginRuleName() {
		return ANALYZER_LOGIN_RULE;
	}

	/** As the environment says; the Java analyzer when it says nothing. */
	public static MeOpenAnalyzerLinksIn getOpenAnalyzerLinksIn() {
		final MiOpt<McStringDataValue> value = McEnvironmentManager.getEnvironment().getEnvironment(OPEN_LINKS_IN_PATH).getValueOpt(McStringDataValue.class);
		if(value.isDefined()) {
			for(final MeOpenAnalyzerLinksIn in : MeOpenAnalyzerLinksIn.values()) {
				if(in.getName().equalsIgnoreCase(value.get().stringValue().trim())) {
					return in;
				}
			}
		}
		return MeOpenAnalyzerLinksIn.JAVA_ANALYZER;
	}

	public static MiOpt<File> getConfigurationFile() {
		final String name = System.getProperty(CONFIGURATION_FILE_PROPERTY);
		if(name == null) {
			return McOpt.none();
		}
		final File file = new File(name);
		return file.isFile() ? McOpt.opt(file) : McOpt.none();
	}

	/** The entries of the database (ignoring case), each with the URLs of the language only. */
	public static MiList<McAnalyzerInfo> filterAnalyzerInfoList(final MiList<McAnalyzerInfo> infos, final String database, final String language) {
		final MiList<McAnalyzerInfo> result = McTypeSafe.createArrayList();
		for(final McAnalyzerInfo info : infos) {
			if(!info.getDatabase().equalsIgnoreCase(database)) {
				continue;
			}
			final List<McUrlInfo> urls = new ArrayList<>();
			for(final McUrlInfo url : info.getUrls()) {
				if(url.getLanguage().equalsIgnoreCase(language)) {
					urls.add(url);
				}
			}
			result.add(new McAnalyzerInfo(info.getDatabase(), urls));
		}
		return result;
	}
}
