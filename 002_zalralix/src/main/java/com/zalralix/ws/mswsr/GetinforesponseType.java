package com.zalralix.ws.mswsr;

import java.io.Serializable;

/**
 * Bean with fifteen independent properties. Every object property may be null, and the no-argument
 * constructor leaves them all null and hasStreamingSelection false.
 */
public class GetinforesponseType implements Serializable {
	private ProtocolversionType protocolversion;
	private ReportType report;
	private AccessType access;
	private HelpType help;
	private PropertiesType properties;
	private ColumnselectionType columnselection;
	private RowselectionType rowselection;
	private ShowbyselectionType showbyselection;
	private LayoutselectionType layoutselection;
	private ExportselectionType exportselection;
	private RunselectionType runselection;
	private PrintselectionType printselection;
	private DefinitionsType definitions;
	private String debug;
	private boolean hasStreamingSelection;

	public GetinforesponseType() {
	}

	/**
	 * Arguments are positional and stored as given without checks. Each parameter has a distinct
	 * type, so swapping two of them fails to compile.
	 */
	public GetinforesponseType(
			ProtocolversionType protocolversion,
			ReportType report,
			AccessType access,
			HelpType help,
			PropertiesType properties,
			ColumnselectionType columnselection,
			RowselectionType rowselection,
			ShowbyselectionType showbyselection,
			LayoutselectionType layoutselection,
			ExportselectionType exportselection,
			RunselectionType runselection,
			PrintselectionType printselection,
			DefinitionsType definitions,
			String debug,
			boolean hasStreamingSelection) {
		this.protocolversion = protocolversion;
		this.report = report;
		this.access = access;
		this.help = help;
		this.properties = properties;
		this.columnselection = columnselection;
		this.rowselection = rowselection;
		this.showbyselection = showbyselection;
		this.layoutselection = layoutselection;
		this.exportselection = exportselection;
		this.runselection = runselection;
		this.printselection = printselection;
		this.definitions = definitions;
		this.debug = debug;
		this.hasStreamingSelection = hasStreamingSelection;
	}

	/**
	 * Gets the protocolversion value for this getinforesponseType.
	 *
	 * @return protocolversion
	 */
	public ProtocolversionType getProtocolversion() {
		return protocolversion;
	}

	/**
	 * Sets the protocolversion value for this getinforesponseType.
	 *
	 * @param protocolversion
	 */
	public void setProtocolversion(ProtocolversionType protocolversion) {
		this.protocolversion = protocolversion;
	}

	/**
	 * Gets the report value for this getinforesponseType.
	 *
	 * @return report
	 */
	public ReportType getReport() {
		return report;
	}

	/**
	 * Sets the report value for this getinforesponseType.
	 *
	 * @param report
	 */
	public void setReport(ReportType report) {
		this.report = report;
	}

	/**
	 * Gets the access value for this getinforesponseType.
	 *
	 * @return access
	 */
	public AccessType getAccess() {
		return access;
	}

	/**
	 * Sets the access value for this getinforesponseType.
	 *
	 * @param access
	 */
	public void setAccess(AccessType access) {
		this.access = access;
	}

	/**
	 * Gets the help value for this getinforesponseType.
	 *
	 * @return help
	 */
	public HelpType getHelp() {
		return help;
	}

	/**
	 * Sets the help value for this getinforesponseType.
	 *
	 * @param help
	 */
	public void setHelp(HelpType help) {
		this.help = help;
	}

	/**
	 * Gets the properties value for this getinforesponseType.
	 *
	 * @return properties
	 */
	public PropertiesType getProperties() {
		return properties;
	}

	/**
	 * Sets the properties value for this getinforesponseType.
	 *
	 * @param properties
	 */
	public void setProperties(PropertiesType properties) {
		this.properties = properties;
	}

	/**
	 * Gets the columnselection value for this getinforesponseType.
	 *
	 * @return columnselection
	 */
	public ColumnselectionType getColumnselection() {
		return columnselection;
	}

	/**
	 * Sets the columnselection value for this getinforesponseType.
	 *
	 * @param columnselection
	 */
	public void setColumnselection(ColumnselectionType columnselection) {
		this.columnselection = columnselection;
	}

	/**
	 * Gets the rowselection value for this getinforesponseType.
	 *
	 * @return rowselection
	 */
	public RowselectionType getRowselection() {
		return rowselection;
	}

	/**
	 * Sets the rowselection value for this getinforesponseType.
	 *
	 * @param rowselection
	 */
	public void setRowselection(RowselectionType rowselection) {
		this.rowselection = rowselection;
	}

	/**
	 * Gets the showbyselection value for this getinforesponseType.
	 *
	 * @return showbyselection
	 */
	public ShowbyselectionType getShowbyselection() {
		return showbyselection;
	}

	/**
	 * Sets the showbyselection value for this getinforesponseType.
	 *
	 * @param showbyselection
	 */
	public void setShowbyselection(ShowbyselectionType showbyselection) {
		this.showbyselection = showbyselection;
	}

	/**
	 * Gets the layoutselection value for this getinforesponseType.
	 *
	 * @return layoutselection
	 */
	public LayoutselectionType getLayoutselection() {
		return layoutselection;
	}

	/**
	 * Sets the layoutselection value for this getinforesponseType.
	 *
	 * @param layoutselection
	 */
	public void setLayoutselection(LayoutselectionType layoutselection) {
		this.layoutselection = layoutselection;
	}

	/**
	 * Gets the exportselection value for this getinforesponseType.
	 *
	 * @return exportselection
	 */
	public ExportselectionType getExportselection() {
		return exportselection;
	}

	/**
	 * Sets the exportselection value for this getinforesponseType.
	 *
	 * @param exportselection
	 */
	public void setExportselection(ExportselectionType exportselection) {
		this.exportselection = exportselection;
	}

	/**
	 * Gets the runselection value for this getinforesponseType.
	 *
	 * @return runselection
	 */
	public RunselectionType getRunselection() {
		return runselection;
	}

	/**
	 * Sets the runselection value for this getinforesponseType.
	 *
	 * @param runselection
	 */
	public void setRunselection(RunselectionType runselection) {
		this.runselection = runselection;
	}

	/**
	 * Gets the printselection value for this getinforesponseType.
	 *
	 * @return printselection
	 */
	public PrintselectionType getPrintselection() {
		return printselection;
	}

	/**
	 * Sets the printselection value for this getinforesponseType.
	 *
	 * @param printselection
	 */
	public void setPrintselection(PrintselectionType printselection) {
		this.printselection = printselection;
	}

	/**
	 * Gets the definitions value for this getinforesponseType.
	 *
	 * @return definitions
	 */
	public DefinitionsType getDefinitions() {
		return definitions;
	}

	/**
	 * Sets the definitions value for this getinforesponseType.
	 *
	 * @param definitions
	 */
	public void setDefinitions(DefinitionsType definitions) {
		this.definitions = definitions;
	}

	/**
	 * Gets the debug value for this getinforesponseType.
	 *
	 * @return debug
	 */
	public String getDebug() {
		return debug;
	}

	/**
	 * Sets the debug value for this getinforesponseType.
	 *
	 * @param debug
	 */
	public void setDebug(String debug) {
		this.debug = debug;
	}

	/**
	 * Gets the hasStreamingSelection value for this getinforesponseType.
	 *
	 * @return hasStreamingSelection
	 */
	public boolean isHasStreamingSelection() {
		return hasStreamingSelection;
	}

	/**
	 * Sets the hasStreamingSelection value for this getinforesponseType.
	 *
	 * @param hasStreamingSelection
	 */
	public void setHasStreamingSelection(boolean hasStreamingSelection) {
		this.hasStreamingSelection = hasStreamingSelection;
	}

	/**
	 * Reference to the object currently being compared. equals is synchronized and monitors are
	 * reentrant, so a nested call on this thread, reached through a property's own equals, sees
	 * this marker and answers by identity. That stops a reference cycle from recursing forever.
	 * Another thread blocks on the lock instead of seeing the marker.
	 */
	private Object __equalsCalc = null;
	public synchronized boolean equals(Object obj) {
		// A null argument fails the instanceof test, so the method returns false here.
		if (!(obj instanceof GetinforesponseType)) return false;
		GetinforesponseType other = (GetinforesponseType) obj;
		if (obj == null) return false;
		if (this == obj) return true;
		if (__equalsCalc != null) {
			return (__equalsCalc == obj);
		}
		__equalsCalc = obj;
		boolean _equals;
		// A property matches only if both sides are null or this side's equals accepts the other.
		// Evaluation stops at the first mismatch. debug is compared as well, so two responses that
		// differ only in debug text are unequal.
		_equals = true &&
				((this.protocolversion==null && other.getProtocolversion()==null) ||
						(this.protocolversion!=null &&
								this.protocolversion.equals(other.getProtocolversion()))) &&
								((this.report==null && other.getReport()==null) ||
										(this.report!=null &&
												this.report.equals(other.getReport()))) &&
												((this.access==null && other.getAccess()==null) ||
														(this.access!=null &&
																this.access.equals(other.getAccess()))) &&
																((this.help==null && other.getHelp()==null) ||
																		(this.help!=null &&
																				this.help.equals(other.getHelp()))) &&
																				((this.properties==null && other.getProperties()==null) ||
																						(this.properties!=null &&
																								this.properties.equals(other.getProperties()))) &&
																								((this.columnselection==null && other.getColumnselection()==null) ||
																										(this.columnselection!=null &&
																												this.columnselection.equals(other.getColumnselection()))) &&
																												((this.rowselection==null && other.getRowselection()==null) ||
																														(this.rowselection!=null &&
																																this.rowselection.equals(other.getRowselection()))) &&
																																((this.showbyselection==null && other.getShowbyselection()==null) ||
																																		(this.showbyselection!=null &&
																																				this.showbyselection.equals(other.getShowbyselection()))) &&
																																				((this.layoutselection==null && other.getLayoutselection()==null) ||
																																						(this.layoutselection!=null &&
																																								this.layoutselection.equals(other.getLayoutselection()))) &&
																																								((this.exportselection==null && other.getExportselection()==null) ||
																																										(this.exportselection!=null &&
																																												this.exportselection.equals(other.getExportselection()))) &&
																																												((this.runselection==null && other.getRunselection()==null) ||
																																														(this.runselection!=null &&
																																																this.runselection.equals(other.getRunselection()))) &&
																																																((this.printselection==null && other.getPrintselection()==null) ||
																																																		(this.printselection!=null &&
																																																				this.printselection.equals(other.getPrintselection()))) &&
																																																				((this.definitions==null && other.getDefinitions()==null) ||
																																																						(this.definitions!=null &&
																																																								this.definitions.equals(other.getDefinitions()))) &&
																																																								((this.debug==null && other.getDebug()==null) ||
																																																										(this.debug!=null &&
																																																												this.debug.equals(other.getDebug()))) &&
																																																												this.hasStreamingSelection == other.isHasStreamingSelection();
		__equalsCalc = null;
		return _equals;
	}

	/**
	 * True while hashCode runs. A re-entrant call through a cycle returns 0 and so adds nothing.
	 */
	private boolean __hashCodeCalc = false;
	public synchronized int hashCode() {
		if (__hashCodeCalc) {
			return 0;
		}
		__hashCodeCalc = true;
		// Starts at 1 and adds the hash of each non-null property. Null properties add nothing,
		// and the int sum wraps on overflow.
		int _hashCode = 1;
		// Addition is order-independent, and equal objects get equal hashes as long as each
		// property type keeps its equals and hashCode consistent.
		if (getProtocolversion() != null) {
			_hashCode += getProtocolversion().hashCode();
		}
		if (getReport() != null) {
			_hashCode += getReport().hashCode();
		}
		if (getAccess() != null) {
			_hashCode += getAccess().hashCode();
		}
		if (getHelp() != null) {
			_hashCode += getHelp().hashCode();
		}
		if (getProperties() != null) {
			_hashCode += getProperties().hashCode();
		}
		if (getColumnselection() != null) {
			_hashCode += getColumnselection().hashCode();
		}
		if (getRowselection() != null) {
			_hashCode += getRowselection().hashCode();
		}
		if (getShowbyselection() != null) {
			_hashCode += getShowbyselection().hashCode();
		}
		if (getLayoutselection() != null) {
			_hashCode += getLayoutselection().hashCode();
		}
		if (getExportselection() != null) {
			_hashCode += getExportselection().hashCode();
		}
		if (getRunselection() != null) {
			_hashCode += getRunselection().hashCode();
		}
		if (getPrintselection() != null) {
			_hashCode += getPrintselection().hashCode();
		}
		if (getDefinitions() != null) {
			_hashCode += getDefinitions().hashCode();
		}
		if (getDebug() != null) {
			// String hashes depend on content, which matches the content comparison in equals.
			_hashCode += getDebug().hashCode();
		}
		// Adds 1231 for true or 1237 for false, so this flag always affects the result.
		_hashCode += (isHasStreamingSelection() ? Boolean.TRUE : Boolean.FALSE).hashCode();
		// Reset so that the next call computes normally instead of returning 0.
		__hashCodeCalc = false;
		return _hashCode;
	}
}
