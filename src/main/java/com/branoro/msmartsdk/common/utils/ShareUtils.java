/*
 * Declares an empty utility class with no fields or methods.
 */
package com.branoro.msmartsdk.common.utils;

public class ShareUtils {
}
