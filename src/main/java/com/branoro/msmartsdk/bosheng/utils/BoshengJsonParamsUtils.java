/*
 * Builds the byte payloads sent to devices: a JSON string either framed with a 4-byte
 * little-endian length header, the form ChannelUdp.readStream and byteToInt undo, or left bare.
 * getSearchHostParams serializes a SearchHost request and frames it.
 */
package com.branoro.msmartsdk.bosheng.utils;

import com.branoro.basecore.ai.b2b.core.util.JsonUtils;
import com.branoro.msmartsdk.bosheng.bean.SearchHostBean;
import com.branoro.msmartsdk.common.utils.LogUtils;

public class BoshengJsonParamsUtils {
    //send 长度处理
    public static byte[] getBosBytes(String json) {
        LogUtils.i("getBosBytes() send " + json);
        // Uses the platform default charset, so the header counts bytes, not characters.
        byte[] bytes = json.getBytes();
        int len = bytes.length;
        byte[] length = new byte[4];

        // Low byte first: len 300 (0x12C) gives {0x2C, 0x01, 0x00, 0x00}.
        length[0] = (byte) (len & 0xFF);
        length[1] = (byte) (len >>> 8 & 0xFF);
        length[2] = (byte) (len >>> 16 & 0xFF);
        length[3] = (byte) (len >>> 24 & 0xFF);

        byte[] result = new byte[bytes.length + 4];
        // Indexes 0 to 3 take the header and the rest copy the JSON shifted by 4.
        for (int i = 0; i < result.length; i++) {
            if (i > 3) {
                result[i] = bytes[i - 4];
            } else {
                result[i] = length[i];
            }
        }

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            hex.append(Integer.toHexString(result[i] & 0xFF)).append(",");
        }
        return result;
    }

    public static byte[] getSearchHostParams(String apName, String apPwd, String version) {
        SearchHostBean request = new SearchHostBean();
        request.setSendId(apPwd);
        request.setRecvId(apName);
        // ChannelUdp.send accepts only replies that contain this command name.
        request.setCmd("SearchHost");
        request.setDirection("request");

        SearchHostBean.arg requestArg = new SearchHostBean.arg();
        requestArg.setVersion(version);
        request.setArg(requestArg);

        String searchJson = JsonUtils.toJsonString(request);
        byte[] params = BoshengJsonParamsUtils.getBosBytes(searchJson);
        return params;
    }

    /**
     * No length header, so readStream on this payload would read its first 4 bytes as a length.
     */
    public static byte[] getBosBytesNoAddHeader(String json) {
        return json.getBytes();
    }
}
