package com.branoro.msmartsdk.access.cloud.response;

/**
 * Result of a profile photo upload: where the photo now is.
 */
public class UserPicUploadResult {
    public String profilePicUrl;
}
