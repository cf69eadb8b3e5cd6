/*
 * Walks a generated MDML tree by reflection. acceptVoid calls the visitor's visit on the node,
 * then acceptVoid on each child, then endVisit. The children are the values of the node's
 * non-static fields that are typed as XiVisitable or List, including those of superclasses below
 * XVisitable. JAXBElement wrappers are unwrapped, and values that are not visitable are ignored.
 * The field list is computed once per class and cached.
 */
package jaxb.mdml.structure;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Base of every generated MDML class. A node is visited, then its children in document order
 * (the fields of the base class first), then left again.
 */
@XmlTransient
public abstract class XVisitable implements XiVisitable {

    /**
     * Per node class, the child fields with superclass fields first. It is concurrent so that
     * walks on several threads can share it.
     */
    private static final Map<Class<?>, List<Field>> CHILD_FIELDS = new ConcurrentHashMap<>();

    @Override
    public void acceptVoid(final XVisitorImpl visitor) {
        visitor.visit(this);
        for (final Field field : childFields(getClass())) {
            final Object value;
            try {
                value = field.get(this);
            } catch (final IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            // Each list item goes through acceptChild, so strings and other plain items are
            // skipped. A null field value is skipped the same way, because instanceof is false for
            // null.
            if (value instanceof List) {
                for (final Object item : (List<?>) value) {
                    acceptChild(item, visitor);
                }
            } else {
                acceptChild(value, visitor);
            }
        }
        visitor.endVisit(this);
    }

    private static void acceptChild(final Object child, final XVisitorImpl visitor) {
        final Object value = child instanceof JAXBElement ? ((JAXBElement<?>) child).getValue() : child;
        if (value instanceof XiVisitable) {
            ((XiVisitable) value).acceptVoid(visitor);
        }
    }

    private static List<Field> childFields(final Class<?> type) {
        final List<Field> known = CHILD_FIELDS.get(type);
        if (known != null) {
            return known;
        }
        final List<Field> fields = new ArrayList<>();
        // Recursion stops at the direct subclass of XVisitable, so XVisitable's own fields are
        // never scanned.
        if (type.getSuperclass() != XVisitable.class) {
            fields.addAll(childFields(type.getSuperclass()));
        }
        for (final Field field : type.getDeclaredFields()) {
            final Class<?> fieldType = field.getType();
            if (!Modifier.isStatic(field.getModifiers())
                    && (XiVisitable.class.isAssignableFrom(fieldType) || List.class.isAssignableFrom(fieldType))) {
                // Lets field.get in acceptVoid read private generated fields.
                field.setAccessible(true);
                fields.add(field);
            }
        }
        // Two threads may build the same list at once. The first stored list is kept, and each
        // thread returns its own equal copy.
        CHILD_FIELDS.putIfAbsent(type, fields);
        return fields;
    }
}
