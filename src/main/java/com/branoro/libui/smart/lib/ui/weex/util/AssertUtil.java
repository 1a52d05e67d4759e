/*
 * Throws the caller-supplied exception, unchanged, when the given object is null.
 */
package com.branoro.libui.smart.lib.ui.weex.util;

public class AssertUtil {

  public static <T extends Exception> void throwIfNull(Object obj, T exception) throws T {
    if (obj == null) {
      throw exception;
    }
  }
}
