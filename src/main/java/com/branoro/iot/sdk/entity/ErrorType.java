package com.branoro.iot.sdk.entity;

/** Who reported an error: the SDK or the device module. */
public enum ErrorType {
    SDK,
    MODULE
}
