package com.sdk.orion.callback;

import com.h.o.StringRequest;

/**
 * Hands over a request that carries a valid token, or the reason there is none.
 */
public interface OrionRequestCallBack {

    void onResponse(StringRequest request);

    void onFailed(int code, String message);
}
