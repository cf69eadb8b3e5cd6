/*
 * Opens analyzer links in the target set by McAnalyzerUtil. Links that are not MiAnalyzerLink are
 * ignored. For the Java analyzer a web-user principal is required, and a show-report request with
 * the report path and workbench bounds is then queued on the display thread. For the web analyzer
 * the link's URL is resolved and opened in a browser.
 */
package com.zalralix.client.analyzer;

import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.api.lib.analyzer.MeOpenAnalyzerLinksIn;
import com.zalralix.api.links.MiAnalyzerLink;
import com.zalralix.api.links.MiLink;
import com.zalralix.api.security.McZalralixWebUserPrincipal;
import com.zalralix.client.analyzer.local.McAnalyzerLInkURLUtil;
import com.zalralix.client.analyzer.local.McAnalyzerWorkbenchUtil;
import com.zalralix.client.analyzer.protocol.requests.McShowReportRequest;
import com.zalralix.client.common.links.MiLinkHandler;
import com.zalralix.eclipse.ui.McDisplayExecutor;
import com.zalralix.util.McClassUtil;
import com.zalralix.util.McJaasUtil;
import com.zalralix.util.MiOpt;
import com.zalralix.util.errorhandling.McError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for handling analyzer-links, opening them in the Java or the Web Analyzer.
 *
 */
public final class McAnalyzerLinkHandler implements MiLinkHandler {

	private static final Logger logger = LoggerFactory.getLogger(McAnalyzerLinkHandler.class);

	@Override
	public void handleLink(MiLink link) {
		// castOpt gives an empty option for any other link type; the variable is final because the
		// runnable captures it.
		final MiOpt<MiAnalyzerLink> optAnalyzerLink = McClassUtil.castOpt(MiAnalyzerLink.class, link);
		if (optAnalyzerLink.isDefined()) {
			MeOpenAnalyzerLinksIn openAnalyzerLinksIn = McAnalyzerUtil.getOpenAnalyzerLinksIn();
			switch (openAnalyzerLinksIn) {
			case JAVA_ANALYZER:
				MiOpt<McZalralixWebUserPrincipal> webUserPrincipal = McJaasUtil.getOptPrincipal(McZalralixWebUserPrincipal.class);
				// Without the principal the link is logged as an error and dropped; no request is
				// sent.
				if (webUserPrincipal.isNone()) {
					if (logger.isErrorEnabled()) {
						logger.error("No Zalralix Web User Principal");
					}
					return; // we return when no principal could be found
				}
				McDisplayExecutor displayExecutor = new McDisplayExecutor();
				// asyncExec defers the work, so the report path and workbench bounds are read
				// later on the display thread.
				displayExecutor.asyncExec(new Runnable() {
					@Override
					public void run() {
						McAnalyzerCommands.showReportInJavaAnalyzer(new McShowReportRequest(optAnalyzerLink.get().getReportPath().asString(), McAnalyzerWorkbenchUtil.getWorkbenchBounds()));
					}
				});
				break;
			case WEB_ANALYZER:
				McAnalyzerCommands.showReportInWebAnalyzer(McAnalyzerLInkURLUtil.getAnalyzerLinkURL(optAnalyzerLink.get()));
				break;
			// Any other target raises McError with its name.
			default:
				throw McError.create("Unexpected target to open analyzer report link in: '" + openAnalyzerLinksIn.getName() + "'");
			}
		}
	}
}
