package com.zalralix.api.links;

import com.zalralix.util.MiKey;

/**
 * A report to show in the analyzer.
 */
public interface MiAnalyzerLink extends MiLink {

	MiKey getReportPath();
}
