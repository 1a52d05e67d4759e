package com.sdk.orion.bean;

/**
 * The ids a phone gets when it registers: its own and those of the speaker it controls.
 */
public class MobileRegisterBean {

    public String mobileId;
    public String mobileDeviceId;
    public String controlSpeakerId;
    public String controlSpeakerDeviceId;

    public String getMobileId() {
        return mobileId;
    }

    public String getMobileDeviceId() {
        return mobileDeviceId;
    }

    public String getControlSpeakerId() {
        return controlSpeakerId;
    }

    public String getControlSpeakerDeviceId() {
        return controlSpeakerDeviceId;
    }
}
