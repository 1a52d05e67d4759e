/*
 * Creates an instance of a class's generic type argument by reflection, for example the Presenter
 * named in a subclass declaration. It climbs from the object's runtime class to the first
 * superclass declared with type arguments, and uses only that one.
 */
package com.branoro.basecore.ai.b2b.core.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * MVP 关联工具: 按泛型参数实例化 Presenter / Model
 */
public class MvpRelationUtil {

    /**
     * 取 o 的类(或最近一个带泛型参数的父类)第 i 个泛型实参并以无参构造创建实例;取不到或不能实例化时返回 null
     */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        Class<?> clazz = o.getClass();
        // Example: for class A extends Base<P, M>, getT(a, 1) finds Base<P, M> on the first step
        // and creates M.
        while (clazz != null && clazz != Object.class) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (i < args.length && args[i] instanceof Class) {
                    try {
                        // Needs an accessible no-argument constructor; the checked reflection
                        // failures are turned into null.
                        return (T) ((Class<?>) args[i]).newInstance();
                    } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
                        return null;
                    }
                }
                // The search stops at the first parameterized superclass, even when index i is out
                // of range or the argument is a type variable rather than a class.
                return null;
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
}
