package com.branoro.msmartsdk.access.cloud.response.user;

import java.util.List;

/**
 * The users an appliance is shared with.
 */
public class DeviceShareUserListResult {

    /**
     * Null rather than empty when the response array is absent or empty.
     */
    public List<User> list;

    public class User {
        public String id;
        public String nickname;
        public String mobile;
        public String email;
        /**
         * The shared appliance
         */
        public String applianceId;
    }
}
