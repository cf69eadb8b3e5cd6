/*
 * Anything that can take part in focus handling through its own focus reconciler.
 */
package com.zalralix.client.common.focus;

public interface MiFocusablePart
{
	MiFocusReconciler getFocusReconciler();

}
