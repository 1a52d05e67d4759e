/*
 * Four public static string slots, each null until some code assigns it.
 */
package com.branoro.msmartsdk.sndecode;

public class KeyRes {
    public static String KEY = null;
    public static String KEY1 = null;
    public static String KEY2 = null;
    public static String KEY3 = null;
}
