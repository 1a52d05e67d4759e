package com.branoro.msmartsdk.access.cloud.response;

import java.util.List;

/**
 * All appliance types the cloud knows, with their names.
 */
public class DeviceTypeListResult {

    /**
     * Null rather than empty when the response array is absent or empty.
     */
    public List<DeviceType> list;

    public class DeviceType {
        /**
         * 设备类型（如 0xAC）
         */
        public String type;
        /**
         * 类型名称
         */
        public String name;
    }
}
