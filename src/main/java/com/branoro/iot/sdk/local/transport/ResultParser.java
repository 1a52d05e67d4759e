package com.branoro.iot.sdk.local.transport;

import com.branoro.iot.sdk.common.SdkUtils;

/**
 * Turns a response reader into a typed value; ReflectiveDecoder is one implementation of it.
 */
public abstract class ResultParser<V> {

    public abstract V parse(SdkUtils reader) throws IllegalAccessException, InstantiationException;
}
