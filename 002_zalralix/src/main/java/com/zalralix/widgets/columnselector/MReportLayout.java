package com.zalralix.widgets.columnselector;

/**
 * Title, header and footer of a report; each text counts only when its Use flag is set.
 */
public interface MReportLayout {
	String getFooter();

	String getHeader();

	String getTitle();

	boolean getUseFooter();

	boolean getUseHeader();

	boolean getUseTitle();
}
