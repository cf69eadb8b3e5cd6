package com.zalralix.api.report;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.IdentityHashMap;
import java.util.Map;

import com.zalralix.util.MInternalError;
import com.zalralix.util.MStringUtil;

/**
 * Brings the texts of the report service's beans into the form the other side compares them in:
 * Unicode normal form C, as the server calls send their texts.
 */
final class MSOAPReencoder {
	private MSOAPReencoder() {
	}

	/** Normalizes the texts of a request before it is sent. */
	static final class SOAPRequestReencoder {
		void reencode(final Object bean) {
			walk(bean, new IdentityHashMap<>());
		}
	}

	/** Normalizes the texts of a reply as it is received. */
	static final class SOAPResponseReencoder {
		void reencode(final Object bean) {
			walk(bean, new IdentityHashMap<>());
		}
	}

	private static void walk(final Object bean, final Map<Object, Object> seen) {
		if (bean == null || seen.put(bean, bean) != null || !bean.getClass().getName().startsWith("com.zalralix.ws.")) {
			return;
		}
		try {
			final BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
			for (final PropertyDescriptor p : info.getPropertyDescriptors()) {
				if (p.getReadMethod() == null) {
					continue;
				}
				final Object v = p.getReadMethod().invoke(bean);
				if (v instanceof String && p.getWriteMethod() != null) {
					p.getWriteMethod().invoke(bean, MStringUtil.normalize((String) v));
				} else if (v != null && v.getClass().isArray() && !v.getClass().getComponentType().isPrimitive()) {
					for (int i = 0; i < Array.getLength(v); i++) {
						final Object e = Array.get(v, i);
						if (e instanceof String) {
							Array.set(v, i, MStringUtil.normalize((String) e));
						} else {
							walk(e, seen);
						}
					}
				} else {
					walk(v, seen);
				}
			}
		} catch (final IntrospectionException | IllegalAccessException | InvocationTargetException e) {
			throw new MInternalError(e);
		}
	}
}
