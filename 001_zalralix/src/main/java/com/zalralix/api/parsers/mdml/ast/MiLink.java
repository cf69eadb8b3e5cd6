package com.zalralix.api.parsers.mdml.ast;

import com.zalralix.api.data.datavalue.McBooleanDataValue;
import com.zalralix.api.data.datavalue.McDataValue;
import com.zalralix.api.expression.title.MiTitleExpression;
import com.zalralix.api.parsers.mdml.ast.util.MiAstNode;
import com.zalralix.api.parsers.mdml.ast.util.MiBaseAction;
import com.zalralix.api.parsers.mdml.ast.util.MiExpressionAttribute;
import com.zalralix.api.parsers.mdml.ast.util.MiUrlAttribute;
import com.zalralix.expression.MiExpression;
import com.zalralix.util.MiEither;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;
import com.zalralix.util.MiText;
import com.zalralix.util.typesafe.MiList;
import com.zalralix.util.typesafe.MiSet;

import jaxb.mdml.structure.XStyle;
import jaxb.mdml.structure.XeIconPositionType;
import jaxb.mdml.structure.XeSizeType;

/**
 * A link element. It leads to an action, a url or a workspace; a link that names none of them
 * does nothing but may still start a wizard.
 */
public interface MiLink extends MiAstNode {

	interface MiLinkVisitor<T> {
		T visitActionLink(MiActionLink actionLink);

		T visitUrlLink(MiUrlLink urlLink);

		T visitWorkspaceLink(MiWorkspaceLink workspaceLink);

		T visitNoOpLink(MiNoOpLink noopLink);
	}

	/**
	 * A link that leads nowhere by itself.
	 */
	interface MiNoOpLink extends MiLink {
	}

	interface MiActionLink extends MiLink {
		MiKey getActionName();

		/**
		 * The action element of the link, if it has one; its children hold it.
		 */
		MiOpt<MiBaseAction> getActionElement();
	}

	interface MiUrlLink extends MiLink {
		/**
		 * The url attribute; null when the url is given as an element.
		 */
		MiUrlAttribute getUrlAttribute();

		MiOpt<MiUrl> getUrl();
	}

	interface MiWorkspaceLink extends MiLink {

		/**
		 * One pane of the path: the next pane (left) or, for the target, the field to focus (right).
		 */
		interface MiLinkPath {
			MiKey getPaneName();

			MiOpt<MiRestriction> getRestriction();

			MiOpt<MiFocus> getFocus();

			MiEither<MiLinkPath, MiKey> getNext();
		}

		MiKey getWorkspace();

		MiText getWorkspaceTitle();

		MiOpt<MiLinkPath> getLinkPath();
	}

	<T> T accept(MiLinkVisitor<T> visitor);

	MiTitleExpression getTitle();

	MiOpt<String> getTitleTemplate();

	MiList<MiExpression<McDataValue>> getTitleTemplateArguments();

	MiKey getIcon();

	MiOpt<XeIconPositionType> getIconPosition();

	XeSizeType getSize();

	String getStyle();

	XStyle getStyleElement();

	MiOpt<MiExpressionAttribute<McBooleanDataValue>> getDisabled();

	MiOpt<MiExpressionAttribute<McBooleanDataValue>> getStatic();

	MiSet<MiExpression<McDataValue>> getLoginRules();

	MiList<MiKey> getPreTrigger();

	MiKey getWizard();

	MiOpt<MiOverride<MiLink>> getOverride();
}
