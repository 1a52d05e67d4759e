package com.taobao.sophix;

import android.app.Application;
import android.content.Context;

import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.config.SophixManagerImpl;

/**
 * The hot-fix manager's entry point. Its work is done by internal(), the single SophixManagerImpl
 * of the process.
 */
public class SophixManager {

    private static final SophixManager INSTANCE = new SophixManager();
    private final Internal internal = new Internal();

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public Internal internal() {
        return internal;
    }

    /**
     * The manager's state as the crash handler and the callback relay read it: the app's context,
     * the patch mode, and an optional callback told of every status.
     */
    public static class Internal extends SophixManagerImpl {

        public Context context;
        public PatchCallback patchCallback;

        @Override
        public void setApplication(Application app) {
            super.setApplication(app);
            context = app;
        }

        public PatchType getMode() {
            return getPatchType();
        }
    }
}
