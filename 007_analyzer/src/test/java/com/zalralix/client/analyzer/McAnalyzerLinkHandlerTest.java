package com.zalralix.client.analyzer;

import static com.zalralix.util.McKey.key;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalralix.api.McClientContextManager;
import com.zalralix.api.MiClientContext;
import com.zalralix.api.data.datavalue.McStringDataValue;
import com.zalralix.api.environment.McEnvironment;
import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.api.lib.analyzer.McAnalyzerUtil.MiAnalyzerAlerts;
import com.zalralix.api.links.McAnalyzerLink;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiText;

import java.lang.reflect.Proxy;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class McAnalyzerLinkHandlerTest {

	private final List<String> warnings = new ArrayList<>();

	@AfterEach
	void noAlerts() {
		McAnalyzerUtil.setAnalyzerAlerts(McOpt.<MiAnalyzerAlerts> none());
	}

	/** Handles the link in a session whose server environment is the given one, without a web user. */
	private void handleIn(final McEnvironment environment) {
		final Subject subject = new Subject();
		final MiClientContext context = (MiClientContext)Proxy.newProxyInstance(MiClientContext.class.getClassLoader(), new Class<?>[] { MiClientContext.class },
			(proxy, method, args) -> method.getName().equals("getSubject") ? subject : environment);
		McAnalyzerUtil.setAnalyzerAlerts(McOpt.<MiAnalyzerAlerts> opt(new MiAnalyzerAlerts() {
			@Override
			public void showWarning(final MiText text) {
				McAnalyzerLinkHandlerTest.this.warnings.add(text.asString());
			}

			@Override
			public void showError(final MiText text) {
				McAnalyzerLinkHandlerTest.this.warnings.add(text.asString());
			}
		}));
		McClientContextManager.runInContext(context, (PrivilegedAction<Void>)() -> {
			new McAnalyzerLinkHandler().handleLink(new McAnalyzerLink.Builder().setAnalyzerLink(key("reports/sales")).build());
			return null;
		});
	}

	@Test
	void linkOpensWhereTheServerSays() {
		// default is the Java analyzer, which needs a web user and quietly opens nothing without one
		handleIn(new McEnvironment());
		assertEquals(Arrays.asList(), this.warnings);

		// the web analyzer needs the web client's address; without it the user is told so
		handleIn(new McEnvironment().addValue("analyzer.openlinksin", McStringDataValue.createUnlimited(" Web ")));
		assertEquals(Arrays.asList(McAnalyzerText.noURLForWebClient().asString()), this.warnings);
	}
}
