/*
 * Lets an implementer add its properties below a given tree node.
 */
package com.zalralix.client.common.property;

public interface MiPropertyProvider {

	public abstract void insertProperties(MiPropertyTreeNode node);

}
