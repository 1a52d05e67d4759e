/*
 * Declares a method annotation carrying one int code; runtime retention lets code read it back
 * through reflection while the app runs.
 */
package com.branoro.basecore.ai.b2b.core.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    /**
     * 获得返回码
     * @return returns your selected code.
     */
    int value();
}
