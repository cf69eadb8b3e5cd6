/*
 * An analyzer link carries only a report path and returns its own plugin id, overriding the
 * undefined default of the base class. Instances come only from the Builder, since the constructor
 * is private.
 */
package com.zalralix.api.links;

import com.zalralix.util.McKey;
import com.zalralix.util.MiKey;
import com.zalralix.util.eclipse.McPluginId;
import com.zalralix.util.eclipse.MiPluginId;

public final class McAnalyzerLink extends McAbstractLink implements MiAnalyzerLink {

	private static final long serialVersionUID = 1L;

	private final MiKey reportPath;

	private McAnalyzerLink(final MiKey reportPath) {
		this.reportPath = reportPath;
	}

	/** The analyzer's window (007) opens the link. */
	@Override
	public MiPluginId getPluginId() {
		return McPluginId.create("com.zalralix.client.analyzer");
	}

	@Override
	public MiKey getReportPath() {
		return this.reportPath;
	}

	@Override
	public String toString() {
		return "McAnalyzerLink [" + this.reportPath + "]";
	}

	public static final class Builder {
		/**
		 * Starts undefined, so building without calling setAnalyzerLink gives a link with an
		 * undefined report path.
		 */
		private MiKey reportPath = McKey.undefined();

		public Builder setAnalyzerLink(final MiKey reportPath) {
			this.reportPath = reportPath;
			return this;
		}

		public McAnalyzerLink build() {
			return new McAnalyzerLink(this.reportPath);
		}
	}
}
