/*
 * Holds one static lookup from a request to mock response text, which yields null for every
 * request whatever its URL, method or headers.
 */
package com.branoro.basecore.ai.b2b.core.net.retrofit;

import okhttp3.Request;

/**
 * Mock数据内容
 *
 * 请求Header中设置Mock=1时走Mock,由此方法提供Mock的响应内容,当前不提供任何内容,返回null
 */
public class MockResponseContent {
    public static  String getMockResponseContent(final Request request) {
        return null;
    }
}
