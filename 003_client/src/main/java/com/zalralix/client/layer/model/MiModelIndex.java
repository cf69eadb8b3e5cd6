/*
 * Table position in the model layer, with int arithmetic, ordering comparisons and typed equality
 * from MiEqualsTS.
 */
package com.zalralix.client.layer.model;

import com.zalralix.util.MiEqualsTS;

/**
 * Model layer table index.
 */
public interface MiModelIndex extends MiEqualsTS<MiModelIndex> {

	public MiModelIndex plus(int val);

	public int asInt();

	public boolean GT(MiModelIndex modelRow);

	public boolean GE(MiModelIndex modelRow);

	public boolean LT(MiModelIndex modelRow);

	public boolean LE(MiModelIndex modelRow);
}
