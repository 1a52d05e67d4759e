package com.sdk.orion.callback;

import com.h.o.Response;
import com.h.o.SimpleResponseListener;

/**
 * For the user center, whose successful answers are plain JSON without an envelope: the body is
 * handed on as text.
 */
public abstract class JsonUCenterCallback extends SimpleResponseListener<String> {

    @Override
    public String parseNetworkResponse(Response response) {
        return response.get();
    }
}
