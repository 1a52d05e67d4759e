/*
 * Decodes a response by creating a new instance of the given DecodableResponse class through its
 * no-argument constructor and letting that instance read itself from the reader. parse delegates
 * to decode, so the class can be set as a request's ResultParser.
 */
package com.branoro.iot.sdk.local.transport;

import com.branoro.iot.sdk.common.SdkUtils;
import com.branoro.iot.sdk.local.response.DecodableResponse;

public class ReflectiveDecoder<V extends DecodableResponse> extends ResultParser {

    public final Class<V> type;

    public ReflectiveDecoder(final Class<V> type) {
        this.type = type;
    }

    public V decode(final SdkUtils reader) throws IllegalAccessException, InstantiationException {
        if (type != null) {
            V result = type.newInstance();
            return (V) result.decode(reader);
        }
        return null;
    }

    @Override
    public Object parse(SdkUtils reader) throws IllegalAccessException, InstantiationException {
        return decode(reader);
    }
}
