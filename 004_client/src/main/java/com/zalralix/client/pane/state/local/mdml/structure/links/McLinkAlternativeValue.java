/*
 * Holds the fixed values for one link alternative: its block attributes, a description function,
 * and the action name, URL expression and workspace link expression taken from a
 * McLinkImplementation. Instances come only from create, which unpacks the implementation into the
 * private constructor. All fields are final, and each getter returns the stored reference
 * unchanged.
 */
package com.zalralix.client.pane.state.local.mdml.structure.links;

import com.zalralix.client.common.action.MiUrlExpression;
import com.zalralix.client.common.action.MiWsLinkExpression;
import com.zalralix.client.pane.state.local.mdml.function.McDescriptionFunction;
import com.zalralix.client.pane.state.local.mdml.structure.elements.blocks.MiBlockAttributes;
import com.zalralix.util.MiKey;
import com.zalralix.util.MiOpt;

public final class McLinkAlternativeValue implements MiLinkAlternativeValue {

	private final MiBlockAttributes blockAttributes;
	private final McDescriptionFunction descriptionFunction;
	private final MiKey actionName;
	private final MiOpt<MiUrlExpression> urlExpression;
	private final MiOpt<MiWsLinkExpression> linkExpression;

	/**
	 * Reads the three link targets out of the given implementation. Its builder asserts that only
	 * one of them is set, so normally just one of action, URL and workspace link carries a value
	 * here.
	 */
	public static MiLinkAlternativeValue create(
			MiBlockAttributes blockAttributes,
			McDescriptionFunction descriptionFunction,
			McLinkImplementation linkImplementation) {
		return new McLinkAlternativeValue(blockAttributes, descriptionFunction, linkImplementation.getAction(), linkImplementation.getUrl(), linkImplementation.getLink());
	}

	private McLinkAlternativeValue(
			MiBlockAttributes blockAttributes,
			McDescriptionFunction descriptionFunction,
			MiKey actionName,
			MiOpt<MiUrlExpression> urlExpression,
			MiOpt<MiWsLinkExpression> linkExpression) {
		this.blockAttributes = blockAttributes;
		this.descriptionFunction = descriptionFunction;
		this.actionName = actionName;
		this.urlExpression = urlExpression;
		this.linkExpression = linkExpression;
	}

	@Override
	public MiBlockAttributes getBlockAttributes() {
		return blockAttributes;
	}

	@Override
	public McDescriptionFunction getDescriptionFunction() {
		return descriptionFunction;
	}

	@Override
	public MiKey getActionName() {
		return actionName;
	}

	@Override
	public MiOpt<MiUrlExpression> getUrl() {
		return urlExpression;
	}

	@Override
	public MiOpt<MiWsLinkExpression> getWorkspaceLink() {
		return linkExpression;
	}

	/**
	 * Lists every field in declaration order and relies on each value's own toString, so an absent
	 * optional prints however MiOpt renders itself.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McLinkAlternativeValue [");
		sb.append("blockAttributes=").append(blockAttributes);
		sb.append(", descriptionFunction=").append(descriptionFunction);
		sb.append(", actionName=").append(actionName);
		sb.append(", urlExpression=").append(urlExpression);
		sb.append(", linkExpression=").append(linkExpression);
		sb.append(']');
		return sb.toString();
	}

}
