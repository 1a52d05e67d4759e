/*
 * Generic resolver that creates a fresh instance of the configured DeviceDataResult subclass and
 * lets that instance parse the received WifiDatagram.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.common.transport.TransportResultResolver;

public class DefaultDataResolver<Result extends DeviceDataResult> extends TransportResultResolver<Result>
{
    public DefaultDataResolver(Class<Result> classT)
    {
        super(classT);
    }

    @Override
    public Result resolverRespData(WifiDatagram wifiDatagram) throws IllegalAccessException, InstantiationException {

        if (mResultClass!=null){
            // newInstance needs an accessible no-argument constructor, and its reflection
            // exceptions propagate to the caller. The object returned is whatever parseDataBytes
            // returns, which may be a different instance or null; GetA0InfoResult, for example,
            // returns a new object or null.
            Result result = mResultClass.newInstance();
            return (Result) result.parseDataBytes(wifiDatagram);
        }
        return null;
    }
}
