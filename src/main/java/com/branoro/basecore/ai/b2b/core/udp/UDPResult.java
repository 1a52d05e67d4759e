/*
 * Holds one received datagram payload; equality and hash follow the byte contents, so two results
 * with equal bytes match.
 */
package com.branoro.basecore.ai.b2b.core.udp;

import java.util.Arrays;

/**
 * 一次 UDP 接收到的数据
 */
public class UDPResult {

    private byte[] resultData;

    public byte[] getResultData() {
        return resultData;
    }

    public void setResultData(byte[] resultData) {
        this.resultData = resultData;
    }

    @Override
    public String toString() {
        // Bytes are decoded with the platform default charset.
        return "UDPResult{resultData=" + (resultData == null ? "null" : new String(resultData)) + "}";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDPResult && Arrays.equals(resultData, ((UDPResult) o).resultData);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(resultData);
    }
}
