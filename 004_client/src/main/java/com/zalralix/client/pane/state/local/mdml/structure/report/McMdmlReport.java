/*
 * Holds the syntax tree parsed from a report element, together with the latest layout report and
 * the argument values evaluated from it. resolve rebuilds both through McLayoutReportResolver and
 * evaluates every argument expression in the given context. isLayoutReportChanged does the same
 * and then compares the new results with the previous ones. Until either method is called,
 * getLayoutReport returns none.
 */
package com.zalralix.client.pane.state.local.mdml.structure.report;

import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.parsers.mdml.McMdmlParser;
import com.zalralix.api.parsers.mdml.ast.MiReportView;
import com.zalralix.api.parsers.mdml.macros.MiJaxbMacroEnvironment;
import com.zalralix.client.common.report.MiLayoutReport;
import com.zalralix.expression.McExpressionUtil;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.MiMap;

import jaxb.mdml.structure.XReportView;

public final class McMdmlReport implements MiMdmlReport{

	private final MiOpt<MiReportView> syntaxTree;
	 
	private MiOpt<MiLayoutReport> cache;
	private MiOpt<MiMap<MiKey, McDataValue>> cachedArgumentValues;
	
	/**
	 * True until the first isLayoutReportChanged call, which always reports a change.
	 */
	private boolean firstValidation = true;
	
	public static McMdmlReport create(XReportView xReportView, MiJaxbMacroEnvironment environment){
		return new McMdmlReport(xReportView, environment);
	}

	public static MiLayoutReport createEmptyReport(){
		return McLayoutReport.empty();
	}
	
	private McMdmlReport(XReportView xReportView, MiJaxbMacroEnvironment environment){
		this.syntaxTree = McMdmlParser.INSTANCE.generateSyntaxTree(xReportView, environment);
		 
		this.cache = McOpt.none();
		this.cachedArgumentValues = McOpt.none();
	}
	
	@Override
	public MiOpt<MiLayoutReport> getLayoutReport(){
		return this.cache;
	}
	
	@Override
	public void resolve(MiEvaluationContext env){
		MiLayoutReportResolver resolver = McLayoutReportResolver.create(env, syntaxTree);
		MiLayoutReport layoutReport = resolver.getLayoutReport();
		// Arguments are evaluated here so that a change in their values, and not only in their
		// expressions, counts as a change.
		MiMap<MiKey, McDataValue> newArgumentValues = McExpressionUtil.evaluateAll(layoutReport.getReportArguments(), env);
		
		this.cache = McOpt.opt(layoutReport);
		this.cachedArgumentValues = McOpt.opt(newArgumentValues);
	}
	
	@Override
	public boolean isLayoutReportChanged(MiEvaluationContext env){
		MiOpt<MiLayoutReport> oldLayoutReport = this.cache;
		MiOpt<MiMap<MiKey, McDataValue>> oldArgumentValues = this.cachedArgumentValues;
		boolean isFirstValidation = this.firstValidation;
		this.firstValidation = false;
		// resolve replaces both cached values, which is why the old ones are captured first.
		resolve(env);
		// Returns false only when this is not the first call and both the report and the argument
		// values equal the previous ones. For example, the first call returns true even if nothing
		// differs, while a later call with unchanged inputs returns false.
		return !isFirstValidation && this.cache.equals(oldLayoutReport) && oldArgumentValues.equals(this.cachedArgumentValues) ? false: true;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("McReportViewBar [");
		sb.append("syntaxTree=").append(this.syntaxTree);
		sb.append(", cache=").append(cache);
		sb.append(']');
		return sb.toString();
	}

}
