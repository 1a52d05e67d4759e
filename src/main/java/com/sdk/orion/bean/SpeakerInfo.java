/*
 * Plain fields; OrionClient.mobileControlSpeakerUpdate sends speakerId and speakerDeviceId as
 * slots.
 */
package com.sdk.orion.bean;

/**
 * One speaker of the account.
 */
public class SpeakerInfo {

    public String speakerId;
    public String speakerDeviceId;
    public String sn;
    public String name;
    public String model;
    public String version;
    public String osVersion;
    public String ssid;
}
