package com.zalralix.util;

/**
 * A reference that does not keep its referent alive; get gives none once it is collected.
 */
public interface MiWeakReference<T> extends MiEqualsTS<MiWeakReference<T>> {

	MiOpt<T> get();
}
