/*
 * Stand-in for the Baidu Location SDK (com.baidu.location, not served by any registry). A plain
 * client with only the members the project calls: it reports the device's last known position
 * from Android's LocationManager (no address lookup, no Baidu cloud).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
