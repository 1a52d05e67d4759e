/*
 * Five lock settings held as plain strings, with no parsing, defaults or accessors.
 */
package com.branoro.doorlock.msmart.openapi.bean;

public class DoorLockSettingBean {

    public String factoryDefault;
    public String language;
    public String lowPowerMode;
    public String unlockPermissionMode;
    public String voluem;

}
