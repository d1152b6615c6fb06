/*
 * Holds one shared handle, built by ReflectionUtils.fieldSetter, for the countMap field of Guava's
 * ConcurrentHashMultiset.
 */
package app.core;

import com.google.common.collect.ConcurrentHashMultiset;

public abstract class MultisetFields {
    public static final MultiTypeWrapper countMapField = ReflectionUtils.fieldSetter(ConcurrentHashMultiset.class, "countMap");
}
