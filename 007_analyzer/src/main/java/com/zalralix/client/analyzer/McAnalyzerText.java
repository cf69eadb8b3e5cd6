/*
 * Supplies localized analyzer messages from property files in the messages package. Each method
 * looks up one key through a text factory built on the single enum instance, passing any arguments
 * as the message's parameters.
 */
package com.zalralix.client.analyzer;

import com.zalralix.util.MiText;
import com.zalralix.util.text.McTextFactory;
import com.zalralix.util.text.MiTextFactory;
import com.zalralix.util.text.internal.MiPropertyText;

public enum McAnalyzerText implements MiPropertyText {
	INSTANCE;

	private static final String MESSAGE_PACKAGE_NAME = "com.zalralix.client.analyzer.messages.src";

	/**
	 * Built during class initialization after the INSTANCE constant exists, so the factory
	 * receives a non-null instance.
	 */
	private static final MiTextFactory.MiLocalize textFactory = McTextFactory.property(INSTANCE, MESSAGE_PACKAGE_NAME);

	public static MiText saveAnalyzerText() { return textFactory.term("SaveAnalyzerText"); }

	public static MiText saveAnalyzerTitle() { return textFactory.term("SaveAnalyzerTitle"); }

	/**
	 * Arguments are passed as file name, server language, client language, database, which is the
	 * reverse of the parameter order; the message placeholders follow that order.
	 */
	public static MiText noMatchingAnalyzerLanguageFoundText(String database, String clientLanguage, String serverLanguage) { return textFactory.term("NoMatchingAnalyzerLanguageFound", "analyzer.json", serverLanguage, clientLanguage, database); }

	public static MiText noAnalyzerURLsFoundText(String database) { return textFactory.term("NoAnalyzerURLsFound", "analyzer.json", database); }

	public static MiText noAnalyzerInformationFoundText(String database) { return textFactory.term("NoAnalyzerInformationFound", "analyzer.json", database); }

	public static MiText noAnalyzerResponseText(String database) { return textFactory.term("NoAnalyzerResponse", "analyzer.json", database); }

	public static MiText noURLForWebClient() { return textFactory.term("NoURLForWebClient"); }
}
