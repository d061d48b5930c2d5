package com.mirito.core.basic.base;

import android.view.ViewGroup;
import android.view.Window;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Holds the views of a dialog window or a view group; subclasses look up their own views.
 */
public abstract class BasicViewHolder {

    public BasicViewHolder(Window window) {
    }

    public BasicViewHolder(ViewGroup parent) {
    }

    protected abstract int initLayoutId();

    /**
     * Makes the holder named by the first type argument that owner's class gives base, through its
     * constructor taking arg (a Window or a ViewGroup).
     */
    @SuppressWarnings("unchecked")
    public static <VH extends BasicViewHolder> VH create(Object owner, Class<?> base, Class<?> argType, Object arg) {
        for (Class<?> c = owner.getClass(); c != base; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == base) {
                try {
                    Class<VH> vh = (Class<VH>) ((ParameterizedType) type).getActualTypeArguments()[0];
                    return vh.getConstructor(argType).newInstance(arg);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException(owner.getClass() + " names no view holder");
    }
}
