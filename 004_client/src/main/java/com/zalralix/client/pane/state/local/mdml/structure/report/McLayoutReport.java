/*
 * Value object describing a layout report: document and report names, output format, an automatic
 * invocation flag, argument expressions keyed by field name, and a browser configuration. It is
 * created only through McBuilder. The builder either starts from a document name with defaults or
 * copies every property of an existing MiLayoutReport so it can be changed. The defined flag comes
 * from whether the document name is defined. equals and hashCode cover all seven fields, so
 * reports resolved at different times can be compared to detect a change.
 */
package com.zalralix.client.pane.state.local.mdml.structure.report;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.client.common.browser.MiBrowserConfiguration;
import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.McKey;
import com.zalralix.util.MiBuilder;
import com.zalralix.util.MiKey;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.MiMap;

public final class McLayoutReport implements MiLayoutReport {
	
	public static final class McBuilder implements MiBuilder<MiLayoutReport> {
		private final MiKey documentName;
		/**
		 * Defaults when starting from a document name: an undefined report name, the output type's
		 * default format and no automatic refresh. configuration stays null until set.
		 */
		private MiKey reportName = McKey.undefined();
		private MeReportOutputType reportOutputFormat = MeReportOutputType.getDefault();
		private boolean autoRefresh = false;
		private final MiMap<MiKey, MiExpression<? extends McDataValue>> arguments =
				McTypeSafe.<MiKey, MiExpression<? extends McDataValue>> createHashMap();
		/**
		 * Fixed at construction, because this builder has no setter for the document name that it
		 * derives from.
		 */
		private final boolean defined;
		private MiBrowserConfiguration configuration;

		public McBuilder(MiKey documentName) {
			this.documentName = documentName;
			// An undefined document name, as used by empty(), marks the whole report as undefined.
			this.defined = documentName.isDefined();
		}

		public McBuilder(MiLayoutReport layoutReport) {
			this.documentName = layoutReport.getDocumentName();
			this.reportName = layoutReport.getReportName();
			this.reportOutputFormat = layoutReport.getReportOutputFormat();
			// Copies the entries into this builder's own map, so later addArgument calls do not
			// alter the source report's map.
			this.arguments.putAll(layoutReport.getReportArguments());
			this.configuration = layoutReport.getConfiguration();
			this.autoRefresh = layoutReport.isInvokeAutomatically();
			// Recomputed from the document name rather than taken from layoutReport.isDefined().
			this.defined = documentName.isDefined();
		}

		public McBuilder reportName(MiKey newReportName) {
			this.reportName = newReportName;
			return this;
		}

		public McBuilder reportOutputFormat(MeReportOutputType newReportOutputFormat) {
			this.reportOutputFormat = newReportOutputFormat;
			return this;
		}

		public McBuilder autoRefresh(boolean newAutoRefresh) {
			this.autoRefresh = newAutoRefresh;
			return this;
		}

		/**
		 * Read by McLayoutReportVisitor to decide whether manual invocation is enabled in the
		 * browser configuration.
		 */
		public boolean isAutoRefresh() {
			return this.autoRefresh;
		}

		public McBuilder addArgument(MiKey field, MiExpression<? extends McDataValue> argumentValue) {
			// A field name added again replaces its earlier expression.
			this.arguments.put(field, argumentValue);
			return this;
		}

		public McBuilder configuration(MiBrowserConfiguration newConfiguration) {
			this.configuration = newConfiguration;
			return this;
		}

		@Override
		public MiLayoutReport build() {
			return new McLayoutReport(this);
		}
	}

	private final MiKey documentName;
	private final MiKey reportName;
	private final MeReportOutputType reportOutputFormat;
	private final MiMap<MiKey, MiExpression<? extends McDataValue>> arguments;
	private final boolean defined;
	private final MiBrowserConfiguration configuration;
	private final boolean autoRefresh;

	private McLayoutReport(McBuilder builder) {
		this.documentName = builder.documentName;
		this.reportName = builder.reportName;
		this.reportOutputFormat = builder.reportOutputFormat;
		// Holds the builder's map object itself, not a copy, so the builder and this report share
		// one map.
		this.arguments = builder.arguments;
		this.configuration = builder.configuration;
		this.autoRefresh = builder.autoRefresh;
		this.defined = builder.defined;
	}

	/**
	 * Built from an undefined document name, so isDefined() is false and every other field keeps
	 * its builder default.
	 */
	public static MiLayoutReport empty() {
		return new McBuilder(McKey.undefined()).build();
	}

	@Override
	public MiKey getDocumentName() {
		return this.documentName;
	}

	@Override
	public MiKey getReportName() {
		return this.reportName;
	}

	@Override
	public MeReportOutputType getReportOutputFormat() {
		return this.reportOutputFormat;
	}

	@Override
	public boolean isInvokeAutomatically() {
		return this.autoRefresh;
	}

	@SuppressWarnings("unchecked")
	@Override
	public MiMap<MiKey, MiExpression<? extends McDataValue>> getReportArguments() {
		return this.arguments;
	}

	@Override
	public MiBrowserConfiguration getConfiguration() {
		return this.configuration;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.arguments == null ? 0 : this.arguments.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (this.autoRefresh ? 1231 : 1237);
		result = prime * result + (this.configuration == null ? 0 : this.configuration.hashCode());
		result = prime * result + (this.defined ? 1231 : 1237);
		result = prime * result + (this.documentName == null ? 0 : this.documentName.hashCode());
		result = prime * result + (this.reportName == null ? 0 : this.reportName.hashCode());
		result = prime * result + (this.reportOutputFormat == null ? 0 : this.reportOutputFormat.hashCode());
		return result;
	}

	/**
	 * Checks the same seven fields as hashCode. Map and key fields use equalsTS, the configuration
	 * uses equals, and the output format is compared by reference.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact class, so a report from another MiLayoutReport implementation never
		// equals this one, even with the same values.
		if (getClass() != obj.getClass()) {
			return false;
		}
		McLayoutReport other = (McLayoutReport) obj;
		if (this.arguments == null) {
			if (other.arguments != null) {
				return false;
			}
		}
		else if (!this.arguments.equalsTS(other.arguments)) {
			return false;
		}
		if (this.autoRefresh != other.autoRefresh) {
			return false;
		}
		if (this.configuration == null) {
			if (other.configuration != null) {
				return false;
			}
		}
		else if (!this.configuration.equals(other.configuration)) {
			return false;
		}
		if (this.defined != other.defined) {
			return false;
		}
		if (this.documentName == null) {
			if (other.documentName != null) {
				return false;
			}
		}
		else if (!this.documentName.equalsTS(other.documentName)) {
			return false;
		}
		if (this.reportName == null) {
			if (other.reportName != null) {
				return false;
			}
		}
		else if (!this.reportName.equalsTS(other.reportName)) {
			return false;
		}
		if (this.reportOutputFormat != other.reportOutputFormat) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("McLayoutReport [documentName=");
		builder.append(this.documentName);
		builder.append(", reportName=");
		builder.append(this.reportName);
		builder.append(", reportOutputFormat=");
		builder.append(this.reportOutputFormat);
		builder.append(", arguments=");
		builder.append(this.arguments);
		builder.append(", defined=");
		builder.append(this.defined);
		builder.append(", configuration=");
		builder.append(this.configuration);
		builder.append(", autoRefresh=");
		builder.append(this.autoRefresh);
		builder.append(']');
		return builder.toString();
	}

	@Override
	public boolean isDefined() {
		return this.defined;
	}
}
