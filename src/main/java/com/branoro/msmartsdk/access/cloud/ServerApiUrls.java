package com.branoro.msmartsdk.access.cloud;

/**
 * The account cloud's API groups; each request class implements its group. The paths themselves
 * are written in the request classes (UserRequest, DeviceRequest, FamilyRequest).
 */
public interface ServerApiUrls {

    interface UserApiUrls {
    }

    interface DeviceApiUrls {
    }

    interface FamilyApiUrls {
    }
}
