/*
 * Stand-in for the EZVIZ Open SDK's com.videogo.util.LocalInfo (no registry serves the SDK): the
 * screen size, navigation bar height and sound switch that the player screens share.
 */
package com.videogo.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class LocalInfo {
    private static LocalInfo instance;

    private int screenWidth;
    private int screenHeight;
    private int navigationBarHeight;
    private boolean soundOpen = true;

    private LocalInfo() {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    public static synchronized LocalInfo getInstance() {
        if (instance == null) {
            instance = new LocalInfo();
        }
        return instance;
    }

    public void setScreenWidthHeight(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setNavigationBarHeight(int height) {
        navigationBarHeight = height;
    }

    public int getNavigationBarHeight() {
        return navigationBarHeight;
    }

    public void setSoundOpen(boolean open) {
        soundOpen = open;
    }

    public boolean isSoundOpen() {
        return soundOpen;
    }
}
