/*
 * A static registry backed by a LinkedHashSet, so classes keep their insertion order and
 * duplicates are ignored. getClasses returns a new array, and both methods synchronize.
 */
package com.taobao.sophix.core.dex.patch;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The classes a dex patch must not replace.
 */
public class DexPatchHelper {

    private static final Set<Class<?>> CLASSES = new LinkedHashSet<>();

    public static synchronized void addClass(Class<?> clazz) {
        CLASSES.add(clazz);
    }

    public static synchronized Class<?>[] getClasses() {
        return CLASSES.toArray(new Class<?>[0]);
    }
}
