/*
 * Immutable int wrapper for state-layer table positions, where -1 and below collapse into one
 * shared UNDEFINED instance.
 */
package com.zalralix.client.layer.state;

import com.zalralix.util.MiOpt;

public final class McStateIndex implements MiStateIndex {

	private final int index;

	/**
	 * This is a compile-time constant, so it already holds -1 when UNDEFINED is built on the next
	 * line.
	 */
	private final static int undefinedVal = -1;
	private final static MiStateIndex UNDEFINED = new McStateIndex();

	private McStateIndex(){
		this.index = undefinedVal;
	}

	public static MiStateIndex create(int aIndex){
		// Any value not above -1, for example -3, returns the shared UNDEFINED instance, whose
		// asInt gives -1.
		if(!isDefined(aIndex)){
			return UNDEFINED;
		}
		return new McStateIndex(aIndex);
	}

	public static MiStateIndex create(MiOpt<Integer> index){
		// An empty option yields UNDEFINED. A present value is wrapped without the range check
		// that create(int) applies.
		if(index.isNone()){
			return UNDEFINED;
		}
		return new McStateIndex(index.get().intValue());
	}

	private McStateIndex(int newVal){
		this.index = newVal;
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
		if(!(obj instanceof McStateIndex)){
			return false;
		}
		McStateIndex other = (McStateIndex)obj;
		if(this.index != other.index){
			return false;
		}
		return true;
	}

	private static boolean isDefined(int val){
		if(val > UNDEFINED.asInt()){
			return true;
		}
		return false;
	}

}
