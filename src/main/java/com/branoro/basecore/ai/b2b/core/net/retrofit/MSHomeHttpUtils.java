/*
 * Builds OkHttp responses without touching the network: both paths wrap a JSON string in an HTTP
 * 200 response bound to the original request, so downstream code parses it like a normal server
 * reply and only the errorCode inside the body tells success from failure.
 */
package com.branoro.basecore.ai.b2b.core.net.retrofit;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Desc: 拦截器在本地构造的响应(Mock数据、无网络)
 */
public class MSHomeHttpUtils {

    /** 无网络时本地响应的errorCode */
    public static final int ERR_CODE_NO_NETWORK = -1;
    public static final String NO_NETWORK_MSG = "网络不可用,请检查网络设置";

    private static final MediaType JSON = MediaType.parse("application/json");

    /**
     * Mock=1 时的响应: 内容由 MockResponseContent 提供,没有内容时返回空的成功响应
     */
    public static Response buildMockResponse(Request request) {
        String content = MockResponseContent.getMockResponseContent(request);
        if (content == null) {
            // With no mock content available, a success reply with errorCode 0 and null data is
            // returned instead.
            content = "{\"errorCode\":0,\"data\":null}";
        }
        return buildResponse(request, content, "mock");
    }

    /**
     * 无网络时不发请求,直接返回带错误码的响应,由转换器转为 ServerHttpException
     */
    public static Response buildNoNetworkResponse(Request request) {
        // With ERR_CODE_NO_NETWORK = -1 this yields a body of the form
        // {"errorCode":-1,"msg":...,"data":null}.
        String content = "{\"errorCode\":" + ERR_CODE_NO_NETWORK + ",\"msg\":\"" + NO_NETWORK_MSG + "\",\"data\":null}";
        return buildResponse(request, content, "no network");
    }

    private static Response buildResponse(Request request, String content, String message) {
        return new Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message(message)
                .body(ResponseBody.create(JSON, content))
                .build();
    }
}
