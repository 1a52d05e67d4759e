/*
 * Stand-in for play-services-wearable's DataMap (the served 17.x+ AARs pull AndroidX and Play
 * services). The tree only names it as the parameter type of a data-sync callback and calls none
 * of its members.
 */
package com.google.android.gms.wearable;

public class DataMap {
}
