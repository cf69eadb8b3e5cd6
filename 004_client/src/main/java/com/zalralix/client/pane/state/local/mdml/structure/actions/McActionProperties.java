/*
 * Holds the configuration of one action and answers the action-properties interface from it. That
 * configuration covers the title, pre- and post-triggers, wizard and its layout, disable and
 * static expressions, login rules, and document, engine and report settings. It is built either
 * from a parsed action, copying each attribute, or from block attributes, where only the title,
 * the triggers and the disable and static expressions carry over. Expression-backed values are
 * evaluated at query time: each query resolves the stored expression against the given evaluation
 * context and then reads its cached result.
 */
package com.zalralix.client.pane.state.local.mdml.structure.actions;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.dialog.McLayoutName;
import com.zalralix.api.dialog.MiLayoutName;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.report.MeReportOutputType;
import com.zalralix.client.common.action.MiActionProperties;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.expression.MiExpression;
import com.zalralix.expression.contexts.MiEvaluationContext;
import com.zalralix.util.McKey;
import com.zalralix.util.McOpt;
import com.zalralix.util.MiBoolOpt;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.typesafe.McTypeSafe;
import com.zalralix.util.typesafe.McTypeSafeMap;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiMap;
import com.zalralix.util.typesafe.MiSet;

import java.util.function.Function;

public class McActionProperties implements MiActionProperties {

	private final MiTitleExpression titleExpression;
	private final MiList<MiKey> preTriggers;
	private final MiList<MiKey> postTriggers;
	private final MiKey wizard;
	private final MiLayoutName wizardLayoutName;
	private final MiOpt<MiExpressionAttribute<McBooleanDataValue>> disableExpression;
	private final MiOpt<MiExpressionAttribute<McBooleanDataValue>> staticExpression;
	/**
	 * Taken from the source's ignoreWaitingState and returned unchanged by ignoreWaitingState; the
	 * block constructor sets it to false.
	 */
	private final MiOpt<Boolean> isAutoExecutable;
	private final MiSet<MiExpression<McDataValue>> loginRules;
	private final MiOpt<MiExpressionAttribute<McDataValue>> documentName;
	private final MiKey engineType;
	private final MiOpt<MiExpressionAttribute<McDataValue>> reportName;
	private final MiOpt<MeReportOutputType> reportOutputType;
	/**
	 * Stored as a function so the arguments are computed from the evaluation context at query time
	 * rather than fixed at construction.
	 */
	private final Function<MiEvaluationContext, MiMap<MiKey, MiExpression<?>>> actionArguments;

	/**
	 * Stores every argument as given, without checks; both public constructors pass through here.
	 */
	private McActionProperties(MiTitleExpression titleExpression, MiList<MiKey> preTriggers, MiList<MiKey> postTriggers, MiKey wizard,
			MiLayoutName wizardLayoutName, MiOpt<MiExpressionAttribute<McBooleanDataValue>> disableExpression,
			MiOpt<MiExpressionAttribute<McBooleanDataValue>> staticExpression, MiOpt<Boolean> isAutoexExecutable,
			MiSet<MiExpression<McDataValue>> loginRules, MiOpt<MiExpressionAttribute<McDataValue>> documentName, MiKey engineType,
			MiOpt<MiExpressionAttribute<McDataValue>> reportName, MiOpt<MeReportOutputType> reportOutputType,
			Function<MiEvaluationContext, MiMap<MiKey, MiExpression<?>>> actionArguments) {
		super();
		this.titleExpression = titleExpression;
		this.preTriggers = preTriggers;
		this.postTriggers = postTriggers;
		this.wizard = wizard;
		this.wizardLayoutName = wizardLayoutName;
		this.disableExpression = disableExpression;
		this.staticExpression = staticExpression;
		this.isAutoExecutable = isAutoexExecutable;
		this.loginRules = loginRules;
		this.documentName = documentName;
		this.engineType = engineType;
		this.reportName = reportName;
		this.reportOutputType = reportOutputType;
		this.actionArguments = actionArguments;
	}

	/**
	 * Copies each attribute of the parsed action. The argument lambda keeps the action itself, so
	 * getActionArguments asks the action again on every call.
	 */
	public McActionProperties(final MiBaseAction baseAction) {
		this(
				baseAction.getTitleExpression(), baseAction.getPreTriggers(), baseAction.getPostTriggers(), baseAction.getWizard(),
				baseAction.getLayout(),
				baseAction.getDisabledExpression(), baseAction.getStaticExpression(), baseAction.ignoreWaitingState(),
				baseAction.getLoginRules(),
				baseAction.getDocumentNameOpt(),
				baseAction.getEngineType(),
				baseAction.getReportNameOpt(), baseAction.getReportOutputFormatOpt(),
				(ctx) -> baseAction.getActionArguments(ctx));
	}

	/**
	 * Blocks supply only the title, triggers and the disable and static expressions. The wizard,
	 * wizard layout and engine type are undefined, login rules are empty, document and report
	 * options are none, the waiting-state flag is false, and arguments are always an empty map.
	 */
	public McActionProperties(final MiBlockAttributes blockAttributes) {
		this(
				blockAttributes.getTitleExpression(), blockAttributes.getPreTriggers(), blockAttributes.getPostTriggers(), McKey.undefined(),
				McLayoutName.undefined(),
				blockAttributes.getDisabledExpression(), blockAttributes.getStaticExpression(), (MiOpt) MiBoolOpt.FALSE, McTypeSafe.emptySet(),
				McOpt.none(), McKey.undefined(), McOpt.none(), McOpt.none(), (ctx) -> McTypeSafeMap.empty());
	}

	@Override
	public MiTitleExpression getTitleExpression() {
		return titleExpression;
	}

	@Override
	public MiList<MiKey> getPreTriggers() {
		return preTriggers;
	}

	@Override
	public MiKey getWizard() {
		return wizard;
	}

	@Override
	public MiList<MiKey> getPostTriggers() {
		return postTriggers;
	}

	@Override
	public MiOpt<Boolean> isDisabled(MiEvaluationContext env) {
		if (!disableExpression.isDefined()) {
			return McOpt.none();
		}
		final MiExpressionAttribute<McBooleanDataValue> expr = this.disableExpression.get();
		expr.resolve(env);
		boolean isDisabled = this.disableExpression.get().cache().getElse(McBooleanDataValue.FALSE).booleanValue();
		return McOpt.opt(isDisabled);
	}

	@Override
	public MiOpt<Boolean> isStatic(MiEvaluationContext env) {
		if (!staticExpression.isDefined()) {
			return McOpt.none();
		}
		final MiExpressionAttribute<McBooleanDataValue> expr = this.staticExpression.get();
		expr.resolve(env);
		boolean isStatic = this.staticExpression.get().cache().getElse(McBooleanDataValue.FALSE).booleanValue();
		return McOpt.opt(isStatic);
	}

	@Override
	public MiOpt<Boolean> ignoreWaitingState() {
		return isAutoExecutable;
	}

	@Override
	public MiSet<MiExpression<McDataValue>> getLoginRules() {
		return loginRules;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((disableExpression == null) ? 0 : disableExpression.hashCode());
		result = prime * result + ((isAutoExecutable == null) ? 0 : isAutoExecutable.hashCode());
		result = prime * result + ((postTriggers == null) ? 0 : postTriggers.hashCode());
		result = prime * result + ((preTriggers == null) ? 0 : preTriggers.hashCode());
		result = prime * result + ((titleExpression == null) ? 0 : titleExpression.hashCode());
		result = prime * result + ((loginRules == null) ? 0 : loginRules.hashCode());
		result = prime * result + ((wizard == null) ? 0 : wizard.hashCode());
		result = prime * result + ((wizardLayoutName == null) ? 0 : wizardLayoutName.hashCode());
		result = prime * result + ((actionArguments == null) ? 0 : actionArguments.hashCode());
		result = prime * result + ((documentName == null) ? 0 : documentName.hashCode());
		result = prime * result + ((engineType == null) ? 0 : engineType.hashCode());
		result = prime * result + ((reportName == null) ? 0 : reportName.hashCode());
		result = prime * result + ((reportOutputType == null) ? 0 : reportOutputType.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final McActionProperties other = (McActionProperties)obj;
		if (disableExpression == null) {
			if (other.disableExpression != null) {
				return false;
			}
		} else if (!disableExpression.equals(other.disableExpression)) {
			return false;
		}
		if (isAutoExecutable == null) {
			if (other.isAutoExecutable != null) {
				return false;
			}
		} else if (!isAutoExecutable.equals(other.isAutoExecutable)) {
			return false;
		}
		if (postTriggers == null) {
			if (other.postTriggers != null) {
				return false;
			}
		} else if (!postTriggers.equalsTS(other.postTriggers)) {
			return false;
		}
		if (preTriggers == null) {
			if (other.preTriggers != null) {
				return false;
			}
		} else if (!preTriggers.equalsTS(other.preTriggers)) {
			return false;
		}
		if (titleExpression == null) {
			if (other.titleExpression != null) {
				return false;
			}
		} else if (!titleExpression.equalsTS(other.titleExpression)) {
			return false;
		}
		if (loginRules == null) {
			if (other.loginRules != null) {
				return false;
			}
		} else if (!loginRules.equalsTS(other.loginRules)) {
			return false;
		}
		if (wizard == null) {
			if (other.wizard != null) {
				return false;
			}
		} else if (!wizard.equalsTS(other.wizard)) {
			return false;
		}
		if (wizardLayoutName == null) {
			if (other.wizardLayoutName != null) {
				return false;
			}
		} else if (!wizardLayoutName.equalsTS(other.wizardLayoutName)) {
			return false;
		}
		if (documentName == null) {
			if (other.documentName != null) {
				return false;
			}
		} else if (!documentName.equalsTS(other.documentName)) {
			return false;
		}
		if (engineType == null) {
			if (other.engineType != null) {
				return false;
			}
		} else if (!engineType.equalsTS(other.engineType)) {
			return false;
		}
		if (reportName == null) {
			if (other.reportName != null) {
				return false;
			}
		} else if (!reportName.equalsTS(other.reportName)) {
			return false;
		}
		if (reportOutputType == null) {
			if (other.reportOutputType != null) {
				return false;
			}
		} else if (!reportOutputType.equals(other.reportOutputType)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("McActionProperties [title=").append(titleExpression);
		builder.append(", preTrigger=").append(preTriggers);
		builder.append(", postTrigger=").append(postTriggers);
		builder.append(", disableExpression=").append(disableExpression);
		builder.append(", isAutoExecutable=").append(isAutoExecutable);
		builder.append(", loginRules=").append(loginRules);
		builder.append(", wizard=").append(wizard);
		builder.append(", wizardLayoutName=").append(wizardLayoutName);
		builder.append(", actionArguments=").append(actionArguments);
		builder.append(", documentName=").append(documentName);
		builder.append(", engineType=").append(engineType);
		builder.append(", reportName=").append(reportName);
		builder.append(", reportOutputType=").append(reportOutputType).append("]");
		return builder.toString();
	}

	/**
	 * Generic helper to evaluate an optional expression attribute and return it as a key.
	 */
	private MiKey evaluateKeyExpression(final MiOpt<MiExpressionAttribute<McDataValue>> exprOpt, final MiEvaluationContext env) {
		if (exprOpt.isNone()) {
			return McKey.undefined();
		}
		final MiExpressionAttribute<McDataValue> expr = exprOpt.get();
		expr.resolve(env);
		final MiOpt<McDataValue> result = expr.cache();
		// Mapping inside the option keeps an absent value absent, so getElse supplies the
		// undefined key only in that case.
		return result.map(McDataValue::getAsString).map(McKey::key).getElse(McKey.undefined());
	}

	@Override
	public MiKey getDocumentName(final MiEvaluationContext env) {
		return evaluateKeyExpression(documentName, env);
	}

	@Override
	public MiKey getEngineType() {
		return engineType;
	}

	@Override
	public MiKey getReportName(MiEvaluationContext env) {
		return evaluateKeyExpression(reportName, env);
	}

	@Override
	public MiOpt<MeReportOutputType> getReportOutputType() {
		return reportOutputType;
	}

	@Override
	public MiMap<MiKey, MiExpression<?>> getActionArguments(MiEvaluationContext ctx) {
		return this.actionArguments.apply(ctx);
	}

	@Override
	public MiLayoutName getWizardLayoutName() {
		return wizardLayoutName;
	}

}
