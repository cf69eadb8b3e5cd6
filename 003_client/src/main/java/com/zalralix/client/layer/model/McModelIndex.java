/*
 * Immutable int wrapper for model-layer table positions, built only through the static create and
 * createOpt methods and converted to and from MiOpt of Integer. Ordering, equality and hashing all
 * work on the single stored int.
 */
package com.zalralix.client.layer.model;

import com.zalralix.util.McOpt;
import com.zalralix.util.MiOpt;

public final class McModelIndex implements MiModelIndex {

	private final int index;

	private McModelIndex(int newVal){
		index = newVal;
	}

	public static MiModelIndex create(int val){
		return new McModelIndex(val);
	}

	/**
	 * Unwraps to the plain int and wraps it again, so none maps to none and an index of 4 maps to
	 * opt(4).
	 */
	public static MiOpt<Integer> asOptInteger(MiOpt<MiModelIndex> index){
		return index.isDefined() ? McOpt.opt(new Integer(index.get().asInt())) : McOpt.<Integer> none();
	}
	
	public static MiOpt<MiModelIndex> createOpt(MiOpt<Integer> index){
		return index.isDefined() ? McOpt.opt(create(index.get().intValue())) : McOpt.<MiModelIndex> none();
	}

	public static MiOpt<MiModelIndex> createOpt(int index){
		return McOpt.opt(McModelIndex.create(index));
	}

	public static MiModelIndex create(){
		return McModelIndex.create(0);
	}

	@Override
	public int asInt(){
		return this.index;
	}

	@Override
	public String toString(){
		return String.valueOf(this.index);
	}

	@Override
	public int hashCode(){
		final int prime = 31;
		int result = 1;
		// Gives 31 + index, for example 36 for index 5, which matches equals since both look only
		// at the int.
		result = prime * result + this.index;
		return result;
	}

	@Override
	public boolean equals(Object obj){
		if(this == obj){
			return true;
		}
		if(obj == null){
			return false;
		}
		// Only McModelIndex instances can be equal, so another MiModelIndex implementation holding
		// the same int compares unequal, here and in equalsTS.
		if(!(obj instanceof McModelIndex)){
			return false;
		}
		McModelIndex other = (McModelIndex)obj;
		if(this.index != other.index){
			return false;
		}
		return true;
	}

	@Override
	public boolean equalsTS(MiModelIndex other){
		return this.equals(other);
	}

	@Override
	public boolean GE(MiModelIndex modelRow){
		if(this.asInt() >= modelRow.asInt()){
			return true;
		}
		return false;
	}

	@Override
	public boolean GT(MiModelIndex modelRow){
		if(this.asInt() > modelRow.asInt()){
			return true;
		}
		return false;
	}

	@Override
	public boolean LE(MiModelIndex modelRow){
		if(this.asInt() <= modelRow.asInt()){
			return true;
		}
		return false;
	}

	@Override
	public boolean LT(MiModelIndex modelRow){
		if(this.asInt() < modelRow.asInt()){
			return true;
		}
		return false;
	}

	@Override
	public MiModelIndex plus(int val){
		// Returns a new index and leaves this one unchanged. val may be negative, so 7 plus -2
		// gives 5, and int addition wraps past Integer.MAX_VALUE.
		return McModelIndex.create(this.asInt() + val);
	}

}
