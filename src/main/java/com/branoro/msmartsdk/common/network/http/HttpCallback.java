/*
 * Receives HTTP request outcomes: success must be handled, while failure and progress do nothing
 * unless overridden.
 */
package com.branoro.msmartsdk.common.network.http;

import android.os.Bundle;

public abstract class HttpCallback<T> {

    public abstract void onResponseSuccess(HttpResponse<T> response);
    
    public void onResponseFailure(HttpResponse<T> response) {
    	
    }
    
    public void onProgressUpdate(Bundle bundle) {
    	
    }
    
}
