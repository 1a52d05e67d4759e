/*
 * Holds one shared boxed Boolean constant whose value is true.
 */
package com.branoro.iot.sdk.local.codec;

public class Flags {

    public static final Boolean TRUE_FLAG = java.lang.Boolean.TRUE;



}
