package com.taobao.sophix.listener;

/**
 * The app's listener for patch statuses: the patch mode, the status code and text, and the patch
 * version the status is about.
 */
public interface PatchLoadStatusListener {

    void onLoad(int mode, int code, String info, int handlePatchVersion);
}
