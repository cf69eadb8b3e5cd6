/*
 * Registers analyzer hooks with McAnalyzerUtil when the bundle starts and removes them when it
 * stops. Start stores the bundle context in a static field that getContext reads. It then sets an
 * alerts object and a preferences callback that pushes regional formats through
 * McAnalyzerCommands. Stop clears the context, destroys the analyzer process if the factory
 * reports it started, and sets both hooks back to none.
 */
package com.zalralix.client.analyzer;

import com.zalralix.api.lib.analyzer.McAnalyzerUtil;
import com.zalralix.client.analyzer.local.McAnalyzerAlerts;
import com.zalralix.client.analyzer.local.McAnalyzerProcessFactory;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The {@link BundleActivator} implementation for this plug-in.
 */
public class Activator implements BundleActivator {

	// The plug-in IDs
	public static final String PLUGIN_ID = "com.zalralix.client.analyzer"; //$NON-NLS-1$
	public static final String EXTERNAL_PLUGIN_ID = "com.zalralix.client.analyzer.external"; //$NON-NLS-1$

	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		McAnalyzerUtil.setAnalyzerAlerts(McOpt.opt(new McAnalyzerAlerts()));
		// The callback passes started=true, so formats are sent only while the analyzer process is
		// running; otherwise the update returns true and sends nothing.
		McAnalyzerUtil.setAnalyzerPreferences(McOpt.opt(new McAnalyzerUtil.MiAnalyzerPreferences() {
			@Override
			public void updatePreferences() {
				McAnalyzerCommands.updateFormatForJavaAnalyzer(true, true);
			}
		}));
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		Activator.context = null;
		// Destroy is only attempted when the factory says the process was started and its option
		// actually holds a process.
		if (McAnalyzerProcessFactory.INSTANCE.isStarted()) {
			MiOpt<McProcess> optProcess = McAnalyzerProcessFactory.INSTANCE.get();
			if (optProcess.isDefined()) {
				optProcess.get().destroy();
			}
		}
		McAnalyzerUtil.setAnalyzerPreferences(McOpt.<McAnalyzerUtil.MiAnalyzerPreferences>none());
		McAnalyzerUtil.setAnalyzerAlerts(McOpt.none());
	}

}
