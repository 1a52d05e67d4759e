package com.taobao.sophix.aidl;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

/**
 * Relays patch statuses to the app's listener, with the manager's current patch version.
 */
public class AidlListenerWrapper implements PatchCallback {

    public final PatchLoadStatusListener listener;

    public AidlListenerWrapper(PatchLoadStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPatchStatus(int mode, int status, String errInfo, int diffCut) {
        if (listener != null) {
            listener.onLoad(mode, status, errInfo, SophixManager.getInstance().internal().getPatchVersion());
        }
    }
}
